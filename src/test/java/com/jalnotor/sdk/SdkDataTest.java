package com.jalnotor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.base.application.MyApplication;
import com.jalnotor.sdk.comments.CommentsData;
import com.jalnotor.sdk.comments.CommentsManager;
import com.jalnotor.sdk.param.Parameter;
import com.jalnotor.sdk.soap.SoapClientJustLogin;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.StandIns;

/** Job: a comment added through the SDK is listed first, with its text; the screens' tests count the comments. */
@RunWith(RobolectricTestRunner.class)
public class SdkDataTest {

    @Test
    public void anAddedCommentIsListedFirstWithItsText() throws Exception {
        StandIns.pointApp(RuntimeEnvironment.getApplication());
        SoapClientJustLogin.init(Parameter.getOis(), Parameter.getEpgs(), Parameter.getEpg(), true,
                MyApplication.mSoapListener);
        assertTrue(StandIns.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return SoapClientJustLogin.getLoginSuccessTimeUtcMs() > 0;
            }
        }));
        assertNotNull(CommentsManager.addMediaComment("m2003", 0, "demo", "Demo", "好看！", true));
        ArrayList<CommentsData> list = CommentsManager.getCommmentsBase("m2003", 0, 1, 20, true).getCommentList();
        assertEquals("好看！", java.net.URLDecoder.decode(list.get(0).getContent(), "UTF-8")); // newest first, sent encoded
    }
}
