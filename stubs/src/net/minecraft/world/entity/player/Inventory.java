package net.minecraft.world.entity.player;

/** Stand-in for Minecraft's Inventory: the player's slots; all members live in class_1661. */
public class Inventory extends net.minecraft.class_1661 {
    public Inventory(Player owner) {
        super(owner);
    }
}
