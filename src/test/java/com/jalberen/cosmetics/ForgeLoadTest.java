/*
 * Runs the game with the Forge loader in a temporary game directory and a console script, then
 * checks what the mod registered: the sync network channel, the pet key in the options key array,
 * and the layer list of both player renderers.
 */
package com.jalberen.cosmetics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.jalberen.cosmetics.client.AccessoryLayer;
import com.jalberen.cosmetics.client.PetKeys;
import com.jalberen.cosmetics.client.WingsLayer;

import java.io.StringReader;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import net.minecraft.client.main.Game;
import net.minecraft.client.main.Main;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkRegistry;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** J1: the stand-in Forge loader constructs the mod from mods.toml; keys and player layers are registered. */
class ForgeLoadTest {
    @Test
    void forgeLoadRegistersChannelKeyAndLayers(@TempDir Path dir) throws Exception {
        String[] args = {"--gameDir", dir.toString(), "--username", "Tester", "--loader", "forge"};
        // The script lets the game run a few ticks before quitting, so setup has finished when run
        // returns; the result is cast to Game to reach the client and its renderers.
        Game game = (Game) Main.run(Main.class.getClassLoader(), args, new StringReader(":wait 5\n:quit\n"));

        assertNotNull(NetworkRegistry.findChannel(new ResourceLocation("jalberen_cosmetics", "sync")));
        // Counting by identity catches a key added twice, which a plain contains check would miss.
        assertEquals(1, Arrays.stream(game.mc.field_1690.field_1839).filter(k -> k == PetKeys.OPEN).count());
        for (String skin : List.of("default", "slim")) {
            // Order matters: each skin must list exactly these two layers, wings first; the skin
            // name is the failure message.
            assertEquals(List.of(WingsLayer.class, AccessoryLayer.class),
                    game.renderers.get(skin).layers.stream().map(Object::getClass).toList(), skin);
        }
    }
}
