/*
 * Encrypts a string with DES in CBC mode and PKCS5 padding and returns the ciphertext through
 * Base64Encoder.
 */
package com.talvemex.fqgamesdk.utils;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class DesUtils {

    /**
     * Fixed IV shared by every call, so the same text and key always give the same result.
     */
    private static byte[] iv = {1,2,3,4,5,6,7,8};
    public static String encryptDes(String encryptString, String encryptKey) throws Exception {
        IvParameterSpec ivSpec = new IvParameterSpec(iv);
        SecretKeySpec key = new SecretKeySpec(encryptKey.getBytes(), "DES");
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key, ivSpec);
        byte[] encryptedData = cipher.doFinal(encryptString.getBytes());

        return  Base64Encoder.encode(encryptedData);
    }
}
