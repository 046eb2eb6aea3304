package net.minecraft;

/** Stand-in for the game's LevelResource: a path inside a world's save folder. */
public final class class_5218 {
    /** ROOT: the save folder itself. */
    public static final class_5218 field_24188 = new class_5218(".");

    private final String id;

    private class_5218(String id) { this.id = id; }

    /** getId: the path relative to the save folder. */
    public String method_27423() { return id; }
}
