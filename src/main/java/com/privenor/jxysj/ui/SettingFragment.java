/*
 * Shows the settings page: a playback quality row whose label follows Parameter.getQuality() and
 * opens a QualityDialog, and a theme row that opens ChangeSkinActivity. The view, dialog and
 * listeners are built once and cached in settingView, so later onCreateView calls return the same
 * view.
 */
package com.privenor.jxysj.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnotor.sdk.param.Parameter;
import com.quabera.ui.me.ChangeSkinActivity;
import com.privenor.niceplay.jxysj.R;
import com.privenor.view.QualityDialog;

public class SettingFragment extends Fragment {

    /**
     * Non-null means the view, the dialog and its listeners are already set up.
     */
    private LinearLayout settingView = null;
    private QualityDialog qualityDialog;

    TextView qualityText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (settingView == null) {
            settingView = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.ysj_frag_setting,null);
            qualityDialog = new QualityDialog(getActivity(),3);
            // A selection saves the quality through Parameter.setQuality(true, quality) and closes
            // the dialog. The label changes only when the dialog supplies non-empty text.
            qualityDialog.setOnQualitySelectListener(new QualityDialog.OnQualitySelectListener() {
                @Override
                public void onQualitySelected(String str, int quality) {
                    Parameter.setQuality(true, quality);
                    if(!TextUtils.isEmpty(str)){
                        qualityText.setText(str);
                    }
                    qualityDialog.dismiss();
                }
                @Override
                public void onCancel() {
                }
            });
            // Assigned before any click can open the dialog, so the selection listener above can
            // use it.
            qualityText = (TextView) settingView.findViewById(R.id.tv_quality);
            // Levels 1 to 4 each map to a label. Any other value keeps the layout's default text.
            if(Parameter.getQuality()==1){
                qualityText.setText("流畅");
            }else if(Parameter.getQuality()==2){
                qualityText.setText("标清");
            }else if(Parameter.getQuality()==3){
                qualityText.setText("高清");
            }else if(Parameter.getQuality()==4){
                qualityText.setText("超清");
            }
            settingView.findViewById(R.id.root_quality).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    qualityDialog.showDialog();
                }
            });
            settingView.findViewById(R.id.root_theme).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SettingFragment.this.startActivity(new Intent(SettingFragment.this.getActivity(),ChangeSkinActivity.class));
                    // The current activity is finished right after the skin screen is started.
                    SettingFragment.this.getActivity().finish();
                }
            });
        }

        return settingView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
