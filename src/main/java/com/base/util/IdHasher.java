package com.base.util;

import java.security.MessageDigest;

/**
 * 把 id、地址等转成固定长度的 MD5 十六进制串，用作数据库主键、文件名和缓存键。
 */
public class IdHasher {

    /**
     * Returns the MD5 of the UTF-8 bytes as 32 lowercase hex chars. A null id hashes the same as
     * the empty string.
     */
    public static String hash(String id) {
        if (id == null) {
            id = "";
        }
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(id.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                String h = Integer.toHexString(b & 0xFF);
                // Pads one-digit bytes, so 0x0a gives "0a" and the length stays fixed.
                if (h.length() == 1) {
                    sb.append('0');
                }
                sb.append(h);
            }
            return sb.toString();
        } catch (Exception e) {
            // The fallback is a decimal int, not 32 hex chars.
            return String.valueOf(id.hashCode());
        }
    }
}
