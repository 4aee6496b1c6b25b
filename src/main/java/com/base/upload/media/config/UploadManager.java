/*
 * Holds the shared settings and HTTP/JSON helpers for media uploads: relative endpoint paths,
 * state and type codes, size and count limits, and static queues that subclasses fill.
 * fetchUploadServer has to succeed first, because it stores the base address in uploadServerUrl,
 * and the image list, video list and capacity requests are all built by putting that address in
 * front of a relative path. Each fetch reads the body only on HTTP 200, parses it with
 * toJsonObject, and turns the object under "data" into models through parseImageList,
 * parseVideoList or JsonUtils. The network methods catch exceptions and report failure through
 * their return value (null, an empty string or false) instead of throwing.
 */
package com.base.upload.media.config;

import android.text.TextUtils;
import android.util.Log;

import com.base.upload.db.UploadMediaBean;
import com.base.upload.media.model.MediaFolder;
import com.base.upload.media.model.MediaItem;
import com.base.upload.media.model.UserUploadSpaceInfo;
import com.base.upload.media.model.VideoFolder;
import com.base.upload.media.model.VideoInfoModel;
import com.base.util.HttpUtils;
import com.base.util.JsonUtils;
import com.jalnotor.sdk.param.Parameter;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传管理类
 *
 */
public class UploadManager {
    public static final String UPLOAD_FILE_KEY = "uploadfile";
    public static final String DATA_KEY = "data";
    public static final String CHARSET_UTF8 = "utf-8";
    public static final String BOUNDARY_PREFIX = "--";
    public static final String CRLF = "\r\n";
    /**
     * Relative paths without a leading slash, meant to follow uploadServerUrl, which
     * fetchUploadServer ends with "/". The video segment is spelled Vedio, and changing that
     * spelling changes every request URL built from it.
     */
    public static final String STATISTICS_PATH = "mss/index.php/Multimedia/Statistics/";
    public static final String PIC_PATH = "mss/index.php/Multimedia/Pic/";
    public static final String VIDEO_PATH = "mss/index.php/Multimedia/Vedio/";

    /**
     * Same string as GET_USER_PIC_PAGE_PATH below, which is the one fetchUserImageList uses.
     */
    public static final String GET_PIC_INFO_BY_PAGE_PATH = PIC_PATH
            + "getUserPicInfoByPage";
    public static final String UPLOAD_PIC_PATH = PIC_PATH + "uploadPic";
    public static final String UPLOAD_VIDEO_PATH = VIDEO_PATH + "uploadVedio";

    public static final String GET_USER_PIC_PAGE_PATH = PIC_PATH
            + "getUserPicInfoByPage";




    public static final String GET_VIDEO_INFO_BY_PAGE_PATH = VIDEO_PATH
            + "getUserVideoInfoByPage";

    public static final String DEL_PICS_PATH = PIC_PATH + "delPics";
    public static final String DEL_VIDEOS_PATH = VIDEO_PATH + "delVideos";

    /**
     * Used by fetchUserSpaceInfo, which appends ?userId= to it.
     */
    public static final String CAPACITY_INFO_PATH=STATISTICS_PATH+"getCapacityInfoByUserId";

    public static final String BIND_MEDIA_SERVER_URL = "http://203.0.113.10:9999/getBindMediaServerInfoByUserId?userId=";
    public static final int STATE_IDLE = 0;
    public static final int STATE_WAITING = 1;
    public static final int STATE_UPLOADING = 2;
    public static final int STATE_FINISHED = 3;
    private static final String STATUS_KEY = "status";
    private static final String MESSAGE_KEY = "message";
    private static final String LOG_TAG = "UploadManager";
    /**
     * extractData compares the status field against this string. optString turns a JSON number 1
     * into "1", so both {"status":1} and {"status":"1"} count as success.
     */
    public static final String SUCCESS_CODE = "1";
    /**
     * Fallback and upper bound for the worker thread count. UploadVideoManager.init replaces any
     * request outside 1..5 with this value.
     */
    protected static final int DEFAULT_THREAD_COUNT=5;
    public static final int TYPE_PIC = 3;
    public static final int TYPE_VIDEO = 4;

    public static final int PAGE_NUMBER_FIRST = 1;
    public static final int PAGE_SIZE_DEFAULT = 2;

