/*
 * Hashes a string's UTF-8 bytes with SHA-256 and gives the digest as lowercase hex, or an empty
 * string once any failure has been logged.
 */
package com.hikvision.cloud.sdk.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * SHA摘要工具
 */
public class SHAUtils {

    /**
     * @return 十六进制的SHA-256摘要，失败时为空字符串
     */
    public static String sha256(String str) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] hash = digest.digest(str.getBytes(StandardCharsets.UTF_8));
            StringBuilder builder = new StringBuilder();
            for (byte b : hash) {
                // %02x keeps leading zeros, so each of the 32 digest bytes adds two characters and
                // the result is always 64 long.
                builder.append(String.format("%02x", b));
            }
            return builder.toString();
        } catch (Exception e) {
            // A null input also fails inside the try, so it too ends here and yields "".
            LogUtils.error(e.getMessage());
            return "";
        }
    }
}
