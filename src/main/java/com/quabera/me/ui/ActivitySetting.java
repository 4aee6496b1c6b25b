/*
 * Settings screen that inflates its layout, titles the header with a fixed string, and finishes
 * when the view with id left is clicked.
 */
package com.quabera.me.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.quabera.main.ui.UpLine;
import com.privenor.niceplay.jxysj.R;

public class ActivitySetting extends Activity implements View.OnClickListener{
    private View mVUpLine = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ysj_uhd_activity_setting);
        mVUpLine = findViewById(R.id.up_line);
        initView();
    }

    private void initView() {
        UpLine upLine = new UpLine(mVUpLine, this);
        // The UpLine helper wraps the header view found in onCreate, so initView must run after
        // that lookup.
        upLine.mTxtVText.setText(getString(R.string.ysj_setting));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.left:
                finish();
                break;
            default:
                break;
        }
    }
}
