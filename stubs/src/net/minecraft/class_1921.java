package net.minecraft;

/** Stand-in for the game's class of this name (RenderLayer, intermediary view of RenderType). */
public class class_1921 extends net.minecraft.client.renderer.RenderType {

    public class_1921(String name, class_2960 texture) { super(name, texture); }

    /** Opaque entity geometry with the given texture. */
    public static class_1921 method_23572(class_2960 texture) { return new class_1921("entity_solid", texture); }

    /** Alpha-tested entity geometry without back-face culling. */
    public static class_1921 method_23578(class_2960 texture) { return new class_1921("entity_cutout_no_cull", texture); }
}
