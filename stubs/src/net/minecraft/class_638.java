package net.minecraft;

import java.util.List;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/** Stand-in for Minecraft's ClientLevel: the level the client shows. */
public class class_638 extends net.minecraft.world.level.Level {
    public class_638(ResourceKey<Level> dimension) {
        super(dimension);
    }

    /** players */
    public List<class_742> method_18456() { return entitiesOf(class_742.class); }
}
