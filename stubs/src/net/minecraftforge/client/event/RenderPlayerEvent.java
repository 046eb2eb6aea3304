package net.minecraftforge.client.event;

import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.world.entity.player.Player;

/** Stand-in for Forge's RenderPlayerEvent: around the drawing of one player; Pre may be cancelled. */
public class RenderPlayerEvent extends net.minecraftforge.eventbus.api.Event {
    private final Player player;
    private final PlayerRenderer renderer;

    /**
     * Forge's event also passes the pose stack, buffer source, packed light and partial tick,
     * which this stub drops.
     */
    public RenderPlayerEvent(Player player, PlayerRenderer renderer) {
        this.player = player;
        this.renderer = renderer;
    }

    public Player getEntity() { return player; }
    public PlayerRenderer getRenderer() { return renderer; }

    public static class Pre extends RenderPlayerEvent {
        public Pre(Player player, PlayerRenderer renderer) { super(player, renderer); }
    }

    public static class Post extends RenderPlayerEvent {
        public Post(Player player, PlayerRenderer renderer) { super(player, renderer); }
    }
}
