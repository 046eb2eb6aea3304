package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.renderer.texture.DynamicTexture;

/** Stand-in for the game's class of this name (TextureManager): textures registered by id. */
public class class_1060 {
    private final Map<class_2960, DynamicTexture> textures = new LinkedHashMap<>();

    /** register: stores the texture under the id, closing one it replaces. */
    public void m_118495_(class_2960 id, DynamicTexture texture) {
        DynamicTexture old = textures.put(id, texture);
        if (old != null && old != texture) old.close();
    }

    /** getTexture: the texture under the id, or null. */
    public DynamicTexture m_118506_(class_2960 id) { return textures.get(id); }

    /** destroyTexture: removes and closes the texture under the id. */
    public void method_4615(class_2960 id) {
        DynamicTexture old = textures.remove(id);
        if (old != null) old.close();
    }
}
