package com.jalberen.cosmetics.client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;

import net.minecraft.class_1792;
import net.minecraft.class_310;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.web.WebStandIn;

/** J14 in the game: "terib kel" fetches the items lying near the player into the bag, "olmos qidir" finds the ore, "non olib ber" drops the bread from the bag to the player. */
class PetTasksGameTest {
    /** The first line the pet says to chat that starts with the prefix, once it is there. */
    static String says(String prefix) throws InterruptedException {
        return WebRun.until(() -> {
            for (var c : new ArrayList<>(class_310.method_1551().f_91065_.m_93076_().lines))
                if (c.getString().startsWith("[Fox] " + prefix)) return c.getString().substring(6);
            return null;
        }, 20_000);
    }

    static String bag() {
        return Arrays.stream(PetBag.VIEW).filter(s -> !s.method_7960()).map(Object::toString).sorted().toList().toString();
    }

    @Test
    void fetchScoutAndGive(@TempDir Path dir) throws Exception {
        WebRun.launcher(dir);
        WebStandIn web = WebRun.web();
        try (WebRun game = new WebRun(dir)) {
            WebRun.until(() -> PetBrain.hasPet() && PetBrain.petName().equals("Fox"), 15_000); // its model loaded
            game.send(":drop oak_log 3 4 2", ":drop bread 2 -3 4", ":drop stick 1 2 0", ":wait 5", "terib kel");
            assertEquals("Tayyor! 2 ta narsani sumkamga soldim.", says("Tayyor!"), "the stick within 2.5 blocks of the player is left");
            assertEquals("[2 bread, 3 oak_log]", bag());

            game.send(":place diamond_ore 5 -2 3", ":place stone -6 -1 0", "olmos qidir");
            assertEquals("Mana, olmos shu yerda pastda! (5 -62 3)", says("Mana, olmos"));
            game.send("tosh kerak");
            assertEquals("Mana, tosh shu yerda! (-6 -61 0)", says("Mana, tosh"));

            game.send("non olib ber");
            assertEquals("Mana, ol: 2 ta Bread!", says("Mana, ol:"));
            class_1792 bread = class_1792.byId("bread");
            WebRun.until(() -> class_310.method_1551().field_1724.m_150109_().method_18861(bread) == 2, 10_000); // it flew to the player, who picked it up
            assertEquals("[3 oak_log]", bag());
        } finally {
            web.stop();
        }
    }
}
