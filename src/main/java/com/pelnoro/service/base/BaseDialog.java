/*
 * Base dialog that removes this instance from the fragment manager before showing it again and
 * fixes the width value at 320.
 */
package com.pelnoro.service.base;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;

import com.pelnoro.appframework.mvvm.view.MvvmBaseDialog;

public abstract class BaseDialog extends MvvmBaseDialog {

    @Override
    public void show(@NonNull FragmentManager manager, String tag) {
        try{
            // Any failure, for example a commit after state is saved, is printed and swallowed, so
            // the dialog may simply not appear.
            manager.beginTransaction().remove(this).commit();
            super.show(manager, tag);
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    @Override
    protected float getWidthDimen() {
        return 320f;
    }

}
