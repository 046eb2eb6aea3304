package net.minecraft.world.item;

import net.minecraft.class_1799;
import net.minecraft.class_1792;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.tags.ItemTags;

import java.util.Objects;

/** Stand-in for Minecraft's ItemStack: an item, a count and an optional NBT tag. */
public class ItemStack {
    private final Item item;
    private int count;
    private CompoundTag tag;

    protected ItemStack(Item item, int count) {
        this.item = item;
        this.count = item == null ? 0 : count;
    }

    /** getItem; null for the empty stack. */
    public Item m_41720_() { return method_7960() ? null : item; }

    /** isEmpty */
    public boolean method_7960() { return item == null || count <= 0; }

    /** getCount */
    public int method_7947() { return method_7960() ? 0 : count; }

    /** setCount; the shared empty stack never changes. */
    public void m_41764_(int count) {
        if (this != class_1799.field_8037) this.count = count;
    }

    /** getMaxStackSize */
    public int m_41741_() { return item == null ? 64 : item.maxStackSize(); }

    /** copy */
    public class_1799 method_7972() {
        if (method_7960()) return class_1799.field_8037;
        ItemStack c = new class_1799(item, count);
        if (tag != null) c.tag = tag.m_6426_();
        return (class_1799) c;
    }

    /** split: takes up to n items off this stack into a new one. */
    public class_1799 m_41620_(int n) {
        int k = Math.min(n, method_7947());
        if (k <= 0) return class_1799.field_8037;
        ItemStack part = method_7972();
        part.count = k;
        count -= k;
        return (class_1799) part;
    }

    /** isSameItemSameTags */
    public static boolean m_150942_(ItemStack a, ItemStack b) {
        if (a.method_7960() || b.method_7960()) return a.method_7960() && b.method_7960();
        return a.item == b.item && Objects.equals(a.tag, b.tag);
    }

    /** Moves the stack into slots 0..n-1, first onto matching stacks, then into empty ones; it shrinks by what was taken. */
    public static void mergeInto(class_1799[] slots, int n, ItemStack stack) {
        for (int i = 0; i < n && !stack.method_7960(); i++) {
            class_1799 s = slots[i];
            if (!s.method_7960() && m_150942_(s, stack)) {
                int move = Math.min(stack.method_7947(), s.m_41741_() - s.method_7947());
                if (move > 0) {
                    s.m_41764_(s.method_7947() + move);
                    stack.m_41764_(stack.method_7947() - move);
                }
            }
        }
        for (int i = 0; i < n && !stack.method_7960(); i++) {
            if (slots[i].method_7960()) slots[i] = stack.m_41620_(stack.m_41741_());
        }
    }

    /** is(Item) */
    public boolean m_150930_(Item item) { return !method_7960() && this.item == item; }

    /** is(tag) */
    public boolean m_204117_(ItemTags tag) { return !method_7960() && tag.test(item); }

    /** isEdible: the item has food properties. */
    public boolean m_41614_() { return !method_7960() && item.isFood(); }

    /** getHoverName: the item's display name. */
    public MutableComponent method_7964() {
        // Minecraft gives a custom name from the display tag first. This stub always gives the
        // item's own name.
        return Component.m_237113_(method_7960() ? "Air" : item.displayName());
    }

    /** save: id, Count and tag into the given compound. */
    public CompoundTag m_41739_(CompoundTag out) {
        // Minecraft writes the item's registry key in whatever namespace it has. Here the
        // namespace is always minecraft.
        out.m_128359_("id", method_7960() ? "minecraft:air" : "minecraft:" + item.path());
        out.m_128344_("Count", (byte) method_7947());
        if (tag != null) out.method_10566("tag", tag.m_6426_());
        return out;
    }

    /** of: reads a stack written by save; unknown items give the empty stack. */
    public static class_1799 m_41712_(CompoundTag in) {
        Item it = class_1792.byId(in.m_128461_("id"));
        int n = in.m_128445_("Count");
        if (it == null || n <= 0) return class_1799.field_8037;
        ItemStack s = new class_1799(it, n);
        if (in.m_128441_("tag")) s.tag = in.m_128469_("tag").m_6426_();
        return (class_1799) s;
    }

    @Override public String toString() { return method_7947() + " " + (method_7960() ? "air" : item.path()); }
}
