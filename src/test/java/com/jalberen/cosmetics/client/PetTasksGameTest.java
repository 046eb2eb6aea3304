package com.jalberen.cosmetics.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;

import net.minecraft.class_1792;
import net.minecraft.class_2338;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_638;
import net.minecraft.class_746;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import standin.web.WebStandIn;

/** J14 in the game: "terib kel" fetches the items lying near the player into the bag, "olmos qidir" finds the ore, "non olib ber" drops the bread from the bag to the player. */
@TestMethodOrder(MethodOrderer.MethodName.class) // the scout check without the game runs after it
class PetTasksGameTest {
    /** The first line the pet says to chat that starts with the prefix, once it is there. */
    static String says(String prefix) throws InterruptedException {
        // Polls for up to 20 s. The reply text starts after the six characters of "[Fox] ", which
        // is why substring(6) is used.
        return WebRun.until(() -> {
            // The copy is what gets iterated, so the game thread can add chat lines while this
            // loop reads them.
            for (var c : new ArrayList<>(class_310.method_1551().f_91065_.m_93076_().lines))
                if (c.getString().startsWith("[Fox] " + prefix)) return c.getString().substring(6);
            return null;
        }, 20_000);
    }

    /**
     * Empty slots are left out and the rest sorted, so the result does not depend on which slot an
     * item landed in, e.g. "[2 bread, 3 oak_log]".
     */
    static String bag() {
        return Arrays.stream(PetBag.VIEW).filter(s -> !s.method_7960()).map(Object::toString).sorted().toList().toString();
    }

    @Test
    void fetchScoutAndGive(@TempDir Path dir) throws Exception {
        WebRun.launcher(dir);
        WebStandIn web = WebRun.web();
        try (WebRun game = new WebRun(dir)) {
            WebRun.until(() -> PetBrain.hasPet() && PetBrain.petName().equals("Fox"), 15_000); // its model loaded
            // The first number is the count and the next two the spot. The stick at (2, 0) is 2
            // blocks off, under 2.5. The logs at (4, 2) are about 4.5 off and the bread at (-3, 4)
            // is 5 off, so only 2 items are fetched.
            game.send(":drop oak_log 3 4 2", ":drop bread 2 -3 4", ":drop stick 1 2 0", ":wait 5", "terib kel");
            assertEquals("Tayyor! 2 ta narsani sumkamga soldim.", says("Tayyor!"), "the stick within 2.5 blocks of the player is left");
            assertEquals("[2 bread, 3 oak_log]", bag());

            game.send(":place diamond_ore 5 -2 3", ":place stone -6 -1 0", "olmos qidir");
            // The reply carries world coordinates: the :place height -2 comes back as y -62.
            assertEquals("Mana, olmos shu yerda pastda! (5 -62 3)", says("Mana, olmos"));
            game.send("tosh kerak");
            // Likewise the stone's height -1 comes back as y -61.
            assertEquals("Mana, tosh shu yerda! (-6 -61 0)", says("Mana, tosh"));

            game.send("non olib ber");
            // The reply uses the item's display name, "Bread", not its id.
            assertEquals("Mana, ol: 2 ta Bread!", says("Mana, ol:"));
            class_1792 bread = class_1792.byId("bread");
            // The bag only empties once the player holds both loaves, so this wait comes before
            // checking the bag.
            WebRun.until(() -> class_310.method_1551().field_1724.m_150109_().method_18861(bread) == 2, 10_000); // it flew to the player, who picked it up
            assertEquals("[3 oak_log]", bag());
        } finally {
            web.stop();
        }
    }

    /** PetBrain driven alone on a flat strip: the scout reports whatever clock phase (of 5) its scan ends in; each phase 40 blocks on, so a stale aim is far off. */
    @Test
    void scoutReportsInEveryClockPhase() {
        class_310 mc = new class_310(new File("target/scout"));
        mc.field_1772 = new class_327(id -> null, false);
        class_638 level = new class_638(new ResourceKey<>(new ResourceLocation("minecraft", "dimension"), new ResourceLocation("minecraft", "overworld")));
        // A 208 by 48 strip of grass at y -61. The last phase puts the player near x 180 and the
        // ore at x 185, both inside it.
        for (int x = 0; x < 208; x++) for (int z = -24; z < 24; z++) level.method_8501(new class_2338(x, -61, z), Block.of("grass_block").m_49966_());
        class_746 p = new class_746(level, new GameProfile(UUID.randomUUID(), "Player"));
        level.method_8649(p);
        mc.field_1687 = level;
        mc.field_1724 = p;
        var chat = mc.f_91065_.m_93076_().lines;
        for (int k = 0; k < 5; k++) {
            PetBrain.reset();
            chat.clear();
            // The ore sits one block below the grass, 4.7 blocks east and 2.6 south of the player
            // (25 - 20.3 and -5 - -7.6).
            level.method_8501(new class_2338(25 + 40 * k, -62, -5), Block.of("diamond_ore").m_49966_());
            p.method_5814(20.3 + 40 * k, -60, -7.6);
            PetRenderer.State st = new PetRenderer.State();
            // 300 ticks leaves about 200 after the order for the scan to finish and report.
            for (int t = 0; t < 300; t++) {
                // Shifting the order by k ticks makes the scan start in each of the five clock
                // phases in turn.
                if (t == 100 + k) PetBrain.command(mc, PetCommands.Kind.SCOUT, PetCommands.Res.DIAMOND);
                // The level is not ticked here, so its clock is advanced by hand before each brain
                // tick.
                level.gameTime++;
                PetBrain.tick(mc, p, st, null);
            }
            String found = "Mana, olmos shu yerda pastda! (" + (25 + 40 * k) + " -62 -5)";
            assertTrue(chat.stream().anyMatch(c -> c.getString().contains(found)), "order at tick " + (100 + k) + ": " + chat);
        }
    }
}
