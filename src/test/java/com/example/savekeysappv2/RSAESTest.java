/*
 * Checks that ciphertext from one RSAES instance decrypts in another on the same context, and that
 * input which is not ciphertext throws.
 */
package com.example.savekeysappv2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules that the encrypted memory of the user rests on. */
@RunWith(RobolectricTestRunner.class)
public class RSAESTest {

    @Test
    public void newInstanceDecryptsWhatAnotherEncryptedAndEmptyOrNullTextThrows() {
        Context context = RuntimeEnvironment.getApplication();
        String cipherText = new RSAES(context).encrypt("ada@example.com");
        // The second instance has no key of its own; it loads the pair the first one stored.
        assertEquals("ada@example.com", new RSAES(context).decrypt(cipherText));
        // IllegalStateException is a RuntimeException, so the wrapped crypto failure satisfies
        // these checks.
        assertThrows(RuntimeException.class, () -> new RSAES(context).decrypt(""));
        assertThrows(RuntimeException.class, () -> new RSAES(context).decrypt("null"));
    }

}
