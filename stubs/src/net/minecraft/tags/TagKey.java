package net.minecraft.tags;

import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;

/** Stand-in for Minecraft's TagKey: a named tag whose membership is a plain rule on the registry path. */
public class TagKey<T> implements Predicate<T> {
    private final String name;
    private final Function<T, String> pathOf;
    private final Predicate<String> rule;

    public TagKey(String name, Function<T, String> pathOf, Predicate<String> rule) {
        this.name = name;
        this.pathOf = pathOf;
        this.rule = rule;
    }

    /** A tag that holds exactly the given paths. */
    public static <T> TagKey<T> of(String name, Function<T, String> pathOf, String... paths) {
        Set<String> set = Set.of(paths);
        return new TagKey<>(name, pathOf, set::contains);
    }

    /** Whether the entry is in this tag. */
    @Override public boolean test(T entry) { return entry != null && rule.test(pathOf.apply(entry)); }

    /**
     * Gives "#minecraft:name"; the game's TagKey prints its registry and id.
     */
    @Override public String toString() { return "#minecraft:" + name; }
}
