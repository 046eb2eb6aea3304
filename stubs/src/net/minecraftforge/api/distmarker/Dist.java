package net.minecraftforge.api.distmarker;

/** Stand-in for Forge's Dist: physical client or dedicated server. */
public enum Dist {
    CLIENT, DEDICATED_SERVER
}
