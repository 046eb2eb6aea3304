package net.minecraft.client.multiplayer;

import net.minecraft.network.Connection;

/** Stand-in for the game's ClientPacketListener: the client side of one server connection. */
public class ClientPacketListener {
    private final Connection connection;

    public ClientPacketListener(Connection connection) {
        this.connection = connection;
    }

    /** getConnection */
    public Connection m_104910_() { return connection; }
}
