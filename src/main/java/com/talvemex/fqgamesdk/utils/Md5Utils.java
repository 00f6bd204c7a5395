package com.talvemex.fqgamesdk.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils {
    /** 十六进制字符表 */
    private static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

    /**
     * getBytes() uses the platform default charset. An empty string gives null rather than a hash.
     */
    public static String md5(String data) {
        return Md5Utils.md5Hex(data.getBytes());
    }

    public static String md5Hex(byte[] data) {
        byte[] bytes = digestMd5(data);
        return toHex(bytes);
    }

    /**
     * 对指定的二进制数组进行摘要操作。
     * @param data 二进制数组。
     * @return 摘要。
     */
    public static byte[] digestMd5(byte[] data){
        return digest(data,"MD5");
    }

    /**
     * 对指定的二进制数组按照摘要算法进行摘要操作。 可用算法包括<br>
     * SHA   SHA-1 算法 <br>
     * SHA-256 SHA-2 算法 <br>
     * SHA-384 SHA-2 算法 <br>
     * SHA-512 SHA-2 算法 <br>
     * MD2   RSA 的 MD2 信息摘要算法<br>
     * MD5   RSA 的 MD5 信息摘要算法<br>
     * @param data 二进制数组。
     * @param algorithm 摘要算法。
     * @return 摘要。
     */
    private static byte[] digest(byte[] data, String algorithm){
        // Null input, empty input and an unknown algorithm name all give null.
        if (data == null || data.length <= 0) {
            return null;
        }
        try {
            MessageDigest digest = MessageDigest.getInstance(algorithm);
            digest.update(data);
            return digest.digest();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static String toHex(byte[] data){
        if(data==null){
            return null;
        }
        int len = data.length;
        if (len <= 0) {
            return null;
        }
        // Each byte becomes two uppercase hex characters, so a 16-byte MD5 digest becomes 32
        // characters.
        char[] buf = new char[len << 1];
        int i = 0;
        for(int j = 0; j < len; j++) {
            // Masking before the shift drops the sign extension of a negative byte and keeps the
            // index within 0..15. For example, byte 0xA5 yields 'A' and then '5'.
            buf[i++] = HEX_DIGITS[(0xF0 & data[j]) >>> 4];
            buf[i++] = HEX_DIGITS[0x0F & data[j]];
        }
        return new String(buf);
    }
}
