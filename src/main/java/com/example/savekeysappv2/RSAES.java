/*
 * Encrypts a string to Base64 text and back with an RSA key pair that is generated on the first
 * encrypt or decrypt and saved as Base64 in a private preferences file named "RSAES". Both public
 * methods build a fresh cipher on each call and fetch their half of the pair through storedKey, so
 * every instance on one context shares the same keys. Checked crypto errors are rethrown
 * unchecked.
 */
package com.example.savekeysappv2;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA encryption of short texts, the cipher bytes as Base64 text. The key pair is made once and
 * kept in the app's private storage, so a new instance decrypts what an earlier launch wrote.
 * Failures, such as decrypting "" or "null", throw IllegalStateException.
 */
public class RSAES {

    /**
     * PKCS#1 v1.5 padding takes 11 bytes of each block, so with the 2048-bit key a plaintext may
     * be at most 256 - 11 = 245 UTF-8 bytes; longer input fails in doFinal.
     */
    private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";
    private final SharedPreferences keyStore;

    public RSAES(Context context) {
        this.keyStore = context.getSharedPreferences("RSAES", Context.MODE_PRIVATE);
    }

    public String encrypt(String plainText) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE,
                    KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(storedKey("public"))));
            byte[] cipherBytes = cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8));
            // NO_WRAP keeps the text on one line, and decrypt must decode with the same flag; a
            // 256-byte block always gives 344 Base64 characters.
            return Base64.encodeToString(cipherBytes, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public String decrypt(String cipherText) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE,
                    KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(storedKey("private"))));
            // Input that is not ciphertext from this key, such as "" or "null", fails to decrypt
            // and surfaces as an unchecked exception.
            byte[] plainBytes = cipher.doFinal(Base64.decode(cipherText, Base64.NO_WRAP));
            return new String(plainBytes, StandardCharsets.UTF_8);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Returns the stored "public" or "private" key, making and storing the pair on first use. */
    private byte[] storedKey(String name) throws GeneralSecurityException {
        // Only the requested name is checked, but both halves are written in one edit below, so
        // the entries appear together.
        if (!keyStore.contains(name)) {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            // A 2048-bit modulus makes every ciphertext 256 bytes long.
            generator.initialize(2048);
            KeyPair pair = generator.generateKeyPair();
            // commit writes synchronously, so the pair is stored before any ciphertext made with
            // it is returned.
            keyStore.edit()
                    .putString("public", Base64.encodeToString(pair.getPublic().getEncoded(), Base64.NO_WRAP))
                    .putString("private", Base64.encodeToString(pair.getPrivate().getEncoded(), Base64.NO_WRAP))
                    .commit();
        }
        return Base64.decode(keyStore.getString(name, ""), Base64.NO_WRAP);
    }

}
