package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

/** Stand-in for Minecraft's BlockAndTintGetter: what block rendering reads (light here). */
public interface BlockAndTintGetter {
    /** getBrightness: sky or block light, 0..15, at the position. */
    int m_45517_(LightLayer layer, BlockPos pos);
}
