package net.minecraft;

/** Stand-in for the game's class of this name (LivingEntityRenderer, intermediary view). */
public abstract class class_922<T extends net.minecraft.world.entity.LivingEntity, M> extends net.minecraft.client.renderer.entity.LivingEntityRenderer<T, M> {

    protected class_922(M model) { super(model); }

    /** getOverlayCoords: white flash in u (0..15), red hurt tint in v (3 when hurt, else 10). */
    public static int method_23622(class_1309 entity, float whiteOverlay) {
        int u = Math.max(0, Math.min(15, (int) (whiteOverlay * 15f)));
        // Only hurt time turns on the red tint here; the game's renderer also gives it while the
        // death time is above zero.
        return class_4608.method_23625(u, entity.field_6235 > 0 ? 3 : 10);
    }
}
