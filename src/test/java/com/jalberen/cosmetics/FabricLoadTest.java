package com.jalberen.cosmetics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.io.StringReader;
import java.lang.reflect.Field;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.main.Main;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * J2: under the stand-in Fabric loader (game and mod woven in their own class loader, reached by
 * reflection) the pet key is added once however often options load, and joining and leaving the
 * world reach ClientHooks.onLogin (PetSync's join time is set) and onLogout (the sync cache is cleared).
 */
class FabricLoadTest {
    @Test
    void fabricMixinsAddKeyOnceAndSeeLoginLogout(@TempDir Path dir) throws Exception {
        String[] args = {"--gameDir", dir.toString(), "--loader", "fabric"};
        // Mod and game classes must come from cl. The same names on the test's own class path
        // would be separate classes, so everything after this goes through reflection.
        ClassLoader cl = Main.loaderFor(args);
        Class<?> cache = Class.forName("com.jalberen.cosmetics.network.ClientCosmeticCache", true, cl);
        UUID other = UUID.randomUUID();
        // Another player's entry is added before the run, so the later has check shows that
        // onLogout emptied the cache.
        cache.getMethod("put", UUID.class, Map.class).invoke(null, other, Map.of("cape", "red_cape"));

        Main.run(cl, args, new StringReader(":wait 5\n:quit\n"));

        Field joinedAt = Class.forName("com.jalberen.cosmetics.client.PetSync", true, cl).getDeclaredField("joinedAt");
        joinedAt.setAccessible(true);
        // 0 is the field's default, so any other value means onLogin set it.
        assertNotEquals(0L, joinedAt.getLong(null), "onLogin ran");
        assertEquals(false, cache.getMethod("has", UUID.class).invoke(null, other), "onLogout cleared the cache");

        Object mc = Class.forName("net.minecraft.class_310", true, cl).getMethod("method_1551").invoke(null);
        Object options = mc.getClass().getField("field_1690").get(mc);
        // Options load again after the run already loaded them, and the pet key must still appear
        // only once.
        options.getClass().getMethod("load").invoke(options);
        Object pet = Class.forName("com.jalberen.cosmetics.client.PetKeys", true, cl).getField("OPEN").get(null);
        Object[] keys = (Object[]) options.getClass().getField("field_1839").get(options);
        // Keys are compared by identity with the one registered key.
        assertEquals(1, Arrays.stream(keys).filter(k -> k == pet).count());
    }
}
