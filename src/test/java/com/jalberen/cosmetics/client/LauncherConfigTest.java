/*
 * The first test runs the game against the config that WebRun.launcher writes, then reads the
 * parsed result from CosmeticManager. The second test writes JSON by hand and calls
 * LauncherConfig.read directly, one file at a time. Each file checks which values are kept,
 * dropped to null or zero, or turn the whole result into the shared EMPTY instance.
 */
package com.jalberen.cosmetics.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import net.minecraft.client.main.Main;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** J3: login reads the launcher's config from the game dir; LauncherConfig.read drops each invalid field; a broken file gives EMPTY. */
class LauncherConfigTest {
    @Test
    void loginReadsEveryField(@TempDir Path dir) throws Exception {
        WebRun.launcher(dir);
        // The script quits straight after login, which is when the config is read.
        Main.run(Main.class.getClassLoader(), new String[] {"--gameDir", dir.toString()}, new StringReader(":quit\n"));
        LauncherConfig c = CosmeticManager.get().config();
        assertEquals("https://db.cosmetics.example", c.supabaseUrl); // the trailing '/' dropped
        assertEquals("anon.standin.4c1e9b27", c.anonKey);
        assertEquals("Player", c.selfNick);
        assertEquals("5f0c1e2a-7b3d-4c8e-9a1f-2b6d8e4c1a01", c.selfUserId);
        assertEquals(Map.of("cape", "capes:ember", "wings", "wings:feather", "pet", "pets:fox",
                "accessory", "accessories:halo", "avatar", "avatars:robot"), c.selfSlots);
        assertEquals(1717243200000L, c.writtenAt);
        assertEquals("https://shop-portal.example", c.apiBase);
        assertEquals(WebRun.TOKEN, c.gameToken);
        assertEquals(47821, c.petBridgePort);
        assertEquals("3f9a0c7e51b2d846", c.petBridgeToken);
    }

    @Test
    void invalidFieldsAreDropped(@TempDir Path dir) throws Exception {
        // Every value here fails a check except the numeric anon key and the cape slot; writtenAt
        // as text gives 0, and a bad port also drops the token.
        LauncherConfig c = read(dir, "{'supabaseUrl':'http://db.example','supabaseAnonKey':7,'apiBase':'https://shop-portal.example.evil',"
                + "'gameToken':'','petBridge':{'port':80,'token':'3f9a0c7e51b2d846'},"
                + "'self':{'userId':'not-a-uuid','slots':{'cape':'capes:x','hat':'a:b','wings':5,'pet':''},'writtenAt':'soon'}}");
        assertNull(c.supabaseUrl);
        assertEquals("7", c.anonKey); // primitives are read as text
        assertNull(c.apiBase);
        assertNull(c.gameToken);
        assertEquals(0, c.petBridgePort);
        assertNull(c.petBridgeToken); // port and token go together
        assertNull(c.selfUserId);
        // Of the four slots only the cape entry is kept.
        assertEquals(Map.of("cape", "capes:x"), c.selfSlots);
        assertEquals(0L, c.writtenAt);
        // A url with a query string, a 513-character token and an upper-case bridge token are each
        // dropped, while a www host under the shop domain is kept.
        c = read(dir, "{'supabaseUrl':'https://db.example?x=1','apiBase':'https://www.shop-portal.example','gameToken':'" + "t".repeat(513)
                + "','petBridge':{'port':47821,'token':'3F9A0C7E51B2D846'}}");
        assertNull(c.supabaseUrl);
        assertEquals("https://www.shop-portal.example", c.apiBase);
        assertNull(c.gameToken);
        assertEquals(0, c.petBridgePort);
        // Truncated JSON, a top-level array and a 70,000-character value each give the very EMPTY
        // object, checked by identity.
        for (String broken : List.of("{", "[1]", "{'a':'" + "x".repeat(70_000) + "'}")) assertSame(LauncherConfig.EMPTY, read(dir, broken));
        // A missing file gives EMPTY as well.
        assertSame(LauncherConfig.EMPTY, LauncherConfig.read(dir.resolve("none").toFile()));
    }

    private static LauncherConfig read(Path dir, String json) throws Exception {
        // The quote swap lets the JSON be written with single quotes inside Java strings.
        Files.writeString(dir.resolve(LauncherConfig.FILE_NAME), json.replace('\'', '"'));
        return LauncherConfig.read(dir.toFile());
    }
}
