// Stand-in for the game's multiplayer flows (connect screen, disconnected screen, server list screens, opening worlds, commands) and the host verbs that drive them.
package net.minecraft.client.main;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.UUID;

import net.minecraft.class_412;
import net.minecraft.class_419;
import net.minecraft.class_420;
import net.minecraft.class_422;
import net.minecraft.class_442;
import net.minecraft.class_500;
import net.minecraft.class_639;
import net.minecraft.class_641;
import net.minecraft.class_642;
import net.minecraft.class_746;
import net.minecraft.client.gui.screens.worldselection.WorldOpenFlows;
import net.minecraft.network.chat.Component;

/**
 * :join HOST[:PORT], :leave, :kick [REASON], :servers [add|direct|done|list], :bridge NAME [speech=..] [emotion=..] [order=..].
 * A joined "server" is the game's own server object; only the client's view (remote address, server entry) changes.
 */
final class ServerVerbs {
    private ServerVerbs() {}

    private static boolean sneaking;

    /** Each tick: a pending world open (WorldOpenFlows), a connect screen's connection, the commands the client sent, held movement keys. */
    static void tick(Game g) {
        var mc = g.mc;
        try {
            WorldOpenFlows.Request req = mc.method_41735().pending;
            if (req != null) {
                mc.method_41735().pending = null;
                if (mc.field_1687 != null) g.disconnect(null);
                if (g.server != null) g.stopServer();
                System.out.println("[WORLD] " + (req.settings() == null ? "open save " + req.levelId()
                        : "create " + req.levelId() + " (" + req.dimensions().preset() + ", seed " + req.options().seed + ", " + req.settings().gameType + ")"));
                g.worldName = req.levelId();
                g.openWorld();
            }
            if (mc.field_1755 instanceof class_412 cs) connect(g, cs);
        } catch (IOException e) {
            System.out.println("[HOST] " + e);
        }
        if (mc.connection != null) for (String c; (c = mc.connection.sentCommands.poll()) != null; ) command(g, c);
        class_746 p = mc.field_1724;
        if (p != null && mc.field_1755 == null) {
            boolean sneak = mc.field_1690.field_1832.method_1434();
            if (sneak != sneaking) p.shiftKeyDown = sneaking = sneak; // on press and release only (:pose may crouch too)
            if (mc.field_1690.field_1894.method_1434()) {
                double r = Math.toRadians(p.m_146908_()), step = p.method_18276() ? 0.065 : 0.215;
                // The player moves by a fixed step along its yaw, with no collision or falling,
                // unlike the game's movement physics.
                p.method_5814(p.method_23317() - Math.sin(r) * step, p.method_23318(), p.method_23321() + Math.cos(r) * step);
            }
        }
    }

    /** The connect screen's attempt: the host must resolve (hosts file); then the client joins the game's server seeing that address. */
    private static void connect(Game g, class_412 cs) throws IOException {
        if (g.mc.field_1687 != null) g.disconnect(null);
        InetSocketAddress addr;
        try {
            addr = new InetSocketAddress(InetAddress.getByName(cs.address.host), cs.address.port);
        } catch (UnknownHostException e) {
            System.out.println("[NET] cannot connect to " + cs.address.host + ":" + cs.address.port + ": unknown host");
            g.mc.method_1507(new class_419(cs.parent, Component.m_237113_("Failed to connect to the server"), Component.m_237113_("Unknown host")));
            return;
        }
        if (g.server == null) {
            if (g.worldName.isEmpty()) g.worldName = "server";
            g.startServer();
        }
        var entry = cs.server;
        System.out.println("[NET] connected to " + addr + " (server entry \"" + entry.field_3752 + "\" " + entry.field_3761 + ")");
        g.connect(addr);
        g.mc.currentServer = entry;
    }

    static void join(Game g, String arg) {
        if (arg.isEmpty()) {
            System.out.println("[HOST] usage: :join HOST[:PORT]");
            return;
        }
        try {
            if (g.mc.field_1687 != null) g.disconnect(null);
        } catch (IOException e) {
            System.out.println("[HOST] " + e);
        }
        class_412.method_36877(new class_500(new class_442()), g.mc, class_639.method_2950(arg), new class_642("Minecraft Server", arg, false), false);
    }

    /** :leave (the client disconnects) or :kick [REASON] (the server drops the client: disconnected screen). */
    static void leave(Game g, String reason, boolean kick) {
        if (g.mc.field_1687 == null) {
            System.out.println("[HOST] not in a world");
            return;
        }
        boolean remote = g.mc.singleplayerServer == null;
        if (kick) System.out.println("[NET] the server drops the connection: " + (reason = reason.isEmpty() ? "Kicked by an operator" : reason));
        try {
            g.disconnect(kick ? new class_419(new class_500(new class_442()), Component.m_237113_("Connection Lost"), Component.m_237113_(reason))
                    : remote ? new class_500(new class_442()) : null);
            if (!remote && !kick) g.stopServer(); // leaving single player stops the integrated server
        } catch (IOException e) {
            System.out.println("[HOST] " + e);
        }
    }