    public static final int RETRY_LIMIT = 3;
    public static final int RETRY_DELAY_SECONDS = 4;
    public static final int CONNECT_TIMEOUT = 5;
    public static final int READ_TIMEOUT = 6;
    public static final int SOCKET_BUFFER_SIZE = 7;
    public static final int WRITE_TIMEOUT = 8;
    public static final int RECEIVE_BUFFER_SIZE = 9;
    public static final int MAX_RETRY_TIMES=10;

    public static final String USER_ID_KEY = "userId";

    // 图片上传队列
    public static ArrayList<UploadMediaBean> PIC_MEDIA_LIST = new ArrayList<>();

    // 视频上传队列
    public static ArrayList<UploadMediaBean> VIDEO_MEDIA_LIST = new ArrayList<>();

    // 图片等待队列
    public static ArrayList<UploadMediaBean> PIC_TASK_QUEUE = new ArrayList<>();

    // 视频等待队列
    public static ArrayList<UploadMediaBean> VIDEO_TASK_QUEUE = new ArrayList<>();
    /* 视频最大上传大小  100M*/
    public static int MAX_VIDEO_SIZE = 1024*1024*100;
    /* 图片最大上传大小  5M*/
    public static int MAX_PIC_SIZE = 1024*1024*5;
    /**
     * Public, mutable limits like the size caps above. As an example of those caps, the video
     * limit is 1024*1024*100 = 104857600 bytes.
     */
    public static int MAX_VIDEO_NUM = 5;
    public static int MAX_PIC_NUM=1;

    /**
     * Only a successful fetchUploadServer sets serverInfoLoaded and fills uploadServerUrl. Until
     * then the address is empty, so list, capacity and upload URLs are just the bare relative
     * path.
     */
    public static boolean serverInfoLoaded=false;
    public static String uploadServerUrl="";

    /**
     * Per-instance options that subclass init overwrites. threadCount sizes the executor and caps
     * how many tasks run at once.
     */
    protected boolean wifiOnly = false;
    protected int threadCount = DEFAULT_THREAD_COUNT;


    /**
     * Returns the top-level status field as text. Null input or text that is not a JSON object
     * gives null, and a missing key gives "" because optString defaults to the empty string.
     */
    public static String parseStatus(String result) {
        String status = null;
        if (result != null) {
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(result);
            } catch (JSONException e) {
                Log.e(LOG_TAG, "getUploadState result: " + result
                        + " exception: " + e.toString());
                return status;
            }
            status = jsonObject.optString(STATUS_KEY);
        }

