package net.minecraft.world;

import net.minecraft.class_1799;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.item.ItemStack;

import java.util.Arrays;

/** Stand-in for Minecraft's SimpleContainer: a fixed number of slots with merging and NBT save/load. */
public class SimpleContainer {
    private final class_1799[] slots;

    public SimpleContainer(int size) {
        slots = new class_1799[size];
        Arrays.fill(slots, class_1799.field_8037);
    }

    /** getItem */
    public class_1799 method_5438(int slot) {
        return slot >= 0 && slot < slots.length ? slots[slot] : class_1799.field_8037;
    }

    /** setItem */
    public void method_5447(int slot, class_1799 stack) {
        if (slot < 0 || slot >= slots.length) return;
        slots[slot] = stack == null || stack.method_7960() ? class_1799.field_8037 : stack;
        // This clamps to the item's maximum stack size, where Minecraft clamps to the container's
        // limit of 64.
        if (stack != null && stack.method_7947() > stack.m_41741_()) stack.m_41764_(stack.m_41741_());
    }

    /** removeItemNoUpdate: takes the whole stack out of the slot. */
    public class_1799 method_5441(int slot) {
        class_1799 s = method_5438(slot);
        if (slot >= 0 && slot < slots.length) slots[slot] = class_1799.field_8037;
        return s;
    }

    /** addItem: merges a copy into matching stacks, then empty slots; returns what did not fit. */
    public class_1799 method_5491(ItemStack stack) {
        if (stack.method_7960()) return class_1799.field_8037;
        class_1799 rest = stack.method_7972();
        ItemStack.mergeInto(slots, slots.length, rest);
        return rest.method_7960() ? class_1799.field_8037 : rest;
    }

    /** fromTag: clears the container, then puts each saved stack back in its Slot (or anywhere free). */
    public void m_7797_(ListTag list) {
        Arrays.fill(slots, class_1799.field_8037);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag t = list.m_128728_(i);
            class_1799 s = ItemStack.m_41712_(t);
            if (s.method_7960()) continue;
            int slot = t.m_128441_("Slot") ? t.m_128445_("Slot") & 255 : -1;
            if (slot < slots.length && slot >= 0 && slots[slot].method_7960()) slots[slot] = s;
            else method_5491(s);
        }
    }

    /** createTag: one compound per non-empty slot with Slot, id and Count. */
    public ListTag m_7927_() {
        ListTag list = new ListTag();
        for (int i = 0; i < slots.length; i++) {
            if (slots[i].method_7960()) continue;
            CompoundTag t = new net.minecraft.class_2487();
            // Minecraft's createTag writes no Slot and its fromTag re-adds every stack, whereas
            // this stub keeps positions.
            t.m_128344_("Slot", (byte) i);
            list.add(slots[i].m_41739_(t));
        }
        return list;
    }
}
