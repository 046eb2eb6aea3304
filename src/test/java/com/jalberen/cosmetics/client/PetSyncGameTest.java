package com.jalberen.cosmetics.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalberen.cosmetics.util.J8;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.web.WebStandIn;

/** J18: on a joined server PetSync talks to the relay (launcher's port and token, server key); another player's event reaches his pet only with his uuid and nick. */
class PetSyncGameTest {
    static final String BRIDGE = "http://127.0.0.1:47821/pet/", TOKEN = "3f9a0c7e51b2d846";

    @Test
    void remoteEventsReachThePetOfAPresentPlayer(@TempDir Path dir) throws Exception {
        WebRun.launcher(dir);
        UUID alex = UUID.nameUUIDFromBytes("OfflinePlayer:Alex".getBytes(StandardCharsets.UTF_8));
        WebStandIn web = WebRun.web();
        try (WebRun game = new WebRun(dir, ":join 192.0.2.10", ":player add Alex", ":announce Alex pet=pets:fox")) {
            Field f = PetRenderer.class.getDeclaredField("STATES"), joined = PetSync.class.getDeclaredField("joinedAt");
            f.setAccessible(true);
            joined.setAccessible(true);
            PetRenderer.State st = WebRun.until(() -> (PetRenderer.State) ((Map<?, ?>) f.get(null)).get(alex), 10_000);
            joined.setLong(null, System.currentTimeMillis() - 10_000); // past the 8 s grace after login
            // Our own state goes out under the server's remote address as the key.
            WebRun.until(() -> get("in?since=0").contains("\"server\":\"192.0.2.10:25565\",\"uuid\":\"a01e3843-e521-3998-958a-f459800e4d11\",\"nick\":\"Player\""), 10_000);
            // Alex's uuid under another nick is dropped; had it been taken, the 3 s gate would drop Alex's own event.
            Http.request("POST", BRIDGE + "out", J8.mapOf("X-Pet-Token", TOKEN),
                    ("{\"server\":\"192.0.2.10:25565\",\"uuid\":\"" + alex + "\",\"nick\":\"Mallory\",\"order\":\"SLEEP\"}").getBytes(StandardCharsets.UTF_8), 4096, 1500, 2000);
            game.send(":bridge Alex speech=Salom\u0007 \u00a7cdo'stim! emotion=DANCE order=STAY");
            WebRun.until(() -> st.remoteOrder == PetBrain.Order.STAY, 10_000);
            assertEquals("Salom cdo'stim!", st.speechLines[0].text());
            assertTrue(st.danceTicks > 0);
            // A sleep order that ends as the owner walks off is sent as such.
            Field out = PetSync.class.getDeclaredField("outOrder");
            out.setAccessible(true);
            game.send("@pet uxla");
            WebRun.until(() -> "SLEEP".equals(out.get(null)), 10_000);
            game.send(":walk 16 0");
            WebRun.until(() -> "FREE".equals(out.get(null)), 10_000);
        } finally {
            web.stop();
        }
    }

    private static String get(String path) throws Exception {
        return new String(Http.request("GET", BRIDGE + path, J8.mapOf("X-Pet-Token", TOKEN), null, 65536, 1500, 2000), StandardCharsets.UTF_8);
    }
}
