package com.jalberen.cosmetics.client;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.web.WebStandIn;

/** J8 in the running game: the ready avatar hides the twelve vanilla parts from Pre to Post only; the halo (centred above 24 px) tilts with Alex's head. */
class AvatarGameTest {
    /**
     * Groups 1 and 2 are the minimum and maximum y of the 24-vertex halo.
     */
    private static final Pattern HALO = Pattern.compile("AccessoryLayer entity_cutout_no_cull\\[\\S+\\]: 24 vertices, bounds \\(\\S+, (\\S+), \\S+\\) \\.\\. \\(\\S+, (\\S+), \\S+\\)");

    @Test
    void avatarHidesTheBodyAndTheHaloFollowsTheHead(@TempDir Path dir) throws Exception {
        WebRun.launcher(dir);
        ByteArrayOutputStream out = WebRun.captureOut();
        WebStandIn web = WebRun.web();
        try (WebRun game = new WebRun(dir, ":press F5", ":player add Alex", ":wait 30", ":announce Alex accessory=accessories:halo")) {
            // Waits for a frame in which the own player draws 144 vertices and Alex's halo is
            // present.
            String f = game.frame(out, s -> block(s, "Player").contains(": 144 vertices") && height(block(s, "Alex")) >= 0);
            String self = block(f, "Player");
            assertTrue(self.contains("hidden during the render: all 12") && self.contains("parts: nothing") && self.contains("after Post, parts hidden: none"), f);
            String alex = block(f, "Alex");
            assertTrue(alex.contains("hidden during the render: none") && alex.contains("parts entity_cutout_no_cull[minecraft:"), f);
            float level = height(alex);
            game.send(":move Alex 0 0 0 0 60");
            float bowed = height(block(game.frame(out, s -> block(s, "Alex").contains("pitch 60") && height(block(s, "Alex")) >= 0), "Alex"));
            // A flat ring starts almost 0 high. Pitched 60°, it must stand more than four times
            // taller.
            assertTrue(level < 0.1F && bowed > 4 * level, level + " -> " + bowed); // the flat ring stands up with the head
        } finally {
            // Runs even when an assertion fails, so later tests get the real stdout and a stopped
            // web server.
            System.setOut(WebRun.STDOUT);
            web.stop();
        }
    }

    /** One player's lines of a printed frame. */
    private static String block(String frame, String name) {
        int i = frame.indexOf("[FRAME] " + name + " ");
        if (i < 0) return "";
        // The block runs to the end of the "after Post" line. With no such line, it is empty.
        int j = frame.indexOf("after Post", i), k = j < 0 ? -1 : frame.indexOf('\n', j);
        return k < 0 ? "" : frame.substring(i, k);
    }

    /** Height of the halo's bounds in a player's block; -1 if none. */
    private static float height(String block) {
        Matcher m = HALO.matcher(block);
        // -1 means no halo, which the frame waits rule out with >= 0.
        return m.find() ? Float.parseFloat(m.group(2)) - Float.parseFloat(m.group(1)) : -1;
    }
}
