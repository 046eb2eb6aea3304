package net.minecraft.world.level.block.state;

import net.minecraft.class_238;
import net.minecraft.class_265;
import net.minecraft.class_3610;
import net.minecraft.core.BlockPos;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.block.Block;

/** Stand-in for Minecraft's BlockState: a block plus its fluid level (0 = source; the game creates class_2680). */
public class BlockState {
    private final Block block;
    private final int fluidLevel;

    public BlockState(Block block, int fluidLevel) {
        this.block = block;
        this.fluidLevel = fluidLevel;
    }

    /** getBlock */
    public Block method_26204() { return block; }

    /** is(tag) */
    public boolean m_204336_(TagKey<Block> tag) { return tag.test(block); }

    /** getFluidState */
    public class_3610 method_26227() {
        String fluid = block.fluid();
        if (fluid == null) return new class_3610("empty");
        return new class_3610(fluidLevel == 0 ? fluid : "flowing_" + fluid);
    }

    /** getCollisionShape: a box from the floor up to the block's collision height, or empty. */
    public class_265 method_26220(BlockAndTintGetter level, BlockPos pos) {
        double h = block.collisionHeight();
        return new class_265(h <= 0 ? null : new class_238(0, 0, 0, 1, h, 1));
    }

    /**
     * States compare by value here; the game shares one instance per state and keeps identity
     * equality.
     */
    @Override public boolean equals(Object o) {
        return o instanceof BlockState s && s.block == block && s.fluidLevel == fluidLevel;
    }
    @Override public int hashCode() { return block.hashCode() * 31 + fluidLevel; }
    @Override public String toString() { return "Block{minecraft:" + block.path() + "}" + (fluidLevel != 0 ? "[level=" + fluidLevel + "]" : ""); }
}
