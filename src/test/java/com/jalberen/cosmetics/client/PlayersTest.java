package com.jalberen.cosmetics.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.class_310;
import net.minecraft.class_742;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.web.WebStandIn;

/** J5: the level's nicks looked up in the database (public_profiles, then player_cosmetics); a row newer than writtenAt wins for self; no repeat within the TTLs. */
class PlayersTest {
    @Test
    void slotsComeFromTheDatabase(@TempDir Path dir) throws Exception {
        // Returns the config path so its writtenAt can be moved back before the game reads it.
        Path cfg = WebRun.launcher(dir);
        // The launcher wrote before the server row of Player (2024-05-20) was updated.
        Files.writeString(cfg, Files.readString(cfg).replace("1717243200000", "1700000000000"));
        WebStandIn web = WebRun.web();
        try (WebRun game = new WebRun(dir, ":player add Alex")) {
            CosmeticManager m = CosmeticManager.get();
            // Waits until Alex is in the level; until() keeps polling while player() returns null.
            class_742 alex = WebRun.until(() -> WebRun.player("Alex"), 10_000);
            // Alex is found by minecraft_nick (his username is alex_w).
            CosmeticManager.Worn worn = WebRun.until(() -> m.worn(alex).wings != null ? m.worn(alex) : null, 10_000);
            assertEquals("capes:classic", worn.cape.id);
            assertEquals("wings:dragon", worn.wings.id);
            // The own cape only becomes capes:classic once the newer server row has replaced the
            // launcher's slots.
            CosmeticManager.Worn self = WebRun.until(() -> {
                CosmeticManager.Worn w = m.worn(class_310.method_1551().field_1724);
                return w.cape.id.equals("capes:classic") ? w : null;
            }, 10_000);
            assertNull(self.pet); // the row's slots, not the launcher's
            // Counts requests before the pause. An equal count after it means every refresh in
            // between was served from cache.
            int asked = web.hits(WebStandIn.DB + "/rest/v1/public_profiles");
            Thread.sleep(3000); // three more refresh cycles, all within the 75 s and 5 min TTLs
            assertEquals(asked, web.hits(WebStandIn.DB + "/rest/v1/public_profiles"));
        } finally {
            web.stop();
        }
    }
}
