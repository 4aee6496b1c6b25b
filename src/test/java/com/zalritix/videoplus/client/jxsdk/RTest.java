package com.zalritix.videoplus.client.jxsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import java.io.InputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The first commit's fixed resource ids reach the resources that aapt builds. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RTest {
    @Test
    public void fixedIdsNameTheAppAndItsCertificate() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Both R classes must give app_name the same text, so this package's fixed ids reach the
        // built resources.
        assertEquals(context.getString(com.privenor.niceplay.jxysj.R.string.app_name), context.getString(R.string.app_name));
        try (InputStream in = context.getResources().openRawResource(R.raw.ystenssl)) {
            // Throws if the raw resource is not an X.509 certificate; try-with-resources closes
            // the stream either way.
            X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in);
            assertTrue(cert.getSubjectX500Principal().getName().contains("localhost"));
        }
    }
}
