package net.minecraft.world.item;

/** Stand-in for Minecraft's Items: the items the mod names, each with its registry path. */
public class Items {
    public static final Item f_42413_ = new Item("coal");
    public static final Item f_42415_ = new Item("diamond");
    public static final Item f_42416_ = new Item("iron_ingot");
    public static final Item f_42417_ = new Item("gold_ingot");
    public static final Item f_42451_ = new Item("redstone");
    public static final Item f_42534_ = new Item("lapis_lazuli");
    public static final Item f_42616_ = new Item("emerald");
    /**
     * A plain item here; in Minecraft, ancient debris is a fire-resistant block item.
     */
    public static final Item f_42792_ = new Item("ancient_debris");
    public static final Item f_151050_ = new Item("raw_iron");
    public static final Item f_151051_ = new Item("raw_copper");
    public static final Item f_151053_ = new Item("raw_gold");
}
