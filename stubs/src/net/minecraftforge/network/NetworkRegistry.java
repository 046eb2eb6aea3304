package net.minecraftforge.network;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.network.Connection;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.simple.SimpleChannel;

/** Stand-in for Forge's NetworkRegistry: named mod channels with protocol versions. */
public class NetworkRegistry {
    /** Version a side reports for a channel the remote end does not have. */
    private static final String ABSENT = "ABSENT";

    private record Entry(SimpleChannel channel, Supplier<String> version,
                         Predicate<String> clientAccepts, Predicate<String> serverAccepts) {}

    private static final Map<ResourceLocation, Entry> CHANNELS = new ConcurrentHashMap<>();

    public static SimpleChannel newSimpleChannel(ResourceLocation name, Supplier<String> version,
                                                 Predicate<String> clientAcceptedVersions,
                                                 Predicate<String> serverAcceptedVersions) {
        SimpleChannel channel = new SimpleChannel(name);
        Entry e = new Entry(channel, version, clientAcceptedVersions, serverAcceptedVersions);
        if (CHANNELS.putIfAbsent(name, e) != null) {
            throw new IllegalArgumentException("Network channel " + name + " registered twice");
        }
        return channel;
    }

    /** Accepts the given version or a remote end without the channel. */
    public static Predicate<String> acceptMissingOr(String version) {
        return v -> ABSENT.equals(v) || version.equals(v);
    }

    public static SimpleChannel findChannel(ResourceLocation name) {
        Entry e = CHANNELS.get(name);
        return e == null ? null : e.channel();
    }

    /**
     * Both ends run in this JVM with the same channels, so each end offers every registered channel
     * at its version; a channel counts as present on the remote when this end accepts that version.
     */
    public static void handshake(Connection client, Connection server) {
        client.remoteChannels.clear();
        server.remoteChannels.clear();
        for (Map.Entry<ResourceLocation, Entry> me : CHANNELS.entrySet()) {
            Entry e = me.getValue();
            String v = e.version().get();
            // A rejected version only drops the channel from the remote set here; Forge refuses
            // the connection on a mismatch.
            if (e.clientAccepts().test(v)) client.remoteChannels.add(me.getKey());
            if (e.serverAccepts().test(v)) server.remoteChannels.add(me.getKey());
        }
    }
}
