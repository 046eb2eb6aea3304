package net.minecraft.client.multiplayer;

/** Stand-in for the game's MultiPlayerGameMode: the local player's block breaking state. */
public class MultiPlayerGameMode {
    /** Set by the game while the player is breaking a block. */
    public boolean destroying;

    /** isDestroying */
    public boolean method_2923() { return destroying; }
}
