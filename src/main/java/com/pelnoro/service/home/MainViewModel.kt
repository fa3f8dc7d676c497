/*
 * Main-screen view model: it hands its private String LiveData to the base class through
 * onCreateMainLiveData, and its change callback does nothing.
 */
package com.pelnoro.service.home

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.pelnoro.appframework.mvvm.viewModel.BaseViewModel

class MainViewModel : BaseViewModel<String>() {

    private val mainLiveData = MutableLiveData<String>()

    override fun onMainLiveDataValueChanged(data: String) {

    }

    override fun onCreateMainLiveData(): LiveData<String> {
        return mainLiveData
    }
}
