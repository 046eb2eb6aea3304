/*
 * Calls CosmeticManager's private isSignedR2Url by reflection: it must accept an https url on the
 * storage host with an X-Amz-Signature query, and reject plain http, a longer host with the same
 * prefix, a missing or differently named signature, and text that is not a url.
 */
package com.jalberen.cosmetics.client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Method;

import org.junit.jupiter.api.Test;

/** The signed-url check: the mod takes only signed https urls on the R2 host. */
class SignedUrlTest {
    @Test
    void onlySignedStorageUrls() throws Exception {
        Method signed = CosmeticManager.class.getDeclaredMethod("isSignedR2Url", String.class);
        signed.setAccessible(true);
        assertEquals(true, signed.invoke(null, "https://b.r2.cloudflarestorage.com/k?X-Amz-Signature=ab"));
        for (String bad : new String[] {"http://b.r2.cloudflarestorage.com/k?X-Amz-Signature=ab", "https://b.r2.cloudflarestorage.com.evil/k?X-Amz-Signature=ab",
                "https://b.r2.cloudflarestorage.com/k", "https://b.r2.cloudflarestorage.com/k?sig=ab", "not a url"})
            assertEquals(false, signed.invoke(null, bad), bad);
    }
}
