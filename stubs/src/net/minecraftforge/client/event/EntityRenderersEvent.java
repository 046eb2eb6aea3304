package net.minecraftforge.client.event;

import java.util.Map;
import java.util.Set;

import net.minecraft.client.renderer.entity.LivingEntityRenderer;

/** Stand-in for Forge's EntityRenderersEvent: renderer set-up phases on the mod bus. */
public class EntityRenderersEvent extends net.minecraftforge.eventbus.api.Event {
    /** Lets mods add render layers to the player renderers, keyed by skin model name. */
    public static class AddLayers extends EntityRenderersEvent {
        private final Map<String, LivingEntityRenderer<?, ?>> skins;

        public AddLayers(Map<String, LivingEntityRenderer<?, ?>> skins) { this.skins = skins; }

        public Set<String> getSkins() { return skins.keySet(); }

        public LivingEntityRenderer<?, ?> getSkin(String name) { return skins.get(name); }
    }
}
