/*
 * Shows a centered alert dialog, which outside touches cannot dismiss, reminding the user about
 * traffic use in one of three modes fixed at construction. The no-wifi mode is checked first, then
 * the isDianXin mode; otherwise the mode with a visible buy button is used. showDialog inflates
 * the layout, binds the views, sets isInitialized and calls updateDialogContent(true) to fill in
 * the text for the mode. Pressing confirm calls updateDialogContent(false), which saves the
 * checkbox state under a per-user preference key and closes the dialog. The body text is the
 * remote config title when one is non-empty, otherwise a string resource.
 */
package com.base.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.base.config.ConfigData;
import com.base.config.ConfigManager;
import com.base.util.SharedPreUtils;
import com.jalnotor.sdk.param.Parameter;
import com.privenor.niceplay.jxysj.R;

public class OrderRemindDialog implements View.OnClickListener {

    public static final String DX_REMIND_FLAG = "dx_remind_flag";
    public static final String NO_DX_REMIND_FLAG = "no_dx_remind_flag";
    public static final String VALUE_TRUE = "true";
    public static final String VALUE_FALSE = "false";
    public static final String VALUE_ONE = "1";
    public static final String VALUE_TWO = "2";
    public static final String VALUE_THREE = "3";

    private static final String TAG = "OrderRemindDialog";

    /**
     * Type codes passed to applyTitleByType to choose which remote title getter is read.
     */
    public static final int TYPE_NO_WIFI = 0;
    public static final int TYPE_FREE_25 = 1;
    public static final int TYPE_BUY_25 = 2;

    private Context context;
    private TextView numView, contentView;
    private Button confirmButton, buyButton;
    private AlertDialog dialog;
    private CheckBox noRemindCheckBox;
    private LinearLayout checkBoxLayout;
    private boolean isDianXin;
    private boolean isNoWifi;
    /**
     * Set only after showDialog has bound every view. The content and confirm setters do nothing
     * while it is false.
     */
    private boolean isInitialized;

    public OrderRemindDialog(Context context, boolean isDianXin, boolean isNoWifi) {
        this.context = context;
        this.isDianXin = isDianXin;
        this.isNoWifi = isNoWifi;
    }

    public void showDialog() {
        View view = LinearLayout.inflate(context, R.layout.ysj_dialog_order_remind, null);
        dialog = new AlertDialog.Builder(context).create();
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // The dialog is 80% of the display width; for example, a 1080 px wide display gives 864
        // px. The height wraps the content.
        params.width = (int) (width * 0.8);
        window.setGravity(Gravity.CENTER);
        window.setAttributes(params);
        window.setContentView(view);
        confirmButton = (Button) view.findViewById(R.id.confirm_btn);
        numView = (TextView) view.findViewById(R.id.dialog_num);
        contentView = (TextView) view.findViewById(R.id.remind_content);
        noRemindCheckBox = (CheckBox) view.findViewById(R.id.no_remind_checkbox);
        checkBoxLayout = (LinearLayout) view.findViewById(R.id.checkbox_layout);
        buyButton = (Button) view.findViewById(R.id.buy_btn);
        // Hidden by default. Only the mode with both flags false makes it visible, in
        // updateDialogContent.
        buyButton.setVisibility(View.GONE);
        confirmButton.setOnClickListener(this);
        buyButton.setOnClickListener(this);
        // Must be set before the setters below run, or they would skip their updates.
        isInitialized = true;
        setNumText(VALUE_ONE);
        updateDialogContent(true);
    }

    private void setNumText(String num) {
        if (isInitialized) {
            numView.setText(num);
        } else {
            numView.setText("0");
        }
    }

    public void setContentText(int resId) {
        if (isInitialized) {
            contentView.setText(resId);
        }
    }

    public void setContentText(String message) {
        if (isInitialized) {
            contentView.setText(message);
        }
    }

    private void setConfirmText(int resId) {
        if (isInitialized) {
            confirmButton.setText(resId);
        }
    }

