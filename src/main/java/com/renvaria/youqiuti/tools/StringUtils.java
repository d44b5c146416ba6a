/*
 * String helpers: an emptiness test, an MD5 hex digest of the UTF-8 bytes, and URL encoding with a
 * fallback value.
 */
package com.renvaria.youqiuti.tools;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 字符串工具
 */
public class StringUtils {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /** 小写十六进制的MD5 */
    public static String md5(String str) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
        StringBuilder sb = new StringBuilder();
        for (byte b : digest) {
            // b & 0xff turns a signed byte such as -1 into 255 so that %02x prints ff; the 16
            // digest bytes give 32 characters.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    /** UTF-8编码；为空或编码失败时返回 defaultStr */
    public static String utf8Encode(String str, String defaultStr) {
        if (isEmpty(str)) {
            return defaultStr;
        }
        try {
            // Uses URL form encoding, so a space becomes + and non-ASCII characters become
            // %-escaped UTF-8 bytes.
            return URLEncoder.encode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return defaultStr;
        }
    }
}
