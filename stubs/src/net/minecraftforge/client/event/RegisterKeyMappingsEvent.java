package net.minecraftforge.client.event;

import java.util.List;

import net.minecraft.class_304;

/** Stand-in for Forge's RegisterKeyMappingsEvent: mods add their key mappings to the game's list. */
public class RegisterKeyMappingsEvent extends net.minecraftforge.eventbus.api.Event {
    private final List<class_304> keyMappings;

    public RegisterKeyMappingsEvent(List<class_304> keyMappings) { this.keyMappings = keyMappings; }

    public void register(class_304 key) { keyMappings.add(key); }
}
