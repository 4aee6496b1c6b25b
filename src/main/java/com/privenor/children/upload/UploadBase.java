/*
 * Shared base of both upload managers, holding the image and video server paths, two static bean
 * maps, a size limit and the server URL builder.
 */
package com.privenor.children.upload;

import com.base.upload.db.UploadMediaBean;
import com.base.upload.media.config.UploadManager;
import com.jalnotor.sdk.soap.SoapClient;

import java.util.HashMap;

public class UploadBase extends UploadManager{
    public final static String VIDEO_UPLOAD_PATH = "/uis/index.php/Sinkiang/Activity/babyActivityUploadVideo";
    public final static String PIC_UPLOAD_PATH = "/uis/index.php/Sinkiang/Activity/babyActivityUploadPic";

    public static HashMap<String, UploadMediaBean> imageBeans = new HashMap<String, UploadMediaBean>();
    public static HashMap<String, UploadMediaBean> videoBeans = new HashMap<String, UploadMediaBean>();
    /**
     * 100 * 1024 * 1024 = 104,857,600 bytes.
     */
    public static int MAX_FILE_SIZE = 100 * 1024 * 1024;

    public static String getServerUrl() {
        return "http://"+ SoapClient.getFILES();
    }
}
