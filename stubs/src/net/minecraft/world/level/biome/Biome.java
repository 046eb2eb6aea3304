package net.minecraft.world.level.biome;

/** Stand-in for Minecraft's Biome: only its registry key matters here (see Level.m_204166_). */
public final class Biome {
    private Biome() {}
}
