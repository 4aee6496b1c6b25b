/*
 * Declares an empty fragment whose click handler does nothing at all.
 */
package com.quabera.ui.download;

import android.view.View;

import com.base.application.BaseFragment;

public class FragmentDownload extends BaseFragment implements View.OnClickListener {

    @Override
    public void onClick(View view) {
    }
}
