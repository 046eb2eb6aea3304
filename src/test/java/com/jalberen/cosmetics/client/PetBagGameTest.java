/*
 * Plays the bag on the running game's integrated server: it fills the inventory with give commands
 * and deposits and withdraws through PetBag. Each notice is checked through PetTasksGameTest.says.
 * A second JVM then starts on the same game dir and is fed a script on stdin. Its output is
 * checked to show the bag file from the first run was read back.
 */
package com.jalberen.cosmetics.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Arrays;

import net.minecraft.class_1792;
import net.minecraft.class_310;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.web.WebStandIn;

/** J15 on the integrated server of the running game: the none, full and inventory-full notices; the bag file in the world folder comes back after a restart. */
class PetBagGameTest {
    /**
     * Counts bag slots holding a full 64-item stack whose text ends with the item path.
     */
    static long stacks(String path) {
        return Arrays.stream(PetBag.VIEW).filter(s -> s.method_7947() == 64 && s.toString().endsWith(path)).count();
    }

    @Test
    void noticesAndRestart(@TempDir Path dir) throws Exception {
        WebRun.launcher(dir);
        WebStandIn web = WebRun.web();
        try {
            try (WebRun game = new WebRun(dir)) {
                WebRun.until(() -> PetBrain.hasPet() && PetBrain.petName().equals("Fox"), 15_000); // its model loaded
                class_310 mc = class_310.method_1551();
                // 1152 cobblestone is 18 stacks of 64, exactly the bag's 18 slots, so the diamonds
                // given next cannot fit.
                game.send("olmos olib ber", ":give cobblestone 1152", ":give diamond 2");
                assertEquals("Sumkamda olmos yo'q...", PetTasksGameTest.says("Sumkamda"));
                WebRun.until(() -> mc.field_1724.m_150109_().method_18861(class_1792.byId("diamond")) == 2, 5_000);
                for (int i = 0; i < 19; i++) PetBag.deposit(mc, i); // the bag screen's clicks: 18 stacks of stone, then the diamonds
                assertEquals("Sumkam to'lib qoldi!", PetTasksGameTest.says("Sumkam to'lib"));
                WebRun.until(() -> stacks("cobblestone") == 18, 5_000);
                // The 2304 (36 × 64) given exceeds the free space; one slot holds the diamonds, so
                // the inventory keeps 35 × 64 = 2240.
                game.send(":give cobblestone 2304");
                WebRun.until(() -> mc.field_1724.m_150109_().method_18861(class_1792.byId("cobblestone")) == 2240, 5_000);
                // Taking a stack out of the bag must fail with this notice, since every inventory
                // slot is full.
                PetBag.withdraw(mc, 0);
                assertEquals("Inventaringda joy yo'q-ku!", PetTasksGameTest.says("Inventaringda"));
            }
            // The second start with the same game dir, in its own JVM as stubs/start runs it.
            Process second = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                    "-Djdk.net.hosts.file=" + System.getProperty("jdk.net.hosts.file"), "-Djavax.net.ssl.trustStore=" + System.getProperty("javax.net.ssl.trustStore"),
                    "-Djavax.net.ssl.trustStorePassword=changeit", "-cp", System.getProperty("java.class.path"),
                    "net.minecraft.client.main.Main", "--gameDir", dir.toString()).redirectErrorStream(true).start();
            second.getOutputStream().write(":wait 60\ntosh olib ber\n:wait 20\n:bag\n:quit\n".getBytes(StandardCharsets.UTF_8));
            // Closing stdin ends the script the child reads.
            second.getOutputStream().close();
            // readAllBytes returns only when the child closes its output, so this waits for it to
            // quit.
            String out = new String(second.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(out.contains("] Mana, ol: 64 ta Cobblestone!"), out);
            // The bag printed after the restart still starts with full cobblestone stacks.
            assertTrue(out.contains("[BAG] jalberen_pet_bag_") && out.contains("1: 64 cobblestone, 2: 64 cobblestone"), out);
        } finally {
            web.stop();
        }
    }
}
