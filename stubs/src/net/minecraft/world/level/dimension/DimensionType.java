package net.minecraft.world.level.dimension;

/** Stand-in for Minecraft's DimensionType; comp_642 is hasSkyLight. */
public record DimensionType(boolean comp_642) {
}
