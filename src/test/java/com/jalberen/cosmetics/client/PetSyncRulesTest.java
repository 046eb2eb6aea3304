package com.jalberen.cosmetics.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.file.Path;

import net.minecraft.class_310;
import net.minecraft.class_634;
import net.minecraft.class_642;
import net.minecraft.network.Connection;
import net.minecraftforge.fml.LogicalSide;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** PetSync's cleaning of remote text, enum names and server key; NetStatus's walk of the cause chain (six links). */
class PetSyncRulesTest {
    @Test
    void petSyncRules(@TempDir Path dir) throws Exception {
        assertEquals("Salom dunyo", call("clean", String.class, " Sa\u00a7lom\u0000 dunyo\n "));
        assertNull(call("clean", String.class, "\u00a7\u0007 "));
        assertEquals(300, ((String) call("clean", String.class, "\u0001x".repeat(400))).length());
        assertEquals("STAY", call("enumName", String.class, "STAY"));
        for (String bad : new String[] {"stay", "A", "THIRTEEN_CHAR", "ST AY"}) assertNull(call("enumName", String.class, bad));

        class_310 mc = new class_310(dir.toFile());
        assertNull(call("serverKey", class_310.class, mc));
        mc.currentServer = new class_642("S", " Play.Example.NET :25565\u200b", false);
        assertEquals("play.example.net:25565", key(mc, new InetSocketAddress("127.0.0.1", 25565))); // loopback: the saved entry
    }

    @Test
    void netStatusWalksSixLinks(@TempDir Path dir) {
        new class_310(dir.toFile());
        NetStatus.report(nest(new ConnectException("refused"), 6)); // seventh link: not seen
        assertFalse(NetStatus.offline());
        NetStatus.report(nest(new ConnectException("refused"), 5));
        assertTrue(NetStatus.offline());
        NetStatus.ok();
        assertFalse(NetStatus.offline());
    }

    private static Throwable nest(Throwable t, int wraps) {
        for (int i = 0; i < wraps; i++) t = new IOException("wrap", t);
        return t;
    }

    private static String key(class_310 mc, SocketAddress address) throws Exception {
        mc.connection = new class_634(new Connection(LogicalSide.CLIENT, address));
        return (String) call("serverKey", class_310.class, mc);
    }

    private static Object call(String name, Class<?> type, Object arg) throws Exception {
        Method m = PetSync.class.getDeclaredMethod(name, type);
        m.setAccessible(true);
        return m.invoke(null, arg);
    }
}
