/*
 * Keeps a list of favourite media items in SharedPreferences, Java-serialized and Base64-encoded
 * under one key. Each add or remove reads the whole list, changes it in memory and writes it all
 * back. Read failures return null, and isCollected treats any failure as "not collected".
 */
package com.privenor.fram;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.jalnotor.sdk.media.MediaBean;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;

public class FmCollectUtil {

    private static final String KEY_MEDIA_LIST = "key_fm_media_list";
    private static final String PREFS_NAME = "fm_media";
    private static final String TAG = "FMcollectUtil";

    /**
     * Stamps the save time and puts the item at the front, so the newest favourite comes first.
     * Duplicates are not checked, so the same id can be stored twice.
     */
    public static void addMedia(Context context, MediaBean media) {
        media.setSaveTime(System.currentTimeMillis());
        ArrayList<MediaBean> beans = getMediaList(context);
        if (beans != null && beans.size() > 0) {
            beans.add(0, media);
        } else {
            beans = new ArrayList<MediaBean>();
            beans.add(media);
        }
        saveMediaList(context, beans);
    }

    
    public static void removeMedia(Context context, MediaBean media) {
        ArrayList<MediaBean> beans = getMediaList(context);
        if (beans != null && beans.size() > 0) {
            // Removes only the first entry with a matching id; the break stops the loop right
            // after removal, so the list is not iterated after it is changed.
            for (MediaBean mediaBean : beans) {
                if (mediaBean.getId().equals(media.getId())) {
                    beans.remove(mediaBean);
                    break;
                }
            }
        } 
        // Writes back even when nothing was found; if no list was stored, beans is null and a
        // serialized null is saved.
        saveMediaList(context, beans);
    }
    
    /**
     * Any exception while reading or comparing is swallowed and reported as false.
     */
    public static boolean isCollected(Context context, MediaBean media){
        boolean ret = false;
        try {
            ArrayList<MediaBean> beans = getMediaList(context);
            if (beans != null && beans.size() > 0) {
                for (MediaBean mediaBean : beans) {
                    if (mediaBean.getId().equals(media.getId())) {
                       return true;
                    }
                }
            } 
            
        } catch (Exception e) {
        }
       
        return ret;
    }

    /**
     * Returns null both when nothing is stored and when the stored text cannot be decoded or
     * deserialized. Callers must handle null, not an empty list.
     */
    public static ArrayList<MediaBean> getMediaList(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                PREFS_NAME, 0);
        String mediaListString = sharedPreferences.getString(KEY_MEDIA_LIST, "");
        if (!"".equals(mediaListString)) {
            ArrayList<MediaBean> beans;
            try {
                beans = deserialize(mediaListString);
                return beans;
            } catch (Exception e) {
            }
        }
        return null;
    }

    private static void saveMediaList(Context context,
            ArrayList<MediaBean> beans) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                PREFS_NAME, 0);
        // commit writes synchronously. If serialization throws, the key is left unchanged but
        // commit still runs.
        SharedPreferences.Editor editor = sharedPreferences.edit();
        try {
            editor.putString(KEY_MEDIA_LIST, serialize(beans));
        } catch (IOException e) {
            e.printStackTrace();
        }
        editor.commit();
    }

    /**
     * Produces the text that deserialize turns back into a list.
     */
    private static String serialize(ArrayList<MediaBean> beans) throws IOException {
        // 实例化一个ByteArrayOutputStream对象，用来装载序列化后的字节。
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // 然后用ObjectOutputStream包装该字节流
        ObjectOutputStream objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
        // writeObject 方法负责写入特定类的对象的状态，以便相应的readObject方法可以还原它
        objectOutputStream.writeObject(beans);
        // 最后，用Base64.encode将字节文件转换成Base64编码保存在String中
        String beansString = new String(Base64.encode(byteArrayOutputStream.toByteArray(), Base64.DEFAULT));
        // 关闭objectOutputStream
        objectOutputStream.close();
        return beansString;
    }

    /**
     * The cast is unchecked; an element of another type only fails later when it is used as a
     * MediaBean.
     */
    private static ArrayList<MediaBean> deserialize(String beansString)throws StreamCorruptedException, IOException, ClassNotFoundException {
        // 首先读取字符串，需要用Base64.decode将保存的编码转换成字节数组。
        byte[] mobileBytes = Base64.decode(beansString.getBytes(), Base64.DEFAULT);
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(mobileBytes);
        ObjectInputStream objectInputStream = new ObjectInputStream(byteArrayInputStream);
        // 然后调用readObject读取对象的状态
        ArrayList<MediaBean> beans = (ArrayList<MediaBean>) objectInputStream.readObject();
        objectInputStream.close();
        return beans;
    }
}
