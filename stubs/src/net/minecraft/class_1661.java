package net.minecraft;

import java.util.Arrays;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Stand-in for Minecraft's Inventory under its intermediary name (base of Inventory): slots 0-35
 * main (0-8 hotbar), 36-39 armour (feet, legs, chest, head), 40 offhand.
 */
public class class_1661 {
    private static final int MAIN_SIZE = 36;
    private final class_1799[] slots = new class_1799[41];

    protected class_1661(Player owner) {
        Arrays.fill(slots, class_1799.field_8037);
    }

    /** getItem */
    public class_1799 method_5438(int slot) {
        return slot >= 0 && slot < slots.length ? slots[slot] : class_1799.field_8037;
    }

    /** setItem */
    public void method_5447(int slot, class_1799 stack) {
        if (slot >= 0 && slot < slots.length) slots[slot] = stack == null || stack.method_7960() ? class_1799.field_8037 : stack;
    }

    /**
     * add: moves the stack into the main slots, first onto matching stacks, then into empty ones;
     * the given stack shrinks by what was taken. True when all of it went in.
     */
    public boolean method_7394(class_1799 stack) {
        if (stack.method_7960()) return false;
        // Never fills the offhand or prefers the selected slot, as the game's add does.
        ItemStack.mergeInto(slots, MAIN_SIZE, stack);
        return stack.method_7960();
    }

    /** countItem: total count of the item over all slots. */
    public int method_18861(class_1792 item) {
        int n = 0;
        for (class_1799 s : slots) if (!s.method_7960() && s.m_41720_() == item) n += s.method_7947();
        return n;
    }
}
