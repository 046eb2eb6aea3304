/*
 * Drives CosmeticManager through reflection on its private catalog and catalogAt fields. The first
 * test waits until failed fetches have back-dated catalogAt, checks the five launcher snapshot
 * entries, then makes the retry due and expects a seven-entry catalog from a single index.json
 * request. The second test feeds CatalogItem.parse small JSON items to check which are refused and
 * how scale, offset and file URLs are cleaned.
 */
package com.jalberen.cosmetics.client;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;

import java.lang.reflect.Field;
import java.nio.file.Path;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.web.WebStandIn;

/** J4: while the CDN is down the launcher's snapshot stands (a failed fetch keeps it); then index.json from the CDN. CatalogItem.parse's rules. */
class CatalogTest {
    @Test
    void snapshotWhileDownThenTheCdn(@TempDir Path dir) throws Exception {
        WebRun.launcher(dir);
        CosmeticManager m = CosmeticManager.get();
        try (WebRun game = new WebRun(dir)) {
            // A failed fetch (three tries) sets the next one 20 s ahead, i.e. catalogAt 4 min 40 s in the past.
            WebRun.until(() -> {
                long at = (long) field(m, "catalogAt").get(m);
                // Zero means no fetch has finished; a stamp more than a minute old can only be the
                // back-dated one a failure leaves.
                return at > 0 && at < System.currentTimeMillis() - 60_000;
            }, 20_000);
            // These are the launcher snapshot's ids, so the failed fetch left the catalog
            // untouched.
            assertEquals(Set.of("capes:ember", "wings:feather", "pets:fox", "accessories:halo", "avatars:robot"), catalog(m).keySet());
            WebStandIn web = WebRun.web();
            try {
                field(m, "catalogAt").set(m, 1L); // the 20 s retry, brought forward
                // Seven entries means the CDN index has replaced the five-item snapshot.
                WebRun.until(() -> catalog(m).size() == 7, 10_000);
                // One hit shows that, once the fetch succeeds, no further request is made in that
                // window.
                assertEquals(1, web.hits(WebStandIn.CDN + "/cosmetics/index.json"));
                assertTrue(catalog(m).get("capes:classic").pngCape);
                assertNull(catalog(m).get("wings:dragon").legacyUrl);
            } finally {
                web.stop();
            }
        }
    }

    @Test
    void parseRules() {
        // Each item breaks one rule: an uppercase prefix, a name starting with '-', an unknown
        // type, a missing name, png format for wings, and an array instead of an object.
        for (String bad : new String[] {"{'id':'Capes:x','type':'capes','name':'X'}", "{'id':'capes:-x','type':'capes','name':'X'}",
                "{'id':'capes:x','type':'hats','name':'X'}", "{'id':'capes:x','type':'capes'}", "{'id':'wings:x','type':'wings','name':'X','format':'png'}", "[]"})
            assertNull(parse(bad), bad);
        CatalogItem c = parse("{'id':'capes:c','type':'capes','name':'C','format':'png','file_url':'https://cdn.cosmetics.example.evil/c.png',"
                + "'scale':20,'offset':[1,'2',3]}");
        assertTrue(c.pngCape);
        assertNull(c.legacyUrl); // not on the CDN
        assertEquals(1f, c.scale); // 20 is outside (0.05, 20)
        // The string '2' is not taken as a number, so that slot becomes 0 while 1 and 3 are kept.
        assertArrayEquals(new float[] {1, 0, 3}, c.offset);
        CatalogItem e = parse("{'id':'emotes:wave-2','type':'emotes','name':'Wave','file_url':'https://cdn.cosmetics.example/e.bbmodel','scale':0.5,'offset':[1,2]}");
        assertEquals(CatalogItem.Type.EMOTE, e.type);
        assertEquals("https://cdn.cosmetics.example/e.bbmodel", e.legacyUrl);
        assertEquals(0.5f, e.scale);
        // A two-number offset is dropped whole, leaving zeros; 0.5 lies inside the range and is
        // kept.
        assertArrayEquals(new float[3], e.offset);
    }

    private static CatalogItem parse(String json) {
        // Single quotes keep the test literals readable; swapping them for double quotes makes
        // valid JSON.
        return CatalogItem.parse(JsonParser.parseString(json.replace('\'', '"')));
    }

    static Field field(Object o, String name) throws Exception {
        // getDeclaredField looks only at the object's own class, so the field must be declared
        // there and not in a superclass.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, CatalogItem> catalog(CosmeticManager m) throws Exception {
        return (Map<String, CatalogItem>) field(m, "catalog").get(m);
    }
}
