/*
 * Base fragment that claims every touch on its root view. mRunning is true from onCreateView until
 * onDestroyView. The key, menu and activity-result hooks do nothing unless a subclass overrides
 * them.
 */
package com.base.application;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseFragment extends Fragment implements View.OnTouchListener {

    protected boolean mRunning = true;

    public boolean onKeyDown(int keyCode) {
        return false;
    }

    public void onOpenMenu() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning true consumes the event, so touches on the fragment's root do not fall through
        // to views beneath it.
        return true;
    }

    @Override
    public void onResume() {
        // getView is null when no view was created, so the listener is only attached when a root
        // view exists.
        if (getView() != null) {
            getView().setOnTouchListener(this);
        }
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mRunning = true;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        mRunning = false;
        super.onDestroyView();
    }

}
