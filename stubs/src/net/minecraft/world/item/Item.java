package net.minecraft.world.item;

/** Stand-in for Minecraft's Item: the game creates every item as this class. */
public class Item extends net.minecraft.class_1792 {
    public Item(String path, int maxStackSize, boolean food) {
        super(path, maxStackSize, food);
    }

    public Item(String path) {
        this(path, 64, false);
    }
}
