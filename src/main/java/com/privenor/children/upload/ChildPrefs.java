/*
 * Persists small per-child values in the private SharedPreferences file "child_user_game", using
 * the context from ToastUtils on every call. The jump-home flag and the UserBean are keyed by a
 * prefix plus child version and user id. The nickname is keyed by Parameter.getUser() alone. A
 * UserBean is stored as Java serialization bytes encoded in Base64 and read back by the reverse
 * path, so getUserBean only returns what saveUserBean wrote under the same version and id. Every
 * write uses commit(), which finishes the disk write before returning.
 */
package com.privenor.children.upload;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import com.base.util.ToastUtils;
import com.jalnotor.sdk.param.Parameter;
import com.privenor.children.data.UserBean;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;

public class ChildPrefs {
   private static final String LOG_TAG = "ChildSharePerfer";
   private static final String PREFS_NAME = "child_user_game";
   private static final String USER_BEAN_KEY = "user_bean" ;
   private static final String JUMP_HOME_KEY = "jump_home" ;
   private static final String NICK_NAME_KEY = "nick_name_" ;


   /**
    * The key joins prefix, version and id with underscores, so version 3 and user "u42" give
    * "jump_home_3_u42"; isJumpHome must be given the same pair to read it back.
    */
   public static void setJumpHome(boolean jumpHome, int childVersion, String userId) {
       final Context context = ToastUtils.getInstance().getContext();
       SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
       editor.putBoolean(JUMP_HOME_KEY + "_" + childVersion + "_" + userId, jumpHome);
       editor.commit();
   }


   /**
    * Returns false when nothing was written for this version and user.
    */
   public static boolean isJumpHome(int childVersion, String userId) {

       final Context context = ToastUtils.getInstance().getContext();
       SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
       return prefs.getBoolean(JUMP_HOME_KEY + "_" + childVersion + "_" + userId, false);
   }


   /**
    * The key follows whatever Parameter.getUser() returns at call time, so a change of user
    * changes which nickname is read and written.
    */
   public static void setNickName(String nickName) {
       final Context context = ToastUtils.getInstance().getContext();
       SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
       editor.putString(NICK_NAME_KEY +  Parameter.getUser(), nickName);
       editor.commit();
   }


   public static String getNickName() {

       final Context context = ToastUtils.getInstance().getContext();
       SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
       return prefs.getString(NICK_NAME_KEY + Parameter.getUser(), "");
   }

   /**
    * A missing key yields the default "0", which cannot be decoded into a UserBean; the resulting
    * exception is logged and null is returned, as it is for corrupt stored data.
    */
   public static UserBean getUserBean(int childVersion, String userId) {

       final Context context = ToastUtils.getInstance().getContext();
       SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
       String objectsJSONfilter = prefs.getString(USER_BEAN_KEY + "_" + childVersion + "_" + userId, "0");
       UserBean user = null;
       try {
           user = deserialize(objectsJSONfilter);
       } catch (Exception e) {
          Log.e(LOG_TAG, "e " + e.toString());
       }
       return user;
   }

   /**
    * If serialization throws, nothing is put or committed and any earlier stored value stays.
    */
   public static void saveUserBean(UserBean userBean , int childVersion, String userId) {
       final Context context = ToastUtils.getInstance().getContext();
       SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
       try {
           editor.putString(USER_BEAN_KEY + "_" + childVersion + "_" + userId, serialize(userBean));
           editor.commit();
       } catch (IOException e) {
          Log.e(LOG_TAG, "e " + e.toString());
       }
   }

   /**
    * The whole object is written before the byte array is taken, then Base64 turns the bytes into
    * a string that SharedPreferences can hold.
    */
   private static String serialize(UserBean target) throws IOException {
       ByteArrayOutputStream baos = new ByteArrayOutputStream();
       ObjectOutputStream oos = new ObjectOutputStream(baos);
       oos.writeObject(target);
       String TargetBytes = new String(Base64.encode(baos.toByteArray(), Base64.DEFAULT));
       oos.close();
       return TargetBytes;
   }

   /**
    * Reverses serialize; the cast throws ClassCastException if the stored object is not a
    * UserBean.
    */
   private static UserBean deserialize(String TargetString) throws StreamCorruptedException,
           IOException, ClassNotFoundException {

       byte[] mobileBytes = Base64.decode(TargetString.getBytes(), Base64.DEFAULT);
       ByteArrayInputStream bais = new ByteArrayInputStream(mobileBytes);
       ObjectInputStream ois = new ObjectInputStream(bais);
       UserBean returnObject = (UserBean) ois.readObject();
       ois.close();
       return returnObject;
   }
}
