package net.minecraftforge.network.simple;

import com.mojang.logging.LogUtils;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.class_310;
import net.minecraft.network.Connection;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.fml.LogicalSide;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

import org.slf4j.Logger;

/** Stand-in for Forge's SimpleChannel: message types by id, each encoded to bytes and decoded on the other end. */
public class SimpleChannel {
    private static final Logger LOG = LogUtils.getLogger();

    private record Message<M>(int id, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder,
                              Function<FriendlyByteBuf, M> decoder,
                              BiConsumer<M, Supplier<NetworkEvent.Context>> consumer) {}

    private final ResourceLocation name;
    private final Map<Integer, Message<?>> byId = new ConcurrentHashMap<>();
    private final Map<Class<?>, Message<?>> byType = new ConcurrentHashMap<>();

    public SimpleChannel(ResourceLocation name) { this.name = name; }

    public <M> MessageBuilder<M> messageBuilder(Class<M> type, int id) {
        return new MessageBuilder<>(this, type, id);
    }

    public boolean isRemotePresent(Connection connection) {
        return connection.remoteChannels.contains(name);
    }

    public <M> void send(PacketDistributor.PacketTarget target, M message) {
        target.send(name, encode(message));
    }

    /** Sends one message over the given connection end (to its peer), as that end's side would send it. */
    public <M> void sendTo(M message, Connection connection, NetworkDirection direction) {
        // This stub throws IllegalArgumentException when the direction does not match the side of
        // the connection end. Forge's sendTo builds the packet for the given direction without
        // such a check.
        if ((direction == NetworkDirection.PLAY_TO_SERVER) != (connection.side == LogicalSide.CLIENT)) {
            throw new IllegalArgumentException(direction + " cannot be sent from a " + connection.side + " end");
        }
        // The encoded payload goes straight to the connection under the channel name. Forge would
        // first wrap it in a vanilla custom payload packet.
        connection.send(name, encode(message));
    }

    /** Sends through the local client's connection to the server. */
    public <M> void sendToServer(M message) {
        class_310 mc = class_310.method_1551();
        var listener = mc == null ? null : mc.m_91403_();
        Connection connection = listener == null ? null : listener.m_104910_();
        if (connection == null) throw new IllegalStateException("Not connected to a server; cannot send on " + name);
        connection.send(name, encode(message));
    }

    @SuppressWarnings("unchecked")
    private <M> ByteBuf encode(M message) {
        Message<M> m = (Message<M>) byType.get(message.getClass());
        if (m == null) throw new IllegalArgumentException("Unregistered message " + message.getClass().getName() + " on " + name);
        ByteBuf raw = Unpooled.buffer();
        FriendlyByteBuf buf = new FriendlyByteBuf(raw);
        buf.m_130130_(m.id());
        m.encoder().accept(message, buf);
        return raw;
    }

    /** Decodes one payload that arrived on the given connection and runs its handler; returns whether it was marked handled. */
    public boolean receive(Connection connection, FriendlyByteBuf buf) {
        Message<?> m = message(buf);
        return m != null && handle(m, connection, buf);
    }

    /** Decodes one payload into its message object without running a handler; null for an unknown id. */
    public Object decode(FriendlyByteBuf buf) {
        Message<?> m = message(buf);
        return m == null ? null : m.decoder().apply(buf);
    }

    private Message<?> message(FriendlyByteBuf buf) {
        int id = buf.m_130242_();
        Message<?> m = byId.get(id);
        if (m == null) LOG.warn("Unknown message id {} on channel {} dropped", id, name);
        return m;
    }

    private static <M> boolean handle(Message<M> m, Connection connection, FriendlyByteBuf buf) {
        M message = m.decoder().apply(buf);
        NetworkDirection dir = connection.side == LogicalSide.SERVER ? NetworkDirection.PLAY_TO_SERVER : NetworkDirection.PLAY_TO_CLIENT;
        NetworkEvent.Context ctx = new NetworkEvent.Context(connection, dir);
        // The handler runs synchronously on whatever thread called receive, rather than on a Netty
        // network thread as in Forge, and its Context holds only the connection and the direction.
        m.consumer().accept(message, () -> ctx);
        return ctx.getPacketHandled();
    }

    private void register(Message<?> m) {
        if (byId.putIfAbsent(m.id(), m) != null) throw new IllegalArgumentException("Message id " + m.id() + " used twice on " + name);
        if (byType.putIfAbsent(m.type(), m) != null) throw new IllegalArgumentException(m.type().getName() + " registered twice on " + name);
    }

    /** Collects a message type's codec and handler; add() registers it. */
    public static final class MessageBuilder<M> {
        private final SimpleChannel channel;
        private final Class<M> type;
        private final int id;
        private BiConsumer<M, FriendlyByteBuf> encoder;
        private Function<FriendlyByteBuf, M> decoder;
        private BiConsumer<M, Supplier<NetworkEvent.Context>> consumer;

        private MessageBuilder(SimpleChannel channel, Class<M> type, int id) {
            this.channel = channel;
            this.type = type;
            this.id = id;
        }

        public MessageBuilder<M> encoder(BiConsumer<M, FriendlyByteBuf> encoder) { this.encoder = encoder; return this; }

        public MessageBuilder<M> decoder(Function<FriendlyByteBuf, M> decoder) { this.decoder = decoder; return this; }

        public MessageBuilder<M> consumerNetworkThread(BiConsumer<M, Supplier<NetworkEvent.Context>> consumer) {
            this.consumer = consumer;
            return this;
        }

        public void add() {
            if (encoder == null || decoder == null || consumer == null) {
                throw new IllegalStateException("Message " + type.getName() + " needs encoder, decoder and consumer");
            }
            channel.register(new Message<>(id, type, encoder, decoder, consumer));
        }
    }
}