    /**
     * With isInit true it fills in the texts and visibility for the mode; with false it commits
     * the checkbox choice and dismisses. Modes are tested in the order isNoWifi, isDianXin, then
     * the rest, so a dialog built with both flags true behaves as no-wifi. It touches the bound
     * views directly, so showDialog must have run first.
     */
    public void updateDialogContent(boolean isInit) {
        Log.i(TAG, "setDialogContent isInit: " + isInit + " isNoWifiDialog " + isNoWifi + "isDianXin " + isDianXin);
        if (isNoWifi) {
            if (isInit) {
                buyButton.setVisibility(View.GONE);
                checkBoxLayout.setVisibility(View.VISIBLE);
                noRemindCheckBox.setChecked(false);
                applyTitleByType(TYPE_NO_WIFI, R.string.promotion_order_remind_content2);
                setConfirmText(R.string.promotion_order_remind_confirm);
            } else {
                saveNoWifiPreference();
                dismissDialog();
            }
        } else if (isDianXin) {
            if (isInit) {
                setNumText(VALUE_ONE);
                buyButton.setVisibility(View.GONE);
                applyTitleByType(TYPE_FREE_25, R.string.promotion_order_remind_content1);
                checkBoxLayout.setVisibility(View.VISIBLE);
                setConfirmText(R.string.promotion_order_remind_confirm);
            } else {
                // A checked box stores "true" under the user id plus "_25flow", an unchecked one
                // stores "false". For example, user "u1" with the box checked writes "u1_25flow" =
                // "true".
                boolean isFree = noRemindCheckBox.isChecked();
                String userId = Parameter.getUser();
                if (isFree) {
                    SharedPreUtils.saveConfig(context, userId + "_25flow", VALUE_TRUE);
                } else {
                    SharedPreUtils.saveConfig(context, userId + "_25flow" , VALUE_FALSE);
                }
                dismissDialog();
            }
        } else {
            if (isInit) {
                buyButton.setVisibility(View.VISIBLE);
                checkBoxLayout.setVisibility(View.VISIBLE);
                applyTitleByType(TYPE_BUY_25, R.string.promotion_order_remind_content4);
                setConfirmText(R.string.promotion_order_remind_confirm);
            } else {
                saveNoDxFlowPreference();
                dismissDialog();
            }
        }
    }

    /**
     * Reads the remote title that matches type. A missing remote config, an unknown type or an
     * empty title all fall back to the promotion_order_remind_content4 resource.
     */
    private void applyTitleByType(int type, int defaultResId) {
        ConfigData configData = ConfigManager.getInstance().getRemoteConfig();
        if (configData != null) {
            String message = "";
            switch (type) {
                case TYPE_NO_WIFI:
                    message = configData.getNotifyNoWifiTitle();
                    Log.i(TAG, "no wifi  buy flow title: " + message);
                    break;

                case TYPE_FREE_25:
                    message = configData.getLoginRemindDxAutoTitle();
                    Log.i(TAG, "loacl user free 25 title: " + message);
                    break;

                case TYPE_BUY_25:
                    message = configData.getLoginRemindNoDxTitle();
                    Log.i(TAG, "no loacl user buy 25 title: " + message);
                    break;

                default:
                    break;

            }

            if (!TextUtils.isEmpty(message)) {
                setContentText(message);
            } else {
                setContentText(R.string.promotion_order_remind_content4);
            }
        } else {
            setContentText(R.string.promotion_order_remind_content4);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the confirm and buy buttons are handled. Buy closes the dialog without saving the
        // checkbox state.
        int resId = v.getId();
        if (resId == R.id.confirm_btn) {
            updateDialogContent(false);
        } else if (resId == R.id.buy_btn) {
            dismissDialog();
        }
    }

    private void dismissDialog() {
        // Makes a dismiss before showDialog, or a second dismiss, do nothing.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Writes "true" or "false" under the user id plus "_nowifi", taken from the checkbox at the
     * moment confirm is pressed.
     */
    private void saveNoWifiPreference() {
        boolean isNoRemind = noRemindCheckBox.isChecked();
        String userId = Parameter.getUser();
        if (isNoRemind) {
            SharedPreUtils.saveConfig(context, userId + "_nowifi", VALUE_TRUE);
        } else {
            SharedPreUtils.saveConfig(context, userId + "_nowifi", VALUE_FALSE);
        }
    }

    /**
     * Same pattern as the no-wifi save, with the key suffix "_nodx_flow".
     */
    private void saveNoDxFlowPreference() {
        boolean isNoRemind = noRemindCheckBox.isChecked();
        String userId = Parameter.getUser();
        if (isNoRemind) {
            SharedPreUtils.saveConfig(context, userId + "_nodx_flow", VALUE_TRUE);
        } else {
            SharedPreUtils.saveConfig(context, userId + "_nodx_flow", VALUE_FALSE);
        }
    }

    /**
     * Opens FlowGetDialog only when the remote getLoginRemindDxGet value is exactly "true" and
     * this user's "_free_flow" preference is not "true". A missing remote config shows nothing.
     */
    private void showFreeFlowRemind() {
        ConfigData configData = ConfigManager.getInstance().getRemoteConfig();
        if (configData != null) {
            String freeFlowPullVideo = configData.getLoginRemindDxGet();
            if (VALUE_TRUE.equals(freeFlowPullVideo)) {
                String userId = Parameter.getUser();
                String isAlreadyShow = SharedPreUtils.getConfig(context, userId + "_free_flow");
                Log.i(TAG, "User remind userId: " + userId + "is 0-7day-6G Remind isShown: " + isAlreadyShow);
                if (!VALUE_TRUE.equals(isAlreadyShow)) {
                    FlowGetDialog flowGetDialog = new FlowGetDialog(context, true);
                    flowGetDialog.showFlowDialog(1);
                }
            }
        }
    }

}
