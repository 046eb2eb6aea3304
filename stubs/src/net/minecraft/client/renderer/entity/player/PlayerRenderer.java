package net.minecraft.client.renderer.entity.player;

/** Stand-in for the game's PlayerRenderer: a living renderer with a (slim or wide) player model. */
public class PlayerRenderer extends net.minecraft.class_922<net.minecraft.client.player.AbstractClientPlayer, net.minecraft.client.model.PlayerModel<net.minecraft.client.player.AbstractClientPlayer>> {

    public PlayerRenderer(boolean slim) { super(new net.minecraft.class_591<>(slim)); }
}
