package net.minecraft.client.renderer;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.LightLayer;

/** Stand-in for the game's LevelRenderer. */
public class LevelRenderer {

    /** getLightColor: the level's sky and block light at the position, packed as sky << 20 | block << 4. */
    public static int m_109541_(BlockAndTintGetter level, BlockPos pos) {
        int sky = level.m_45517_(LightLayer.SKY, pos), block = level.m_45517_(LightLayer.BLOCK, pos);
        return sky << 20 | block << 4;
    }
}
