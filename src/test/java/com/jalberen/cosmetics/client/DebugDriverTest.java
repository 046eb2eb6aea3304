/*
 * Runs the game twice in the same temporary game dir, each run in a new MixinClassLoader after the
 * debug system property is set, and feeds it a key script from a Reader. The first run checks the
 * world and screenshot files on disk; both runs then read DebugDriver's static reconnects counter
 * by reflection. That read goes through the loader that ran the game, because each loader holds
 * its own copy of the class.
 */
package com.jalberen.cosmetics.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.PipedReader;
import java.io.PipedWriter;
import java.io.Reader;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.main.Main;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.spongepowered.asm.mixin.transformer.MixinClassLoader;

/** J19: debug mode opens cosmetics_flat from the title screen, writes the eight shots and quits; mp-wearer reconnects from the disconnected screen at most five times. */
class DebugDriverTest {
    @Test
    void scriptsRunFromTheTitleScreen(@TempDir Path dir) throws Exception {
        // Never ends: the driver quits the game itself.
        ClassLoader cl = run(dir, "true", new PipedReader(new PipedWriter()));
        // The flat world's level.dat shows that the world was created before the shots were taken.
        assertTrue(Files.isRegularFile(dir.resolve("saves/cosmetics_flat/level.dat")));
        try (var shots = Files.list(dir.resolve("screenshots"))) {
            // The names are sorted because Files.list gives no order, and the list must match
            // exactly, so a ninth or missing shot fails.
            assertEquals(List.of("cosmetics_1_back.png", "cosmetics_2_front.png", "cosmetics_3_side_front.png", "cosmetics_4_side_back.png",
                    "cosmetics_5_walk_back.png", "cosmetics_6_walk_front.png", "cosmetics_7_crouch_front.png", "cosmetics_8_first_person.png"),
                    shots.map(p -> p.getFileName().toString()).sorted().toList());
        }
        // No reconnects happen in this mode.
        assertEquals(0, field(cl, "reconnects"));

        // After the join, six wait-and-kick rounds are more than the cap of five, so the count
        // must stop at five rather than reach six.
        cl = run(dir, "mp-wearer", new StringReader(":join 127.0.0.1:25578\n" + ":wait 30\n:kick\n".repeat(6) + ":wait 30\n:quit\n"));
        assertEquals(5, field(cl, "reconnects"));
        // class_310 is loaded through the run's loader and method_1551 is called reflectively, so
        // the object found is the one that game run used.
        Object mc = Class.forName("net.minecraft.class_310", true, cl).getMethod("method_1551").invoke(null);
        assertEquals("class_419", mc.getClass().getField("field_1755").get(mc).getClass().getSimpleName());
    }

    /** One fast run in a fresh class loader, so DebugDriver reads the mode anew. */
    private static ClassLoader run(Path dir, String mode, Reader keys) throws Exception {
        // The property must be set before the new loader first initialises DebugDriver, since the
        // mode is read anew only in a fresh loader.
        System.setProperty("jalberen.cosmetics.debug", mode);
        // A new loader per run also resets DebugDriver's static fields, so reconnects starts from
        // its initial value each time.
        ClassLoader cl = new MixinClassLoader(Main.class.getClassLoader(), List.of());
        Main.run(cl, new String[] {"--gameDir", dir.toString(), "--loader", "forge", "--quickPlaySingleplayer", "", "--fast"}, keys);
        return cl;
    }

    private static Object field(ClassLoader cl, String name) throws Exception {
        // initialize=true with the run's loader reaches that run's static state, not a class
        // loaded by the test's own loader.
        Field f = Class.forName("com.jalberen.cosmetics.client.DebugDriver", true, cl).getDeclaredField(name);
        f.setAccessible(true);
        // The receiver is null because the field is static.
        return f.get(null);
    }
}
