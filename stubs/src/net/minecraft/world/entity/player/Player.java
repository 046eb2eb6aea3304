package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.class_1304;
import net.minecraft.class_1799;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;

/**
 * Stand-in for Minecraft's Player: game profile, inventory (slot layout of class_1661: hotbar 0-8,
 * armour 36-39 feet..head, offhand 40), abilities, food, game mode flags, view bob and cape trail.
 */
public abstract class Player extends net.minecraft.class_1309 {
    private final GameProfile profile;
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    private final FoodData foodData = new FoodData();
    public final InventoryMenu field_7498 = new InventoryMenu(); // inventoryMenu
    public int selected;                                         // hotbar slot in the main hand
    public boolean creative, spectator;
    public float f_36099_, f_36100_;                             // oBob, bob
    public double f_36102_, f_36103_, f_36104_;                  // xCloakO, yCloakO, zCloakO
    public double f_36105_, f_36106_, f_36075_;                  // xCloak, yCloak, zCloak

    protected Player(Level level, GameProfile profile) {
        super(level, "player", 0.6F, 1.8F);
        this.profile = profile;
        this.uuid = profile.getId();
    }

    /** getGameProfile */
    public GameProfile m_36316_() { return profile; }
    /** getGameProfile (intermediary name) */
    public GameProfile method_7334() { return m_36316_(); }

    /** getInventory */
    public Inventory m_150109_() { return inventory; }
    /** getAbilities */
    public Abilities m_150110_() { return abilities; }
    /** getFoodData */
    public FoodData method_7344() { return foodData; }

    /** isSpectator */
    public boolean method_7325() { return spectator; }
    /** isCreative */
    public boolean method_7337() { return creative; }

    @Override public class_1799 method_6118(class_1304 slot) {
        return inventory.method_5438(switch (slot) {
            case field_6173 -> selected;
            case field_6171 -> 40;
            case field_6166 -> 36;
            case field_6172 -> 37;
            case field_6174 -> 38;
            case field_6169 -> 39;
        });
    }

    /** Crouching needs the sneak key and feet on something: not while flying or gliding. */
    @Override public boolean method_18276() { return shiftKeyDown && !abilities.f_35935_ && !fallFlying && !method_5765(); }

    @Override protected float currentHeight() { return method_18276() ? 1.5F : fallFlying ? 0.6F : height; }
    @Override protected float eyeHeight() { return method_18276() ? 1.27F : fallFlying ? 0.4F : 1.62F; }

    @Override public Component method_5477() { return Component.m_237113_(profile.getName()); }

    /** View bob follows walking speed; the cape point trails the body like a spring. */
    @Override public void tick() {
        yHeadRot = yRot;
        double dx = x - field_6014, dz = z - field_5969;
        f_36099_ = f_36100_;
        // Minecraft uses the horizontal delta movement and gives 0 while swimming. This stub uses
        // the step since the last tick.
        float target = onGround && method_5805() ? (float) Math.min(0.1, Math.sqrt(dx * dx + dz * dz)) : 0F;
        f_36100_ += (target - f_36100_) * 0.4F;
        f_36102_ = f_36105_;
        f_36103_ = f_36106_;
        f_36104_ = f_36075_;
        double cx = x - f_36105_, cy = y - f_36106_, cz = z - f_36075_;
        // Minecraft snaps only an axis whose gap is over 10, and still adds a quarter of the old
        // gap. This stub snaps all three axes.
        if (Math.abs(cx) > 10 || Math.abs(cy) > 10 || Math.abs(cz) > 10) {
            f_36102_ = f_36105_ = x;
            f_36103_ = f_36106_ = y;
            f_36104_ = f_36075_ = z;
        } else {
            f_36105_ += cx * 0.25;
            f_36106_ += cy * 0.25;
            f_36075_ += cz * 0.25;
        }
        super.tick();
    }

    /** Stand-in for FoodData: the hunger bar. */
    public static class FoodData {
        public int foodLevel = 20;

        /** getFoodLevel */
        public int method_7586() { return foodLevel; }
    }

    /** Stand-in for InventoryMenu. */
    public static class InventoryMenu {
        /** broadcastChanges */
        public void method_7623() {}
    }
}
