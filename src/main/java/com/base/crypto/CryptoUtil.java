package com.base.crypto;

import android.text.TextUtils;
import android.util.Log;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES 加解密：密码等本地加密存储，以及接口签名。
 * 密钥串先取 MD5 得到 128 位 AES 密钥；密文以十六进制串保存。
 */
public class CryptoUtil {
    private static final String TAG = "CryptoUtil";
    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";
    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    /**
     * MD5 of the UTF-8 key gives 16 bytes, an AES-128 key. A null key is hashed as the empty
     * string.
     */
    private static SecretKeySpec makeKey(String key) throws Exception {
        MessageDigest md = MessageDigest.getInstance("MD5");
        byte[] raw = md.digest((key == null ? "" : key).getBytes("UTF-8"));
        return new SecretKeySpec(raw, "AES");
    }

    /** 加密，失败返回 null */
    public static byte[] encrypt(String content, String key) {
        if (content == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, makeKey(key));
            return cipher.doFinal(content.getBytes("UTF-8"));
        } catch (Exception e) {
            Log.e(TAG, "encrypt " + e.toString());
        }
        return null;
    }

    /** 解密，失败返回 null */
    public static String decrypt(byte[] content, String key) {
        // An empty array returns null without touching the cipher.
        if (content == null || content.length == 0) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, makeKey(key));
            return new String(cipher.doFinal(content), "UTF-8");
        } catch (Exception e) {
            Log.e(TAG, "decrypt " + e.toString());
        }
        return null;
    }

    /**
     * 解密十六进制密文串（可带 "yst://" 前缀，即加密的播放地址），失败返回原串。
     */
    public static String decrypt(String data, String key) {
        if (TextUtils.isEmpty(data)) {
            return data;
        }
        String hex = data.startsWith("yst://") ? data.substring("yst://".length()) : data;
        String plain = decrypt(stringToBytes(hex), key);
        return plain == null ? data : plain;
    }

    /** 字节转十六进制串 */
    public static String bytesToString(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // The & 0x0F masks drop sign extension. Byte -1 gives "FF", and 10 gives "0A".
            sb.append(HEX[(b >> 4) & 0x0F]).append(HEX[b & 0x0F]);
        }
        return sb.toString();
    }

    /** 十六进制串转字节，非法串返回 null */
    public static byte[] stringToBytes(String str) {
        // An odd length, or any non-hex character such as "0g", returns null. Upper and lower case
        // both parse.
        if (str == null || str.length() % 2 != 0) {
            return null;
        }
        byte[] bytes = new byte[str.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            int hi = Character.digit(str.charAt(i * 2), 16);
            int lo = Character.digit(str.charAt(i * 2 + 1), 16);
            if (hi < 0 || lo < 0) {
                return null;
            }
            bytes[i] = (byte) ((hi << 4) | lo);
        }
        return bytes;
    }
}
