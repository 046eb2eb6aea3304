package net.minecraft;

/** Stand-in for the game's class of this name (PlayerEntityModel, intermediary view; members live in PlayerModel). */
public class class_591<T extends net.minecraft.world.entity.LivingEntity> extends net.minecraft.client.model.PlayerModel<T> {

    public class_591(boolean slim) { super(slim); }
}
