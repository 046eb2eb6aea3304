package net.minecraft;

/** Stand-in for the game's WorldOptions (GeneratorOptions, intermediary name): seed and generation flags. */
public class class_5285 {
    public final long seed;
    public final boolean generateStructures;
    public final boolean generateBonusChest;

    public class_5285(long seed, boolean generateStructures, boolean generateBonusChest) {
        this.seed = seed;
        this.generateStructures = generateStructures;
        this.generateBonusChest = generateBonusChest;
    }
}
