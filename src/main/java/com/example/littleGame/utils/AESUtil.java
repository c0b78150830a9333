/*
 * Wraps two AES schemes in static helpers, each building a fresh Cipher per call so no cipher
 * state is shared. encrypt and decrypt use CBC with the fixed KEY and IV, and parseSdkConfig falls
 * back to "-1" when decrypt throws. Encrypt takes a caller key in ECB mode, EncryptAndAddFlag runs
 * it with AES_ENCRYPT_KEY and splices in a marker character, and Decrypt undoes the ECB step with
 * that key.
 */
package com.example.littleGame.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AESUtil {

    /**
     * 加密/解密算法名称 Advanced Encryption Standard
     */
    private static final String ALGORITHM = "AES/CBC/PKCS5Padding";

    /**
     * 密钥
     */
    private static final String KEY = "YOUR_AES_KEY_32_BYTES_PLACEHOLDR";

    /**
     * 加密向量值
     */
    private static final String IV = "YOUR_IV_16_BYTES";

    /**
     * AES加密
     * @param plaintext 明文字符串
     * @return 加密后的字符串
     * @throws Exception 异常
     */
    public static String encrypt(String plaintext) throws Exception {
        Cipher cipher = Cipher.getInstance(ALGORITHM);
        // The UTF-8 byte count of KEY selects the AES variant; only 16, 24 or 32 bytes are
        // accepted, any other length makes init throw, and the IV must be exactly 16 bytes.
        SecretKeySpec keySpec = new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "AES");
        IvParameterSpec ivParameterSpec = new IvParameterSpec(IV.getBytes(StandardCharsets.UTF_8));
        cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivParameterSpec);
        byte[] encrypted = cipher.doFinal(plaintext.getBytes(StandardCharsets.UTF_8));
        // Base64.DEFAULT breaks long output into lines and ends it with a newline; Base64.decode
        // in decrypt accepts these.
        return Base64.encodeToString(encrypted, Base64.DEFAULT);
    }


    /**
     * AES解密
     * @param ciphertext 加密后的字符串
     * @return 解密后的字符串
     * @throws Exception 异常
     */
    public static String decrypt(String ciphertext) throws Exception {
        Cipher cipher = Cipher.getInstance(ALGORITHM);
        SecretKeySpec keySpec = new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "AES");
        IvParameterSpec ivParameterSpec = new IvParameterSpec(IV.getBytes(StandardCharsets.UTF_8));
        cipher.init(Cipher.DECRYPT_MODE, keySpec, ivParameterSpec);
        byte[] decrypted = cipher.doFinal(Base64.decode(ciphertext, Base64.DEFAULT));
        return new String(decrypted, StandardCharsets.UTF_8);
    }


    // 加密
    public static String Encrypt(String sSrc, String sKey) throws Exception {

        if (sKey == null) {
            System.out.print("Key为空null");
            return null;
        }
        // 判断Key是否为16位
        if (sKey.length() != 16) {
            System.out.print("Key长度不是16位");
            return null;
        }
        // The check above counts chars while the key is built from UTF-8 bytes, so a 16-char key
        // gives a 128-bit key only when every char is single-byte; otherwise init throws.
        byte[] raw = sKey.getBytes("utf-8");
        SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");//"算法/模式/补码方式"
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
        byte[] encrypted = cipher.doFinal(sSrc.getBytes("utf-8"));

        // 使用Base64转码
        return Base64.encodeToString(encrypted, Base64.DEFAULT);
    }
    public final static String AES_ENCRYPT_FLAG = "1";
    public final static String AES_ENCRYPT_KEY = "YOUR_ECB_KEY_16B";
    public static String EncryptAndAddFlag(String sSrc){
        try {
            // A null from Encrypt makes length() throw, and that and any other exception fall into
            // the empty catch, so the method returns null.
            String encryptStr = Encrypt(sSrc, AES_ENCRYPT_KEY);
            // Inserts AES_ENCRYPT_FLAG at index 7, e.g. "abcdefgXYZ" becomes "abcdefg1XYZ"; a
            // result of exactly 7 chars gets the flag at its end.
            if(encryptStr.length() >= 7){
                StringBuilder stringBuilder = new StringBuilder(encryptStr);
                stringBuilder.insert(7, AES_ENCRYPT_FLAG);
                encryptStr = stringBuilder.toString();
            }
            return encryptStr;
        }catch (Exception e){
        }
        return null;
    }

    // 解密
    public static String Decrypt(String sSrc) {
        // The input is Base64-decoded as given; no step here removes the character
        // EncryptAndAddFlag inserts.
        try {
            String sKey = AES_ENCRYPT_KEY;
            byte[] raw = sKey.getBytes("utf-8");
            SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, skeySpec);
            // 先用base64解码
            byte[] encrypted1 = Base64.decode(sSrc, Base64.DEFAULT);
            // The inner try separates doFinal failures, such as bad padding from a wrong key or
            // altered bytes, from setup and Base64 errors; both print and return null.
            try {
                byte[] original = cipher.doFinal(encrypted1);
                return new String(original, "utf-8");
            } catch (Exception e) {
                System.out.println(e.toString());
                return null;
            }
        } catch (Exception ex) {
            System.out.println(ex.toString());
            return null;
        }
    }

    public static String parseSdkConfig(String sdkConfig){
        // Stays "-1" when decrypt throws, e.g. on null input or text that is not valid Base64.
        String str = "-1";
        try {
            str = AESUtil.decrypt(sdkConfig);
        }catch (Exception e){

        }
        return str;
    }
}
