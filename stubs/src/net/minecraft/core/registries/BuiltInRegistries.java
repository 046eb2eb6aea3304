package net.minecraft.core.registries;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

/** Stand-in for Minecraft's BuiltInRegistries: the block registry, keyed by each block's path. */
public class BuiltInRegistries {
    public static final BlockRegistry f_256975_ = new BlockRegistry();

    /** Stand-in for the block Registry: every block is "minecraft:" + its path. */
    public static final class BlockRegistry {
        /** getKey */
        public ResourceLocation m_7981_(Block block) { return new ResourceLocation("minecraft", block.path()); }
    }
}
