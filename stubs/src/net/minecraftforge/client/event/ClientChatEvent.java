package net.minecraftforge.client.event;

/** Stand-in for Forge's ClientChatEvent: a chat line the local player is about to send; cancel to drop it. */
public class ClientChatEvent extends net.minecraftforge.eventbus.api.Event {
    private final String message;

    public ClientChatEvent(String message) { this.message = message; }

    public String getMessage() { return message; }
}
