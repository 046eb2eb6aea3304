package net.minecraftforge.network;

import net.minecraft.network.Connection;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.fml.LogicalSide;

/** Stand-in for Forge's NetworkEvent: holds the per-packet handling Context. */
public class NetworkEvent {
    /** Where a packet arrived and how its handler hands work to the main thread. */
    public static class Context {
        private final Connection connection;
        private final NetworkDirection direction;
        private boolean packetHandled;

        public Context(Connection connection, NetworkDirection direction) {
            this.connection = connection;
            this.direction = direction;
        }

        public NetworkDirection getDirection() { return direction; }

        /** The sending player when the packet arrived on the server, else null. */
        public ServerPlayer getSender() {
            return direction.getReceptionSide() == LogicalSide.SERVER ? connection.player : null;
        }

        public void enqueueWork(Runnable work) { connection.mainThread.execute(work); }

        public void setPacketHandled(boolean handled) { this.packetHandled = handled; }

        public boolean getPacketHandled() { return packetHandled; }
    }
}