        return status;
    }

    /**
     * Same contract as parseStatus, but reads the message field. It returns null on bad JSON and
     * "" when the key is absent.
     */
    public static String parseMessage(String result) {
        String message = null;
        if (result != null) {
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(result);
            } catch (JSONException e) {
                Log.e(LOG_TAG, "getUploadState result: " + result
                        + " exception: " + e.toString());
                return message;
            }
            message = jsonObject.optString(MESSAGE_KEY);
        }

        return message;
    }

    /**
     * Returns null for null input or for text that does not parse as a JSON object, such as a
     * top-level array, so callers check for null before reading "data".
     */
    public static JSONObject toJsonObject(String result) {
        JSONObject jsonObject = null;
        if (result != null) {

            try {
                jsonObject = new JSONObject(result);
            } catch (JSONException e) {
                Log.e(LOG_TAG, "returnResult result: " + result
                        + " exception: " + e.toString());
            }

        }
        return jsonObject;
    }


    /**
     * Looks up the upload server for a user and caches it in the static fields. Returns the base
     * URL on success, null on exception, unreadable body or a failed status, and "" when the reply
     * is not 200 or the body is empty.
     */
    public static String fetchUploadServer(String userid){

        // The lookup host comes from Parameter under the key trs, not from uploadServerUrl,
        // because this call is what fills uploadServerUrl.
        String url = "http://" + Parameter.get("trs")
                + "/getBindMediaServerInfoByUserId?userId=" + userid;
        String ipStr="";
        try {
            Log.i(LOG_TAG, "getUploadServerInfo " + url);
            HttpResponse response = HttpUtils.getHttpClient().execute(new HttpGet(url));
            Log.i(LOG_TAG,"getUploadServerInfo StatusCode = "+response.getStatusLine().getStatusCode());
            StringBuffer content = new StringBuffer();
            // On any other status the method falls through and returns "" while serverInfoLoaded
            // stays false.
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                Log.i(LOG_TAG,"getUserImageInfos StatusCode = "+response.getStatusLine().getStatusCode());
                content = HttpUtils.readResponse(content, response);
                if (null != content) {
                    String jsonResult = content.toString();
                    Log.i(LOG_TAG,"getUploadServerInfo jsonResult = "+jsonResult);
                    if (null != jsonResult && !jsonResult.equals("")) {
                        // extractData yields null unless status is "1" and a data object exists,
                        // so a rejected lookup returns null here.
                        JSONObject dataJSON=extractData(jsonResult);
                        if (dataJSON==null){
                            return null;
                        }
                        ipStr="http://"+dataJSON.optString("ip")+":"+dataJSON.optInt("port")+"/";
                        // The cache is updated only after the address is built, so a failed lookup
                        // leaves any earlier address in place.
                        serverInfoLoaded=true;
                        uploadServerUrl=ipStr;
                        Log.i(LOG_TAG,"getUploadServerInfo ipStr: "+ipStr);
                    }
                } else {
                    return null;
                }
            }
        } catch (Exception e) {
            Log.e(LOG_TAG,"getUploadServerInfo exception: "+e.toString());
            return null;
        }

        return ipStr;
    }

    /**
     * Fetches one page of the user's images. Returns null for a non-200 reply, an unreadable body,
     * JSON without a data object, or any exception.
     */
    public static MediaFolder fetchUserImageList(String userId,int pageNumber,int pageSize ){
        // Example: userId 42, page 1, size 2 gives uploadServerUrl +
        // "mss/index.php/Multimedia/Pic/getUserPicInfoByPage?userId=42&pageNo=1&pageSize=2".
        String url =uploadServerUrl+GET_USER_PIC_PAGE_PATH+"?"+ "userId=" + userId+"&pageNo="+pageNumber+"&pageSize="+pageSize;
        MediaFolder mediaFolder=null;
        try {

            Log.i( LOG_TAG,"getUserImageInfos "+url);
            HttpResponse response = HttpUtils.getHttpClient().execute(new HttpGet(url));
            Log.i(LOG_TAG,"getUserImageInfos StatusCode = "+response.getStatusLine().getStatusCode());
            StringBuffer result = new StringBuffer();
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                result = HttpUtils.readResponse(result, response);
                if (null == result) {
                    return null;
                }
                String jsonResult = result.toString();
                Log.i(LOG_TAG,"getUserImageInfos jsonResult = "+jsonResult);
                //成功返回
                if (null != jsonResult && !jsonResult.equals("") && !TextUtils.isEmpty(jsonResult)) {
                    JSONObject jsonObject = toJsonObject(jsonResult);
                    if (null!=jsonObject){
                        JSONObject pagelistJsonObject = jsonObject.optJSONObject("data");
                        if (null!=pagelistJsonObject){
                            //返回result对象
                            return parseImageList(pagelistJsonObject);
                        }

                    }
                }

            }
        } catch (Exception e) {
            Log.e(LOG_TAG,"getUserImageInfos "+"exception  "+e.toString());
            return null;

        }

            // Reached when the reply was not 200 or the body had no usable data object.
            // mediaFolder is still null here.
            return mediaFolder;
    }


    /**
     * Video counterpart of fetchUserImageList, with the same URL layout and null results, but it
     * parses with parseVideoList.
     */
    public static VideoFolder fetchUserVideoList(String userId,int pageNumber,int pageSize ){
        String url =uploadServerUrl+ GET_VIDEO_INFO_BY_PAGE_PATH+"?"+ "userId=" + userId+"&pageNo="+pageNumber+"&pageSize="+pageSize;
        VideoFolder videoFolder=null;
        try {
            Log.i(LOG_TAG,"getUserVideoInfos "+url);
            HttpResponse response = HttpUtils.getHttpClient().execute(new HttpGet(url));
            StringBuffer result = new StringBuffer();
            Log.i(LOG_TAG,"getUserVideoInfos "  + "StatusCode = " + response.getStatusLine().getStatusCode());
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

                result = HttpUtils.readResponse(result, response);
                if (null == result) {
                    return null;
                }
                String jsonResult = result.toString();
                Log.i(LOG_TAG,"getUserVideoInfos "+ "jsonResult = "+jsonResult);
                if (null != jsonResult && !jsonResult.equals("")&& !TextUtils.isEmpty(jsonResult)) {
                    JSONObject jsonObject = toJsonObject(jsonResult);
                    if (null!=jsonObject){
                        JSONObject pagelistJsonObject = jsonObject.optJSONObject("data");
                        if (null!=pagelistJsonObject){
                            return parseVideoList(pagelistJsonObject);
                        }
                    }

                }

            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "getUserVideoInfos " + "Exception"+e.toString());
            return videoFolder;
        }

        return videoFolder;
    }

    /**
     * Reads the user's storage capacity. The data object is serialized back to text and mapped
     * onto UserUploadSpaceInfo by JsonUtils.fromJson, and every other branch returns null.
     */
    public static UserUploadSpaceInfo fetchUserSpaceInfo(String userId){
        String url = uploadServerUrl+CAPACITY_INFO_PATH+"?"+ "userId=" + userId;

        try {
            Log.i(LOG_TAG,"getUserUploadSpaceInfo request url: "+url);
            HttpResponse response = HttpUtils.getHttpClient().execute(new HttpGet(url));
            Log.i(LOG_TAG,"getUserUploadSpaceInfo StatusCode = "+response.getStatusLine().getStatusCode());
            StringBuffer content = new StringBuffer();
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                content = HttpUtils.readResponse(content, response);
                if (null == content) {
                    return null;
                }
                String jsonResult = content.toString();

                Log.i(LOG_TAG,"getUserUploadSpaceInfo jsonResult = "+jsonResult);
                if (null != jsonResult && !jsonResult.equals("")&&!TextUtils.isEmpty(jsonResult)) {
                    JSONObject jsonObject = toJsonObject(jsonResult);
                    if (null!=jsonObject) {
                        JSONObject contentJsonObject = jsonObject.optJSONObject("data");
                        if (null != contentJsonObject) {
                            return JsonUtils.fromJson(contentJsonObject.toString(), UserUploadSpaceInfo.class);
                        } else {
                            return null;
                        }
                    }else {
                        return null;
                    }
                }
                else{
                    return null;
                }
            }
            else{
                return null;
            }
        } catch (Exception e) {
            Log.e(LOG_TAG,"getUserUploadSpaceInfo exception "+e.toString());
            return null;

        }
    }



    /**
     * Posts model, serialized by JsonUtils, as the JSON body to the full URL given. A true result
     * means only that the server answered 200; the body's status field is not examined.
     */
    public static boolean postDeleteMedia(String userid, Object model,String url) {
        HttpResponse response = null;
        HttpPost postMethod = null;
        boolean isSuccess=false;
        try {
            StringBuffer result = new StringBuffer();
            HttpClient httpClient = HttpUtils.getHttpClient();
            postMethod = new HttpPost(url);
            String paramJson= JsonUtils.toJson(model);
            Log.i(LOG_TAG,"delUserUploadMedia "+"request param: "+paramJson);
            // The body is encoded as UTF-8 so non-ASCII values in the model reach the server
            // intact.
            StringEntity entity = new StringEntity(paramJson, CHARSET_UTF8);
            entity.setContentType("text/json");
            entity.setContentEncoding(new BasicHeader(HTTP.CONTENT_TYPE,
                    "application/json"));

            postMethod.setEntity(entity);
            Log.i(LOG_TAG,"delUserUploadMedia "+ postMethod.getEntity().toString() + " param  "
                    + postMethod.getParams().toString());
            response = httpClient.execute(postMethod);
            // The body is read before the status check so it can be logged on success.
            result = HttpUtils.readResponse(result, response);
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                Log.i(LOG_TAG,"del result " + result.toString());
                isSuccess=true;
            }
        } catch (Exception e) {
            Log.e(LOG_TAG,"delUserUploadMedia "+ "exception " + e.toString());

            return false;

        }
        return isSuccess;

    }




    /**
     * Builds a MediaFolder from a page object holding totalCount and records. For null input the
     * folder comes back with no count or items set, and entries in records that are not objects
     * are skipped.
     */
    public static MediaFolder parseImageList(JSONObject allImageObject)
    {
        //声明返回集合
        MediaFolder mediaFolder = new MediaFolder();
        ArrayList<MediaItem> ImageInfoModelList=new ArrayList<MediaItem>();

        if (null!=allImageObject){
            JSONArray contentArray = null;
            try {
                if(null!=allImageObject)
                {
                    mediaFolder.setCount(allImageObject.optInt("totalCount"));
                    // getJSONArray throws if records is missing or not an array. The catch then
                    // returns a folder whose count is set but whose items were never assigned.
                    contentArray=allImageObject.getJSONArray("records");
                }

                if(null !=contentArray) {
                    for (int i = 0; i < contentArray.length(); i++) {
                        JSONObject childObject =  contentArray.optJSONObject(i);

                        if(null!=childObject) {
                            MediaItem imageInfoModel=new MediaItem();
                            // Record keys map onto MediaItem setters in this exact pairing: id to
                            // path, user_id to thumbPath, pic_url to mimeType, pic_size to
                            // duration, thumb_url to displayName, describe to albumName, utc to
                            // size. Readers of MediaItem must use the same pairing.
                            imageInfoModel.setPath(childObject.optString("id"));
                            imageInfoModel.setThumbPath(childObject.optString("user_id"));
                            imageInfoModel.setMimeType(childObject.optString("pic_url"));
                            imageInfoModel.setDuration(childObject.optInt("pic_size"));
                            imageInfoModel.setDisplayName(childObject.optString("thumb_url"));
                            imageInfoModel.setAlbumName(childObject.optString("describe"));
                            imageInfoModel.setSize(childObject.optLong("utc"));
                            ImageInfoModelList.add(imageInfoModel);
                        }
                    }
                }
                mediaFolder.setItems(ImageInfoModelList);
                return mediaFolder;
            } catch (Exception e) {
                Log.e(LOG_TAG,"parseJsonToList "+"allImageObject"+": "+allImageObject.toString()+"error !!! "+"exception"+e.toString());

                return mediaFolder;

            }
        }
        return mediaFolder;
    }

    /**
     * Video counterpart of parseImageList, with the same handling of null input, missing records
     * and non-object entries.
     */
    public static VideoFolder parseVideoList(JSONObject allVideObject)
    {

        //声明返回集合
        VideoFolder videoFolder = new VideoFolder();
        ArrayList<VideoInfoModel> ImageInfoModelList=new ArrayList<VideoInfoModel>();
        if (null!=allVideObject){
            JSONArray contentArray = null;
            try {
                if(null!=allVideObject)
                {
                    videoFolder.setCount(allVideObject.optInt("totalCount"));
                    contentArray=allVideObject.getJSONArray("records");
                }

                if(null !=contentArray) {
                    for (int i = 0; i < contentArray.length(); i++) {
                        JSONObject childObject =  contentArray.optJSONObject(i);

                        if(null!=childObject) {
                            VideoInfoModel videoInfoModel=new VideoInfoModel();
                            // Pairing for videos: id to path, user_id to thumbPath, pic_url to
                            // title, vedio_size to duration, note to albumName, vedio_url to
                            // mimeType, utc to size.
                            videoInfoModel.setPath(childObject.optString("id"));
                            videoInfoModel.setThumbPath(childObject.optString("user_id"));
                            videoInfoModel.setTitle(childObject.optString("pic_url"));
                            videoInfoModel.setDuration(childObject.optInt("vedio_size"));
                            videoInfoModel.setAlbumName(childObject.optString("note"));
                            videoInfoModel.setMimeType(childObject.optString("vedio_url"));
                            videoInfoModel.setSize(childObject.optLong("utc"));
                            ImageInfoModelList.add(videoInfoModel);
                        }
                    }
                }
                videoFolder.setVideos(ImageInfoModelList);
                return videoFolder;
            } catch (Exception e) {
                Log.e(LOG_TAG,"parseJsonToList "+"allVideObject JsonObject"+": "+allVideObject.toString()+"error !!! "+"exception"+e.toString());
                Log.i(LOG_TAG,"parseJsonToList error !!!");
                return videoFolder;

            }
        }
        return videoFolder;
    }


    /**
     * Returns the data object only when status is "1", otherwise null. The text is parsed twice,
     * once by parseStatus and once by toJsonObject.
     */
    private static JSONObject extractData(String result) {
        if (TextUtils.isEmpty(result)){
            return null;
        }
        JSONObject data_obj=null;
        // Example: {"status":"0","data":{...}} skips this block and returns null even though data
        // is present.
        if (SUCCESS_CODE.equals(UploadManager.parseStatus(result))){
            JSONObject jsonobject = UploadManager.toJsonObject(result);
            if (jsonobject==null){
                return null;
            }
            data_obj = jsonobject.optJSONObject("data");
            if (data_obj==null){
                return null;
            }
        }
        return data_obj;
    }




}
