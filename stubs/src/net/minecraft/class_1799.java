package net.minecraft;

import net.minecraft.world.item.Item;

/** Stand-in for Minecraft's ItemStack under its intermediary name; the game creates stacks as this class. */
public class class_1799 extends net.minecraft.world.item.ItemStack {
    public static final class_1799 field_8037 = new class_1799(null, 0);

    public class_1799(Item item, int count) {
        super(item, count);
    }
}
