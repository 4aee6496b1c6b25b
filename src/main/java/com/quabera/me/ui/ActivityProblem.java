/*
 * Shows one entry of a string array of problem details, chosen by the int extra "problem", under a
 * header titled with the "problem_name" extra or a fallback string; onCreate reads both extras
 * before initView builds the header and loads the text.
 */
package com.quabera.me.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.base.util.ToastUtils;
import com.quabera.main.ui.UpLine;
import com.privenor.niceplay.jxysj.R;

public class ActivityProblem extends Activity implements View.OnClickListener{
    private static final String TAG = "ActivityProblem";

    private View mVUpLine = null;
    private String problemDetail = "";
    private int select = 0;
    private String name = "";
    private TextView problem_text = null ;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ysj_udh_activity_problem);
        mVUpLine = findViewById(R.id.up_line);
        problem_text = (TextView) findViewById(R.id.problem_text);
        // Defaults to 0, so a missing extra shows the first entry; the value is used as an array
        // index in getData and must be within the array's bounds.
        select = getIntent().getIntExtra("problem", 0);
        name = getIntent().getStringExtra("problem_name");
        initView();
    }

    private void initView() {
        UpLine upLine = new UpLine(mVUpLine, this);
        upLine.mTxtVText.setText(name == null ? getString(R.string.ysj_problem) : name);
        getData();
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

    private void getData(){

        problemDetail = getResources().getStringArray(R.array.problem_details)[select];

        ToastUtils.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                problem_text.setText(problemDetail);
            }
        });
    }
}
