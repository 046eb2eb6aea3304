/*
 * Drives one running game through WebRun and checks the pet's behaviour in the world by reading
 * the per-player pet states that PetRenderer keeps in its private STATES map. pet reaches that map
 * by reflection, keyed by the player's UUID, and away measures how far the pet is from its owner;
 * both are polled with WebRun.until while typed commands move the player. Every step runs on the
 * same game and pet, so each one starts from the state the one before left.
 */
package com.jalberen.cosmetics.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Path;
import java.util.Map;

import net.minecraft.class_742;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.web.WebStandIn;

/** J12 in the game: the brain follows, stays, sleeps, floats and snaps back when left far; the pet and its bubble are drawn after entities; Alex's pet follows Alex. */
class PetWorldGameTest {
    /**
     * If the owner is not in the level yet, WebRun.player returns null and this call throws;
     * inside WebRun.until that counts as not yet.
     */
    static PetRenderer.State pet(String owner) throws Exception {
        Field f = PetRenderer.class.getDeclaredField("STATES");
        f.setAccessible(true);
        return (PetRenderer.State) ((Map<?, ?>) f.get(null)).get(WebRun.player(owner).method_5667());
    }

    /**
     * Only x and z count, so a pet above or below its owner is measured by ground distance: a pet
     * at (3, 4) from a player at (0, 0) gives 5.
     */
    static double away(String owner) throws Exception {
        PetRenderer.State s = pet(owner);
        class_742 p = WebRun.player(owner);
        return Math.hypot(s.x - p.method_23317(), s.z - p.method_23321());
    }

    @Test
    void followStaySleepFloatSnapDrawAndRemote(@TempDir Path dir) throws Exception {
        WebRun.launcher(dir);
        WebStandIn web = WebRun.web();
        ByteArrayOutputStream out = WebRun.captureOut();
        try (WebRun game = new WebRun(dir)) {
            WebRun.until(() -> PetBrain.hasPet() && PetBrain.petName().equals("Fox"), 15_000); // its model loaded
            game.send("kel", ":wait 20", ":look pet");
            // Keeps asking for frames until one draws both the pet model on a dynamic texture and
            // the smooth text of its bubble, so the bubble's background is checked in that same
            // frame.
            String frame = game.frame(out, s -> s.contains("entity_cutout_no_cull[jalberen_cosmetics:dyn/") && s.contains("text[jalberen_cosmetics:smooth"));
            assertTrue(frame.contains("text_background"), "the speech bubble: " + frame);
            game.send(":walk 10 0");
            // The player must pass x 10 and the pet must be within 4 blocks of them, which shows
            // it walked after its owner.
            WebRun.until(() -> WebRun.player("Player").method_23317() > 10 && away("Player") < 4, 10_000);
            assertEquals(PetBrain.Order.FOLLOW, PetBrain.order());
            game.send("o'tir", ":wait 5", ":walk -14 0");
            WebRun.until(() -> WebRun.player("Player").method_23317() < -3.4, 10_000);
            // Staying is shown by the pet being left more than 10 blocks behind while in SIT mode
            // with proc 1.
            assertTrue(away("Player") > 10 && pet("Player").mode == PetBrain.Mode.SIT && pet("Player").proc == 1, "stays, sitting: " + away("Player") + " " + pet("Player").mode);
            game.send(":move 60 0 0"); // past the 48-block leash of a staying pet
            WebRun.until(() -> away("Player") < 4 && PetBrain.order() == PetBrain.Order.FREE, 5_000); // snapped back, the stay order ends
            game.send("uxla");
            WebRun.until(() -> pet("Player").mode == PetBrain.Mode.SLEEP && pet("Player").proc == 2, 5_000);
            game.send(":wear elytra", ":pose glide", ":walk -6 0");
            // With an elytra worn and a glide pose, the pet enters FLOAT mode.
            WebRun.until(() -> pet("Player").mode == PetBrain.Mode.FLOAT, 5_000);

            game.send(":player add Alex", ":announce Alex pet=pets:fox", ":wait 20", ":walk Alex 0 12");
            // The added player gets a pet only after the announcement; the wait ends once that
            // player is past z 12, the pet is within 5 blocks and an animation is chosen.
            WebRun.until(() -> pet("Alex") != null && WebRun.player("Alex").method_23321() > 12 && away("Alex") < 5 && pet("Alex").animName != null, 15_000);
        } finally {
            // Puts back the console stream that captureOut replaced, even when a step failed.
            System.setOut(WebRun.STDOUT);
            web.stop();
        }
    }
}
