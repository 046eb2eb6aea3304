package com.jalberen.cosmetics.client;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.web.WebStandIn;

/** J7 in the running game (third person): the worn wings and the APNG cape drawn on their own textures, the cape frame by the clock; no cape under an elytra. */
class WingsCapeGameTest {
    /**
     * Group 1 is the texture's number; the wings draw 48 vertices.
     */
    private static final Pattern WINGS = Pattern.compile("WingsLayer entity_cutout_no_cull\\[jalberen_cosmetics:dyn/(\\d+)/0\\]: 48 vertices");
    /**
     * Group 2 is the cape frame digit; the cape draws 24 vertices.
     */
    private static final Pattern CAPE = Pattern.compile("WingsLayer entity_solid\\[jalberen_cosmetics:dyn/(\\d+)/cape(\\d)\\]: 24 vertices");

    @Test
    void wingsAndCapeOnTheirTextures(@TempDir Path dir) throws Exception {
        WebRun.launcher(dir);
        ByteArrayOutputStream out = WebRun.captureOut();
        WebStandIn web = WebRun.web();
        // F5 switches to a third-person view so the player's own layers are drawn.
        try (WebRun game = new WebRun(dir, ":press F5")) {
            Set<String> capeFrames = new HashSet<>();
            String f = game.frame(out, s -> {
                Matcher c = CAPE.matcher(s);
                // The set lives outside the check, so the frame digits seen across polls add up.
                if (c.find()) capeFrames.add(c.group(2));
                // find(0) searches from the start again, because the find above already moved past
                // the match.
                return WINGS.matcher(s).find() && c.find(0) && capeFrames.size() == 2; // both frames of the 800 ms clock seen
            });
            Matcher w = WINGS.matcher(f), c = CAPE.matcher(f);
            w.find();
            c.find();
            // Different numbers mean the wings and cape use separate textures.
            assertNotEquals(w.group(1), c.group(1), f); // two models, two textures
            game.send(":wear elytra");
            f = game.frame(out, s -> s.contains("chest elytra"));
            assertTrue(WINGS.matcher(f).find(), f);
            // No entity_solid draw means no cape under the elytra, while the wings are still
            // drawn.
            assertFalse(f.contains("entity_solid"), f);
        } finally {
            System.setOut(WebRun.STDOUT);
            web.stop();
        }
    }
}
