package com.privenor.niceplay.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.TextUtils;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.base.application.MyApplication;
import com.privenor.jxysj.activity.ChangeRemoteNickNameActivity;
import com.privenor.jxysj.activity.RemoteManagementActivity;
import com.privenor.niceplay.jxysj.R;
import com.quabera.me.ui.ActivityTvBoxsManage;
import com.zalritix.videoplus.client.jxsdk.JxSessionCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import com.base.qr.CaptureActivity;
import com.jalnotor.sdk.param.Parameter;
import com.zalritix.videoplus.client.jxsdk.bean.FamilyBean;
import com.zalritix.videoplus.client.jxsdk.model.BaseModelCallBack;

import java.util.List;
import java.util.concurrent.Callable;

/** Manage the boxes: select one, rename it, unbind it. */
@RunWith(RobolectricTestRunner.class)
public class TvManageTest {

    @Test
    public void selectABoxRenameItThenUnbindIt() throws Exception {
        // TvLoginTest.signIn starts the session every step below relies on, so it must run before
        // any screen is built.
        TvLoginTest.signIn("13800000001");
        ActivityTvBoxsManage manage = Robolectric.buildActivity(ActivityTvBoxsManage.class).setup().get();
        ListView list = (ListView) manage.findViewById(R.id.lv_tv_boxs);
        // Without populateItems the ListView has no row views, and getChildAt returns null.
        shadowOf(list).populateItems();
        assertEquals(2, list.getCount());
        // Before any click, the second row is the checked one and the first row shows box tv9001.
        assertTrue(((CheckBox) list.getChildAt(1).findViewById(R.id.cb)).isChecked());
        assertEquals("tv9001", ((TextView) list.getChildAt(0).findViewById(R.id.tv_box_id)).getText().toString());

        // Clicking row 0 selects tv9001. The rows are populated again so that the checkbox read
        // next comes from fresh row views.
        shadowOf(list).performItemClick(0);
        shadowOf(list).populateItems();
        assertTrue(((CheckBox) list.getChildAt(0).findViewById(R.id.cb)).isChecked());
        assertEquals("tv9001", JxSessionCache.getFamilyDevice().getTvUid());
        assertEquals("unselect", MyApplication.familyBeens.get(1).getRawNickName());
        // The rename and unbind screens act on the box stored here, so it is set to tv9001 before
        // they open.
        Parameter.setMutiStbId(true, "tv9001"); // the box managed, as the multiscreen binding sets it
        Parameter.set("trs", TvLoginTest.server.httpHost()); // the multiscreen (TRS) server SplashActivity seeds

        ActivityController<RemoteManagementActivity> rm = Robolectric.buildActivity(RemoteManagementActivity.class).setup();
        rm.get().findViewById(R.id.btn_detail).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ChangeRemoteNickNameActivity.class.getName(), next.getComponent().getClassName());
        ChangeRemoteNickNameActivity rename = Robolectric.buildActivity(ChangeRemoteNickNameActivity.class, next).setup().get();
        ((EditText) rename.findViewById(R.id.nick_name)).setText("");
        rename.findViewById(R.id.change_nick_name).performClick();
        assertTrue(!rename.isFinishing()); // an empty name is refused
        ((EditText) rename.findViewById(R.id.nick_name)).setText("爸妈的盒子");
        rename.findViewById(R.id.change_nick_name).performClick();
        assertTrue(rename.isFinishing());
        // The new name is checked after a pause and resume, as happens when the user returns from
        // the rename screen.
        rm.pause().resume();
        assertEquals("爸妈的盒子", ((TextView) rm.get().findViewById(R.id.tv_stb_name)).getText().toString());

        // This is final so that the anonymous Callable below can read it.
        final RemoteManagementActivity unbind = rm.get();
        unbind.findViewById(R.id.btn_unbind).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        assertTrue(TvLoginTest.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return unbind.isFinishing();
            }
        }));
        // Unbinding clears the managed box id to an empty string, not to null.
        assertEquals("", Parameter.getMultiStbId());
        // The one-element holder lets the callback hand the list back. It stays null until the
        // response arrives, which is what the wait below checks for.
        final Object[] boxes = new Object[1];
        MyApplication.apiUtils.getTvList(new BaseModelCallBack<List<FamilyBean>>() {
            @Override
            public void onResponse(List<FamilyBean> familyBeens) {
                boxes[0] = familyBeens;
            }
        });
        assertTrue(TvLoginTest.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return boxes[0] != null;
            }
        }));
        // Of the two boxes listed at the start, only tv9002 is left.
        assertEquals(1, ((List<?>) boxes[0]).size());
        assertEquals("tv9002", ((FamilyBean) ((List<?>) boxes[0]).get(0)).getId());

        // unbinding it again: the server finds it unbound and the app opens the QR scan to bind one
        Parameter.setMutiStbId(true, "tv9001");
        // A new screen is built because the first one has finished.
        RemoteManagementActivity again = Robolectric.buildActivity(RemoteManagementActivity.class).setup().get();
        again.findViewById(R.id.btn_unbind).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        assertTrue(TvLoginTest.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The id was just set to tv9001, so an empty id shows that the second unbind
                // cleared it too.
                return TextUtils.isEmpty(Parameter.getMultiStbId());
            }
        }));
        next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), next.getComponent().getClassName());
    }
}