    /** A command the client sent (DebugDriver's /time, /gamerule, /weather), run by the server: only the time acts. */
    private static void command(Game g, String c) {
        // Only "time set" changes anything; gamerule and weather just print, unlike the game's
        // commands, which change the rule or the weather. Unlike the game, a number such as
        // "1000t" or "1d" is not read as a time.
        String[] a = c.split(" ");
        String out;
        if (a.length == 3 && a[0].equals("time") && a[1].equals("set")) {
            long t = switch (a[2]) { case "day" -> 1000; case "noon" -> 6000; case "night" -> 13000; case "midnight" -> 18000;
                default -> a[2].matches("\\d+") ? Long.parseLong(a[2]) : -1; };
            if (t >= 0 && g.serverLevel != null) g.serverLevel.dayTime = g.mc.field_1687.dayTime = t;
            out = t < 0 ? "Invalid time" : "Set the time to " + t;
        } else if (a.length == 3 && a[0].equals("gamerule")) out = "Gamerule " + a[1] + " is now set to: " + a[2] + " (no rule acts here)";
        else if (a.length == 2 && a[0].equals("weather")) out = "Set the weather to " + a[1] + " (no weather here)";
        else out = "Unknown command";
        System.out.println("[SERVER] /" + c + ": " + out);
    }

    /** :servers (multiplayer screen), :servers add (its add-server screen), :servers direct (its direct-connection screen), :servers done (confirm), :servers list (servers.dat). */
    static void servers(Game g, String arg) {
        var mc = g.mc;
        switch (arg) {
            case "" -> mc.method_1507(new class_500(mc.field_1755 != null ? mc.field_1755 : new class_442()));
            case "add", "direct" -> {
                if (!(mc.field_1755 instanceof class_500)) mc.method_1507(new class_500(new class_442()));
                if (arg.equals("add")) ((class_500) mc.field_1755).openAddServer();
                else ((class_500) mc.field_1755).openDirectJoin();
                for (var c : mc.field_1755.method_25396())
                    if (c instanceof net.minecraft.client.gui.components.EditBox b)
                        System.out.println("[SERVERS] box \"" + b.message.getString() + "\" at " + (b.x + 5) + " " + (b.y + 5));
            }
            case "done" -> {
                var s = mc.field_1755;
                if (s instanceof class_422 || s instanceof class_420) {
                    for (var c : s.method_25396())
                        if (c instanceof net.minecraft.client.gui.components.EditBox b) System.out.println("[SERVERS] " + b.message.getString() + ": " + escape(b.method_1882()));
                    if (s instanceof class_422 add) add.confirm();
                    else ((class_420) s).confirm();
                } else System.out.println("[HOST] neither the add-server nor the direct-connection screen is open");
            }
            case "list" -> {
                class_641 list = new class_641(mc);
                System.out.println("[SERVERS] servers.dat: " + list.method_2984() + " entries");
                for (int i = 0; i < list.method_2984(); i++)
                    System.out.println("[SERVERS] " + i + ": \"" + list.method_2982(i).field_3752 + "\" " + escape(list.method_2982(i).field_3761));
            }
            default -> System.out.println("[HOST] usage: :servers [add|direct|done|list]");
        }
    }

    /** Shows invisible and space chars of an address as \\uXXXX, in quotes. */
    private static String escape(String s) {
        StringBuilder b = new StringBuilder("\"");
        for (char c : s.toCharArray()) b.append(c > ' ' && c < 127 ? String.valueOf(c) : String.format("\\u%04x", (int) c));
        return b.append('"').toString();
    }

    /** :bridge NAME [speech=TEXT] [emotion=E] [order=O]: NAME's client posts its pet state to the launcher's pet bridge relay, with the key it would have for this server. */
    static void bridge(Game g, String arg) {
        String[] parts = arg.split("\\s+(?=(speech|emotion|order)=)");
        String name = parts[0].trim();
        var mc = g.mc;
        var conn = mc.connection;
        if (name.isEmpty() || name.contains(" ")) {
            System.out.println("[HOST] usage: :bridge NAME [speech=TEXT] [emotion=E] [order=O]");
            return;
        }
        if (conn == null || mc.singleplayerServer != null) {
            System.out.println("[HOST] not on a server (:join HOST[:PORT]); nothing posted");
            return;
        }
        // The server key: the server's address when not loopback, else the saved entry's address without spaces, lowercased.
        String key = conn.method_48296().method_10755() instanceof InetSocketAddress a && !a.getAddress().isLoopbackAddress()
                ? a.getAddress().getHostAddress() + ":" + a.getPort()
                : mc.currentServer.field_3761.replaceAll("[\\s\\p{Z}\\u200b-\\u200d\\ufeff]", "").toLowerCase(java.util.Locale.ROOT);
        JsonObject ev = new JsonObject();
        ev.addProperty("server", key);
        ev.addProperty("uuid", UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)).toString());
        ev.addProperty("nick", name);
        for (int i = 1; i < parts.length; i++) {
            String[] kv = parts[i].split("=", 2);
            ev.addProperty(kv[0], kv[1]);
        }
        try {
            JsonObject bridge = JsonParser.parseString(Files.readString(new File(g.gameDir, "jalberen_cosmetics.json").toPath()))
                    .getAsJsonObject().getAsJsonObject("petBridge");
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + bridge.get("port").getAsInt() + "/pet/out").openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            c.setRequestProperty("X-Pet-Token", bridge.get("token").getAsString());
            c.getOutputStream().write(ev.toString().getBytes(StandardCharsets.UTF_8));
            System.out.println("[BRIDGE] " + name + "'s client posts /pet/out " + ev + " -> " + c.getResponseCode());
            c.disconnect();
        } catch (Exception e) {
            System.out.println("[BRIDGE] not posted: " + e);
        }
    }
}
