/*
 * Runs the game itself on a background thread, feeds it typed lines through a pipe and checks slot
 * sync in both directions. The own slots come from a launcher config written here. For incoming
 * sync, the test adds a second player, announces that player's wings, waits on ClientCosmeticCache
 * and then checks worn() on the player entity. Outgoing sync is read from the printed packet log,
 * so System.out is captured before the game starts and restored at the end.
 */
package com.jalberen.cosmetics.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalberen.cosmetics.network.ClientCosmeticCache;

import java.io.ByteArrayOutputStream;
import java.io.PipedReader;
import java.io.PipedWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import net.minecraft.class_310;
import net.minecraft.client.main.Main;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** J9 in the running game: own slots (launcher config) reach a tracking player; another player's announcement reaches the cache and worn(). */
class SlotSyncGameTest {
    @Test
    void slotsTravelThroughTheChannelBothWays(@TempDir Path dir) throws Exception {
        // Only the cape slot is set for the own player, so the printed packet must show exactly
        // that map.
        Files.writeString(dir.resolve("jalberen_cosmetics.json"), "{\"self\":{\"nick\":\"Tester\",\"slots\":{\"cape\":\"capes:star\"}}}");
        Files.writeString(dir.resolve("jalberen_catalog.json"), "{\"items\":[{\"id\":\"wings:fox\",\"name\":\"Fox\",\"type\":\"wings\"}]}");
        String[] args = {"--gameDir", dir.toString(), "--username", "Tester", "--loader", "forge"};
        // Offline players get a UUID made from this name form, which lets the test match the
        // packet's playerId and find the added player.
        UUID tester = UUID.nameUUIDFromBytes("OfflinePlayer:Tester".getBytes(StandardCharsets.UTF_8));
        UUID alex = UUID.nameUUIDFromBytes("OfflinePlayer:Alex".getBytes(StandardCharsets.UTF_8));
        ByteArrayOutputStream out = WebRun.captureOut();
        PipedWriter keys = new PipedWriter();
        PipedReader reader = new PipedReader(keys);
        // Main.run blocks until :quit, so it runs on its own thread while this thread writes keys
        // and polls.
        Future<Object> run = Executors.newSingleThreadExecutor().submit(() -> Main.run(Main.class.getClassLoader(), args, reader));
        try {
            // Alex is in view before the first announcement (tick 20), so it reaches him by the fan-out.
            keys.write(":player add Alex\n:wait 30\n:announce Alex wings=wings:fox\n");
            keys.flush();
            // Polls up to 200 times at 50 ms, about ten seconds; if no entry arrives, the
            // assertEquals below fails on null.
            for (int i = 0; i < 200 && ClientCosmeticCache.get(alex) == null; i++) Thread.sleep(50);
            assertEquals(Map.of("wings", "wings:fox"), ClientCosmeticCache.get(alex));
            var seen = class_310.method_1551().field_1687.method_18456().stream().filter(p -> p.method_5667().equals(alex)).findFirst().orElseThrow();
            assertEquals("wings:fox", CosmeticManager.get().worn(seen).wings.id);
            String text = out.toString(StandardCharsets.UTF_8);
            assertTrue(text.contains("[NET Alex] CosmeticSyncPacket playerId=" + tester + " (Tester) slots={cape=capes:star}"), text);
            keys.write(":quit\n");
            keys.close();
            // Waits for the game to end after :quit; a run longer than 20 seconds throws a
            // TimeoutException.
            run.get(20, TimeUnit.SECONDS);
        } finally {
            System.setOut(WebRun.STDOUT);
        }
    }
}
