package net.minecraft;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.network.Connection;

/** Stand-in for the game's ClientPacketListener (ClientPlayNetworkHandler, intermediary name); the game creates this one. */
public class class_634 extends net.minecraft.client.multiplayer.ClientPacketListener {
    /** Commands sent to the server (without the slash), in order; the game takes them and runs them there. */
    public final Queue<String> sentCommands = new ConcurrentLinkedQueue<>();

    public class_634(Connection connection) {
        super(connection);
    }

    /** getConnection */
    public Connection method_48296() { return m_104910_(); }

    /** sendCommand */
    public void method_45730(String command) { sentCommands.add(command); }
}
