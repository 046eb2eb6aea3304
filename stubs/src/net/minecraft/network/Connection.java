package net.minecraft.network;

import com.mojang.logging.LogUtils;

import io.netty.buffer.ByteBuf;

import java.net.SocketAddress;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.fml.LogicalSide;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

import org.slf4j.Logger;

/** Stand-in for Minecraft's Connection: one end of a client-server link; what one end sends, its peer receives. */
public class Connection {
    private static final Logger LOG = LogUtils.getLogger();

    /** The side this end lives on. */
    public final LogicalSide side;
    private final SocketAddress remoteAddress;
    /** The other end; null when not (or no longer) connected. */
    public volatile Connection peer;
    /** On a server end: the player this connection belongs to. */
    public volatile ServerPlayer player;
    /** Mod channels the remote end has (filled by the channel handshake). */
    public final Set<ResourceLocation> remoteChannels = ConcurrentHashMap.newKeySet();
    /** Where packet handlers' enqueued work runs (the side's main thread); inline by default. */
    public volatile Executor mainThread = Runnable::run;
    /** Handles the game's own packets (chat, movement: plain objects) that arrive on this end; set by the game. */
    public volatile Consumer<Object> gameHandler;
    /** On an end that no real client runs: gets each mod payload decoded, instead of the channel's handler. */
    public volatile BiConsumer<ResourceLocation, Object> inspector;

    public Connection(LogicalSide side, SocketAddress remoteAddress) {
        this.side = side;
        this.remoteAddress = remoteAddress;
    }

    /** getRemoteAddress */
    public SocketAddress method_10755() { return remoteAddress; }

    /** Connects a client end to a server end and exchanges their channel lists. */
    public static void link(Connection client, Connection server) {
        client.peer = server;
        server.peer = client;
        NetworkRegistry.handshake(client, server);
    }

    /** Sends one payload on a mod channel to the peer end (dropped when unconnected). */
    public void send(ResourceLocation channel, ByteBuf data) {
        Connection p = peer;
        // Delivered at once on the caller's thread; the game writes to a Netty channel instead.
        if (p != null) p.receive(channel, data);
    }

    /** Sends one of the game's own packets; the peer end handles it on its main thread (dropped when unconnected). */
    public void sendGame(Object packet) {
        Connection p = peer;
        Consumer<Object> h = p == null ? null : p.gameHandler;
        if (h != null) p.mainThread.execute(() -> h.accept(packet));
    }

    /** Decodes and handles a payload that arrived on this end; a broken packet closes the link. */
    public boolean receive(ResourceLocation channel, ByteBuf data) {
        SimpleChannel ch = NetworkRegistry.findChannel(channel);
        if (ch == null) {
            LOG.warn("Payload on unknown channel {} dropped", channel);
            return false;
        }
        try {
            BiConsumer<ResourceLocation, Object> look = inspector;
            if (look == null) return ch.receive(this, new FriendlyByteBuf(data));
            look.accept(channel, ch.decode(new FriendlyByteBuf(data)));
            return true;
        } catch (RuntimeException e) {
            LOG.warn("Failed to handle payload on {}, disconnecting: {}", channel, e.toString());
            Connection p = peer;
            peer = null;
            if (p != null) p.peer = null;
            return false;
        }
    }
}
