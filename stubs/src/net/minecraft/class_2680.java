package net.minecraft;

import net.minecraft.world.level.block.Block;

/** Stand-in for Minecraft's BlockState under its intermediary name; the game creates states as this class. */
public class class_2680 extends net.minecraft.world.level.block.state.BlockState {
    public class_2680(Block block, int fluidLevel) {
        super(block, fluidLevel);
    }
}
