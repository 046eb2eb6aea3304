/*
 * Checks the use key on the pet under both loaders. First a Forge game runs through WebRun and is
 * polled; then a Fabric game runs straight through Main.run in a new subdirectory. Both runs print
 * to the same captured output, so the Fabric check looks for its lines in text that follows the
 * Forge lines.
 */
package com.jalberen.cosmetics.client;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.class_310;
import net.minecraft.client.main.Main;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.web.WebStandIn;

/** J17: the use key, empty-handed and looking at the pet, opens its screen: Forge cancels the interaction without a swing, Fabric cancels startUseItem; with an item in hand the key stays vanilla. */
class UseKeyGameTest {
    @Test
    void useKeyOnThePet(@TempDir Path dir) throws Exception {
        WebRun.launcher(dir);
        WebStandIn web = WebRun.web();
        ByteArrayOutputStream out = WebRun.captureOut();
        try {
            try (WebRun game = new WebRun(dir)) {
                WebRun.until(() -> PetBrain.hasPet() && PetBrain.petName().equals("Fox"), 15_000); // its model loaded
                // Walks to the pet and looks at it with an empty hand before pressing use, which
                // is the case that opens PetScreen.
                game.send(":walk pet", ":wait 30", ":look pet", ":press use");
                WebRun.until(() -> class_310.method_1551().field_1755 instanceof PetScreen, 10_000);
                // Closes the screen and gives a stick, so the same press must fall through to
                // vanilla item use and leave no screen open.
                game.send(":press ESCAPE", ":give stick", ":wait 2", ":look pet", ":press use", ":screen");
                WebRun.until(() -> out.toString(StandardCharsets.UTF_8).contains("[USE] item use (vanilla)\n[SCREEN] none"), 10_000);
                // The earlier empty-handed press must have printed the Forge cancel line.
                assertTrue(out.toString(StandardCharsets.UTF_8).contains("[USE] cancelled by a mod (Forge)\n"), "no hand swing");
            }
            // The Fabric game needs its own game dir with fresh launcher files; the Forge game has
            // already quit when try-with-resources closed it.
            Path fabric = Files.createDirectories(dir.resolve("fabric"));
            WebRun.launcher(fabric);
            String[] args = {"--gameDir", fabric.toString(), "--loader", "fabric"};
            // Main.run blocks this thread until :quit; with no polling here, the leading :wait 40
            // gives the game ticks before the walk.
            Main.run(Main.loaderFor(args), args, new StringReader(":wait 40\n:walk pet\n:wait 30\n:look pet\n:press use\n:screen\n:quit\n"));
            String text = out.toString(StandardCharsets.UTF_8);
            assertTrue(text.contains("[USE] cancelled by a mod (startUseItem)\n[SCREEN] PetScreen \"Fox\""), text);
        } finally {
            System.setOut(WebRun.STDOUT);
            web.stop();
        }
    }
}
