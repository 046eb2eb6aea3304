package net.minecraftforge.eventbus.api;

/** Stand-in for Forge's EventPriority: listener order on a bus, first to last. */
public enum EventPriority {
    HIGHEST, HIGH, NORMAL, LOW, LOWEST
}
