package net.minecraftforge.event.server;

/** Stand-in for Forge's ServerStoppedEvent: the logical server has shut down. */
public class ServerStoppedEvent extends net.minecraftforge.eventbus.api.Event {
}
