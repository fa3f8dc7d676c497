/*
 * Activity that shows one fragment at a time in a container view and keeps its own back stack of
 * fragment classes, not instances. Every show or back step builds a fresh instance with
 * newInstance, so each fragment needs a public no-argument constructor. Back presses pop this
 * stack, and the activity finishes when no earlier fragment is left.
 */
package com.pelnoro.service.base;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.pelnoro.service.R;

import java.util.Stack;

public abstract class FragmentActivity extends BaseActivity {
    /**
     * Classes the back button can return to; topFragmentClass is the one currently shown and may
     * be missing from the stack.
     */
    private Stack<Class<? extends Fragment>> fragmentStack = new Stack<>();
    private Class<? extends Fragment> topFragmentClass;
    private int fragmentContainerViewId = R.id.fragment_contrainer;

    protected void setFragmentContainerViewId(int viewId){
        this.fragmentContainerViewId = viewId;
    }

    protected void showFragment(Class<? extends Fragment> fragmentClass, boolean isSave2Stack){
        // Showing a class already on the stack drops it and everything above it: with [A, B, C],
        // showing B pops C and B, leaving [A], then pushes B to give [A, B].
        if(fragmentStack.contains(fragmentClass)){
            Class<? extends Fragment> aClass = fragmentStack.pop();
            while(!aClass.getName().equals(fragmentClass.getName())){
                aClass = fragmentStack.pop();
            }
        }
        // When isSave2Stack is false the fragment is shown but the back button will skip past it.
        if(isSave2Stack)
            fragmentStack.push(fragmentClass);
        topFragmentClass = fragmentClass;

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        try{
            // The stack and topFragmentClass are updated before this; if instantiation fails, an
            // empty transaction is committed and the container keeps its fragment.
            Fragment fragment = fragmentClass.newInstance();
            ft.replace(fragmentContainerViewId, fragment);
        }catch (IllegalAccessException e){
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
        ft.commit();
    }

    private boolean backToShowStackFragment(){
        boolean isBacked = false;
        int fragmentStackSize = fragmentStack.size();
        if(fragmentStackSize > 0) {
            Class<? extends Fragment> aClass = fragmentStack.pop();
            // The top entry is usually the fragment on screen, so it is popped again to reach the
            // one below. With [A, B] and B showing, A is shown. With [A] and A showing, this
            // returns false.
            if(topFragmentClass.getName().equals(aClass.getName())){
                if(fragmentStack.size() > 0) {
                    aClass = fragmentStack.pop();
                }else{
                    return false;
                }
            }
            topFragmentClass = aClass;

            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction ft = fragmentManager.beginTransaction();
            try{
                Fragment fragment = aClass.newInstance();
                ft.replace(fragmentContainerViewId, fragment);
                // The shown class goes back on the stack, so [A, B] becomes [A], and the next back
                // press finishes the activity.
                fragmentStack.push(aClass);
                isBacked = true;
            }catch (IllegalAccessException e){
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            }
            ft.commit();
        }
        return isBacked;
    }

    @Override
    public void onBackPressed() {
        // The top bar back button also ends up here through BaseActivity.
        if (!backToShowStackFragment())
            finish();
    }

}
