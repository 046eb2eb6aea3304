package net.minecraftforge.fml.loading;

import net.minecraftforge.api.distmarker.Dist;

/** Stand-in for FML's FMLEnvironment: which distribution is running (set by the loader). */
public class FMLEnvironment {
    public static Dist dist = Dist.CLIENT;
}
