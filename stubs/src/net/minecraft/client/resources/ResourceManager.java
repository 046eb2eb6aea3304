package net.minecraft.client.resources;

/** Stand-in for the game's ResourceManager (PostChain reads its files from the classpath). */
public class ResourceManager {
}
