package com.jalberen.cosmetics.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;

import java.lang.reflect.Field;
import java.nio.file.Path;
import java.util.Map;

import net.minecraft.class_1060;
import net.minecraft.class_310;
import net.minecraft.class_746;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.web.WebStandIn;

/** J6: the local player's models from the CDN (prefetch), a granted item's from a signed storage url; .bbmodel parsed, the APNG cape in frames, textures registered. */
class ModelLoadingTest {
    @Test
    void modelsLoadAndRegisterTextures(@TempDir Path dir) throws Exception {
        WebRun.launcher(dir);
        WebStandIn web = WebRun.web();
        // The grant is made before the game starts, so the item is owned when its model is asked
        // for.
        web.grant(WebRun.TOKEN, "wings:dragon");
        try (WebRun game = new WebRun(dir)) {
            CosmeticManager m = CosmeticManager.get();
            // until polls the supplier and returns its first non-null value, failing after the
            // given milliseconds.
            class_746 self = WebRun.until(() -> class_310.method_1551().field_1724, 10_000);
            CosmeticManager.Worn w = WebRun.until(() -> m.worn(self).avatar != null ? m.worn(self) : null, 10_000);
            // Each worn slot's model is waited for, since the loads finish independently.
            for (CatalogItem it : new CatalogItem[] {w.cape, w.wings, w.pet, w.accessory, w.avatar}) WebRun.until(() -> m.model(it), 10_000);
            ModelHandle wings = m.model(w.wings);
            assertEquals(12, wings.model.quadCount);
            assertTrue(wings.model.animations.containsKey("idle"));
            assertTrue(m.hasReadyAvatar(self));
            class_1060 textures = class_310.method_1551().method_1531();
            assertNotNull(textures.m_118506_(wings.texture(0)));
            String frame = m.model(w.cape).capeTexture().method_12832();
            assertTrue(frame.matches("dyn/\\d+/cape[01]"), frame); // a frame of the APNG, not the still cape
            // Zero storage hits so far shows the worn models came from the prefetch, not from
            // storage.
            assertEquals(0, web.hits(WebStandIn.STORAGE + "/cosmetics/wings/dragon.bbmodel"));

            CatalogItem dragon = CatalogItem.parse(JsonParser.parseString("{\"id\":\"wings:dragon\",\"type\":\"wings\",\"name\":\"Dragon Wings\"}"));
            ModelHandle d = WebRun.until(() -> m.model(dragon), 10_000);
            // Exactly one hit shows the granted model was fetched once from storage.
            assertEquals(1, web.hits(WebStandIn.STORAGE + "/cosmetics/wings/dragon.bbmodel"));
            assertNotNull(textures.m_118506_(d.texture(0)));

            // 40 more distinct items: loads start for at most MAX_MODELS (32) entries in all.
            for (int i = 0; i < 40; i++) m.model(CatalogItem.parse(JsonParser.parseString("{\"id\":\"wings:w" + i + "\",\"type\":\"wings\",\"name\":\"W\"}")));
            // An entry counts as started if it is loading, has a handle, or failed (failedAt above
            // zero); 6 earlier items plus 40 new ones still give 32.
            int started = 0;
            for (Object e : ((Map<?, ?>) get(m, "models")).values())
                if ((boolean) get(e, "loading") || get(e, "handle") != null || (long) get(e, "failedAt") > 0) started++;
            assertEquals(32, started);
        } finally {
            web.stop();
        }
    }

    /**
     * getDeclaredField looks only at the object's own class, not its superclasses.
     */
    static Object get(Object o, String field) throws ReflectiveOperationException {
        Field f = o.getClass().getDeclaredField(field);
        f.setAccessible(true);
        return f.get(o);
    }
}
