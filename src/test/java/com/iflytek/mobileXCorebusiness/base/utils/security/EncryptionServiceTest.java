/*
 * Checks that EncryptionService.encrypt issues a new key per call, that decrypt restores the
 * plaintext from a matching pair, and that data paired with another call's key is rejected.
 */
package com.iflytek.mobileXCorebusiness.base.utils.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EncryptionServiceTest {

    @Test
    public void roundTripWithAFreshKeyEachTime() {
        EncryptionVO first = EncryptionService.encrypt("{\"method\":\"A0103\"}", null);
        EncryptionVO second = EncryptionService.encrypt("{\"method\":\"A0103\"}", null);
        // Two encryptions of the same text must not share a key.
        assertNotEquals(first.getKey(), second.getKey());
        assertEquals("{\"method\":\"A0103\"}", EncryptionService.decrypt(first, null));
    }

    @Test
    public void aReplyUnderAnotherKeyFailsToDecrypt() {
        EncryptionVO one = EncryptionService.encrypt("reply", null);
        EncryptionVO other = EncryptionService.encrypt("reply", null);
        try {
            // Swapping in the other key must fail with IllegalArgumentException rather than return
            // text.
            EncryptionService.decrypt(new EncryptionVO(other.getKey(), one.getData()), null);
            fail("decrypted under the wrong key");
        } catch (IllegalArgumentException expected) {
        }
    }
}
