package net.minecraft;

import java.io.File;

/**
 * Stand-in for the game's Minecraft client under its intermediary name: the instance the game
 * creates (one per run). Mixins weave into tick() and startUseItem().
 */
public class class_310 extends net.minecraft.client.Minecraft {
    private static class_310 instance;

    public class_310(File gameDir) {
        super(gameDir);
        instance = this;
    }

    /** getInstance */
    public static class_310 method_1551() { return instance; }

    /** One client tick; the game calls it every tick (the game loop itself runs tasks and ticks the screen). */
    public void tick() {}

    /** Times the use key reached the vanilla item use (a mod may cancel it before). */
    public int itemUses;

    /** The use key was clicked; the game calls it once per click. Vanilla use: counted (no items act here yet). */
    public void startUseItem() {
        if (field_1724 != null) itemUses++;
    }
}
