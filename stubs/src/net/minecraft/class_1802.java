package net.minecraft;

import net.minecraft.world.item.Item;

/** Stand-in for Minecraft's Items under its intermediary name. */
public class class_1802 extends net.minecraft.world.item.Items {
    public static final Item field_8477 = f_42415_;
    public static final Item field_8705 = new Item("water_bucket", 1, false);
    public static final Item field_8833 = new Item("elytra", 1, false);
}
