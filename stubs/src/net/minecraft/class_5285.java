package net.minecraft;

/** Stand-in for the game's WorldOptions (GeneratorOptions, intermediary name): the seed (the stand-in generates no structures). */
public class class_5285 {
    public final long seed;

    /**
     * The structure and bonus-chest flags are dropped in this stub; the game's WorldOptions keeps
     * both.
     */
    public class_5285(long seed, boolean generateStructures, boolean generateBonusChest) {
        this.seed = seed;
    }
}
