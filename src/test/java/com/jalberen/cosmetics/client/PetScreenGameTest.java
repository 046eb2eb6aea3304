package com.jalberen.cosmetics.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalberen.cosmetics.compat.Mc;

import java.nio.file.Path;

import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_310;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.web.WebStandIn;

/** J16 in the game: G opens PetScreen; a click in the field, typing and Enter send to the pet; an inventory click moves the stack into the bag. */
class PetScreenGameTest {
    @Test
    void screenSendsAndMovesItems(@TempDir Path dir) throws Exception {
        WebRun.launcher(dir);
        WebStandIn web = WebRun.web();
        try (WebRun game = new WebRun(dir)) {
            WebRun.until(() -> PetBrain.hasPet() && PetBrain.petName().equals("Fox"), 15_000); // its model loaded
            class_310 mc = class_310.method_1551();
            // The server side's inventory, where the bag job reads the stacks.
            class_1661 inv = Mc.inventory(mc.method_1576().method_3760().method_14602(mc.field_1724.method_5667()));
            mc.execute(() -> { // three diamonds in hotbar slot 0, a water bucket in slot 1 (server)
                inv.method_5447(0, new class_1799(class_1802.field_8477, 3));
                inv.method_5447(1, new class_1799(class_1802.field_8705, 1));
            });
            // 1280x720: GUI scale 3, the screen's view scale 2/3 (GUI = view * 2/3); the column starts at view x 360.
            // 263 is view x 394, in the gap after hotbar slot 1: it moves nothing; 245 is in slot 0.
            game.send(":window 1280 720", ":press G", ":click 260 72", ":type salom", ":press ENTER", ":click 263 222", ":click 245 222");
            // Each wait checks one step of the sent script, in order.
            WebRun.until(() -> mc.field_1755 instanceof PetScreen, 10_000);
            WebRun.until(() -> PetBrain.chatLog().stream().anyMatch(l -> !l.pet && l.text.equals("salom")), 10_000);
            // The click at 245 moves the three diamonds into bag slot 0.
            assertEquals("3 diamond", WebRun.until(() -> PetBag.VIEW[0].method_7960() ? null : PetBag.VIEW[0].toString(), 10_000));
            assertTrue(inv.method_5438(0).method_7960());
            // The click at 263 moved nothing, so the bucket stays.
            assertEquals("1 water_bucket", inv.method_5438(1).toString());
        } finally {
            web.stop();
        }
    }
}
