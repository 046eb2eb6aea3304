package net.minecraft;

/** Stand-in for Minecraft's ParticleOptions: a particle kind by its registry path. */
public interface class_2394 {
    String id();
}
