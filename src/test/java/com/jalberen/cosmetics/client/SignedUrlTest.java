package com.jalberen.cosmetics.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

import standin.web.WebStandIn;

/** The signed-url check: the mod takes only signed https urls on the R2 host; the shop signs granted items only; storage serves valid, unexpired signatures only. */
class SignedUrlTest {
    @Test
    void onlySignedStorageUrls() throws Exception {
        Method signed = CosmeticManager.class.getDeclaredMethod("isSignedR2Url", String.class);
        signed.setAccessible(true);
        assertEquals(true, signed.invoke(null, "https://b.r2.cloudflarestorage.com/k?X-Amz-Signature=ab"));
        for (String bad : new String[] {"http://b.r2.cloudflarestorage.com/k?X-Amz-Signature=ab", "https://b.r2.cloudflarestorage.com.evil/k?X-Amz-Signature=ab",
                "https://b.r2.cloudflarestorage.com/k", "https://b.r2.cloudflarestorage.com/k?sig=ab", "not a url"})
            assertEquals(false, signed.invoke(null, bad), bad);

        WebStandIn web = WebRun.web();
        try {
            assertStatus(401, () -> sign("nope"));
            assertEquals("not purchased", sign(WebRun.TOKEN).get("error").getAsString());
            web.grant(WebRun.TOKEN, "wings:dragon");
            String url = sign(WebRun.TOKEN).get("url").getAsString();
            assertEquals(true, signed.invoke(null, url));
            assertTrue(new String(Http.get(url, null, 1 << 16), StandardCharsets.UTF_8).contains("\"dragon\""));
            assertStatus(403, () -> Http.get(url.substring(0, url.length() - 1) + (url.endsWith("0") ? "1" : "0"), null, 1 << 16));
            long now = System.currentTimeMillis() / 1000;
            assertStatus(403, () -> Http.get(web.signedUrl("wings/dragon.bbmodel", now - 600, 300), null, 1 << 16));
        } finally {
            web.stop();
        }
    }

    private static JsonObject sign(String token) throws Exception {
        byte[] res = Http.post("https://shop-portal.example/api/cosmetics/url", Map.of("X-JalbeRen-Game-Token", token),
                "{\"ids\":[\"wings:dragon\"]}".getBytes(StandardCharsets.UTF_8), 4096);
        return JsonParser.parseString(new String(res, StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonObject("items").getAsJsonObject("wings:dragon");
    }

    private static void assertStatus(int status, Executable call) {
        assertEquals(status, assertThrows(Http.StatusException.class, call).status);
    }
}
