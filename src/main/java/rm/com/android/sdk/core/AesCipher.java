/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding, using a fixed key and IV
 * decoded from hex, and carries ciphertext as single-line Base64. The static enabled switch turns
 * both methods into pass-throughs that return their input unchanged.
 */
package rm.com.android.sdk.core;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {
    public static String version = "1";
    public static Boolean enabled = true;
    private int minCipherLength = 24;

    /**
     * Turns each pair of hex characters into one byte, high digit first; for example "7f" gives 7
     * << 4 plus 15, which is 127. The input must have an even length.
     */
    public static byte[] hexToBytes(String s) {
        int len = s.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4) + Character.digit(s.charAt(i + 1), 16));
        }
        return data;
    }

    public String encrypt(String strToEncrypt) {
        String result = strToEncrypt;
        if (enabled) {
            // Empty input is returned as is rather than encrypted.
            if (strToEncrypt.length() > 0) {
                byte[] key = hexToBytes("AES_KEY_HEX_PLACEHOLDER");
                byte[] ivbyte = hexToBytes("544e35666263413465784e7948415051");
                SecretKeySpec skeySpec = new SecretKeySpec(key, "AES/CBC/PKCS5Padding");
                byte[] outBuffer = null;
                try {
                    Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                    cipher.init(Cipher.ENCRYPT_MODE, skeySpec, new IvParameterSpec(ivbyte));
                    outBuffer = cipher.doFinal(strToEncrypt.getBytes());
                } catch (Exception e) {
                    e.printStackTrace();
                    new ErrorReport.Builder(e).setLocation("encrypt").build().report();
                }
                result = Base64.encodeToString(outBuffer, Base64.NO_WRAP);
            }
        }
        return result;
    }

    public String decrypt(String strToDecrypt) {
        String result = strToDecrypt;
        if (enabled) {
            // 24 characters is the Base64 length of 16 bytes, one AES block and so the shortest
            // possible ciphertext; shorter strings are returned unchanged as if they were plain
            // text.
            if (strToDecrypt.length() >= minCipherLength) {
                byte[] key = hexToBytes("AES_KEY_HEX_PLACEHOLDER");
                byte[] ivbyte = hexToBytes("544e35666263413465784e7948415051");
                SecretKeySpec skeySpec = new SecretKeySpec(key, "AES/CBC/PKCS5Padding");
                byte[] outBuffer = null;

                try {
                    Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                    cipher.init(Cipher.DECRYPT_MODE, skeySpec, new IvParameterSpec(ivbyte));
                    outBuffer = cipher.doFinal(Base64.decode(strToDecrypt, Base64.NO_WRAP));
                } catch (Exception e) {
                    e.printStackTrace();
                    new ErrorReport.Builder(e).setLocation("decrypt").build().report();
                    // Failure returns null, unlike short or disabled input, which comes back
                    // unchanged.
                    return null;
                }
                // Uses the platform default charset, matching getBytes in encrypt.
                result = new String(outBuffer);
            }
        }
        return result;
    }
}
