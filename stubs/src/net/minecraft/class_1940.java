package net.minecraft;

/** Stand-in for the game's LevelSettings: how a new world is set up (the stand-in keeps the game mode). */
public class class_1940 {
    public final class_1934 gameType;

    public class_1940(String levelName, class_1934 gameType, boolean hardcore, class_1267 difficulty,
                      boolean allowCommands, class_1928 gameRules, class_7712 dataConfiguration) {
        // Other arguments are dropped.
        this.gameType = gameType;
    }
}
