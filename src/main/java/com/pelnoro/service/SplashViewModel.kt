/*
 * Gives the splash screen a string LiveData that nothing here writes to, so its value never
 * changes.
 */
package com.pelnoro.service

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.pelnoro.appframework.mvvm.viewModel.BaseViewModel

class SplashViewModel : BaseViewModel<String>() {

    private val mainLiveData = MutableLiveData<String>()

    override fun onCreateMainLiveData(): LiveData<String> {
        return mainLiveData
    }

    /**
     * Left empty: no work is done when the main data changes.
     */
    override fun onMainLiveDataValueChanged(data: String?) {

    }

}
