package com.privenor.niceplay.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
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

/** Job 3: manage the boxes: select one, rename it (unbinding is reported blocked: MultiscreenUtil.GetServer is null). */
@RunWith(RobolectricTestRunner.class)
public class TvManageTest {

    @Test
    public void selectABoxThenRenameIt() throws Exception {
        TvLoginTest.signIn("13800000001");
        ActivityTvBoxsManage manage = Robolectric.buildActivity(ActivityTvBoxsManage.class).setup().get();
        ListView list = (ListView) manage.findViewById(R.id.lv_tv_boxs);
        shadowOf(list).populateItems();
        assertEquals(2, list.getCount());
        assertTrue(((CheckBox) list.getChildAt(1).findViewById(R.id.cb)).isChecked());
        assertEquals("tv9001", ((TextView) list.getChildAt(0).findViewById(R.id.tv_box_id)).getText().toString());

        shadowOf(list).performItemClick(0);
        shadowOf(list).populateItems();
        assertTrue(((CheckBox) list.getChildAt(0).findViewById(R.id.cb)).isChecked());
        assertEquals("tv9001", JxSessionCache.getFamilyDevice().getTvUid());
        assertEquals("unselect", MyApplication.familyBeens.get(1).getRawNickName());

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
        rm.pause().resume();
        assertEquals("爸妈的盒子", ((TextView) rm.get().findViewById(R.id.tv_stb_name)).getText().toString());
    }
}
