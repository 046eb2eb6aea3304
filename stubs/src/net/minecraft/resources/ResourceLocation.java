package net.minecraft.resources;

/** Stand-in for Minecraft's ResourceLocation: a namespace:path id, validated as the game does. */
public class ResourceLocation extends net.minecraft.class_2960 {
    public ResourceLocation(String namespace, String path) {
        super(namespace, path);
    }
}
