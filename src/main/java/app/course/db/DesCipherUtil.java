/*
 * Encrypts bytes to Base64 text, and decrypts such text back to a UTF-8 string, with DES in ECB
 * mode and PKCS5 padding under a fixed key. Each call builds a new Cipher, and any failure,
 * including bad input, is rethrown as IllegalStateException.
 */
package app.course.db;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 *    desc   : DES 加解密（保存登录信息）
 */
public final class DesCipherUtil {

    private static final String KEY = "pprobot8";

    public static String encryptDes(byte[] plain) {
        try {
            return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(plain), Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static String decryptDes(String text) {
        try {
            // Wrong or corrupted text typically fails the padding check or Base64 decoding and
            // ends up as an IllegalStateException.
            byte[] plain = cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(text, Base64.NO_WRAP));
            return new String(plain, StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Cipher cipher(int mode) throws Exception {
        // DESKeySpec uses the first 8 bytes of the key.
        DESKeySpec spec = new DESKeySpec(KEY.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(spec));
        return cipher;
    }
}
