package net.minecraft.world.entity.player;

/** Stand-in for Minecraft's Abilities: flying state of a player. */
public class Abilities {
    public boolean f_35935_; // flying
}
