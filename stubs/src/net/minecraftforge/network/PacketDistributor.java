package net.minecraftforge.network;

import io.netty.buffer.ByteBuf;

import java.util.List;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.network.Connection;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

/** Stand-in for Forge's PacketDistributor: turns a target description into the connections to send to. */
public class PacketDistributor<T> {
    public static final PacketDistributor<ServerPlayer> PLAYER = new PacketDistributor<>(p -> {
        ServerGamePacketListenerImpl listener = p.f_8906_;
        return listener == null || listener.f_9742_ == null ? List.of() : List.of(listener.f_9742_);
    });

    private final Function<T, List<Connection>> targets;

    private PacketDistributor(Function<T, List<Connection>> targets) { this.targets = targets; }

    public PacketTarget with(Supplier<T> input) {
        return new PacketTarget(() -> targets.apply(input.get()));
    }

    /** The resolved receivers of one send. */
    public static final class PacketTarget {
        private final Supplier<List<Connection>> connections;

        private PacketTarget(Supplier<List<Connection>> connections) { this.connections = connections; }

        /** Sends one encoded payload to every target connection, each reading its own copy. */
        public void send(ResourceLocation channel, ByteBuf data) {
            for (Connection c : connections.get()) c.send(channel, data.copy());
        }
    }
}
