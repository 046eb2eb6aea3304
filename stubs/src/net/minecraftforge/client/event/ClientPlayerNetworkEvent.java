package net.minecraftforge.client.event;

/** Stand-in for Forge's ClientPlayerNetworkEvent: the local player joining or leaving a server. */
public class ClientPlayerNetworkEvent extends net.minecraftforge.eventbus.api.Event {
    public static class LoggingIn extends ClientPlayerNetworkEvent {}

    public static class LoggingOut extends ClientPlayerNetworkEvent {}
}
