package net.minecraft;

/** Stand-in for Minecraft's SimpleContainer under its intermediary name; all members live in SimpleContainer. */
public class class_1277 extends net.minecraft.world.SimpleContainer {
    public class_1277(int size) {
        super(size);
    }
}
