package net.minecraft.resources;

/** Stand-in for Minecraft's ResourceKey: a registry id plus an entry id. */
public class ResourceKey<T> {
    private final ResourceLocation registry;
    private final ResourceLocation location;

    /**
     * Public here; the game makes keys only through create, which interns them.
     */
    public ResourceKey(ResourceLocation registry, ResourceLocation location) {
        this.registry = registry;
        this.location = location;
    }

    /** location */
    public ResourceLocation m_135782_() { return location; }
    /** getValue (intermediary name of location) */
    public ResourceLocation method_29177() { return m_135782_(); }

    @Override public boolean equals(Object o) {
        return o instanceof ResourceKey<?> k && k.registry.equals(registry) && k.location.equals(location);
    }
    @Override public int hashCode() { return 31 * registry.hashCode() + location.hashCode(); }
    @Override public String toString() { return "ResourceKey[" + registry + " / " + location + "]"; }
}
