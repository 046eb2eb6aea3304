/*
 * Static predicates that classify block states and item stacks by material, each answering with
 * one tag-membership test or a short OR of tag and exact-item tests, plus a fixed array of ore
 * loot items.
 */
package com.jalberen.cosmetics.compat;

import net.minecraft.tags.BlockTags;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Predicados de material (blocos e itens) por tag ou item.
 */
public final class McRes {

    /**
     * Private constructor, so the class holds only static members and is never instantiated.
     */
    private McRes() {}

    /** Itens de loot de minério. */
    public static final Item[] ORE_LOOT = {Items.f_151050_, Items.f_151053_, Items.f_42413_, Items.f_42616_, Items.f_42534_, Items.f_42451_, Items.f_151051_, Items.f_42792_};

    /**
     * Matches on the item alone, so stack count and other stack data do not change the result.
     */
    public static boolean itemIs(ItemStack s, Item item) { return s.m_150930_(item); }
    // Predicados de tag de bloco.
    public static boolean blockIsLog(BlockState s) { return s.m_204336_(BlockTags.f_13106_); }
    /**
     * Block tests check tag membership, so which blocks match follows the loaded tag data rather
     * than a fixed list.
     */
    public static boolean blockIsBaseStone(BlockState s) { return s.m_204336_(BlockTags.f_13061_); }
    public static boolean blockIsCoalOre(BlockState s) { return s.m_204336_(BlockTags.f_144262_); }
    public static boolean blockIsIronOre(BlockState s) { return s.m_204336_(BlockTags.f_144258_); }
    public static boolean blockIsGoldOre(BlockState s) { return s.m_204336_(BlockTags.f_13043_); }
    public static boolean blockIsDiamondOre(BlockState s) { return s.m_204336_(BlockTags.f_144259_); }
    // Predicados de item.
    public static boolean itemIsWood(ItemStack s) { return s.m_204117_(ItemTags.f_13182_) || s.m_204117_(ItemTags.f_13168_); }
    /**
     * Item checks are joined with OR, so passing any single item or tag test is enough.
     */
    public static boolean itemIsStone(ItemStack s) { return s.m_204117_(ItemTags.f_13166_) || s.m_204117_(ItemTags.f_13165_); }
    public static boolean itemIsCoal(ItemStack s) { return s.m_204117_(ItemTags.f_13160_) || s.m_204117_(ItemTags.f_144316_); }
    public static boolean itemIsIron(ItemStack s) { return s.m_150930_(Items.f_42416_) || s.m_150930_(Items.f_151050_) || s.m_204117_(ItemTags.f_144312_); }
    public static boolean itemIsGold(ItemStack s) { return s.m_150930_(Items.f_42417_) || s.m_150930_(Items.f_151053_) || s.m_204117_(ItemTags.f_13152_); }
    public static boolean itemIsDiamond(ItemStack s) { return s.m_150930_(Items.f_42415_) || s.m_204117_(ItemTags.f_144313_); }
    /**
     * Food asks the stack itself rather than a tag.
     */
    public static boolean itemIsFood(ItemStack s) { return s.m_41614_(); }
}
