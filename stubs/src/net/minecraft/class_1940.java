package net.minecraft;

/** Stand-in for the game's LevelSettings: how a new world is set up. */
public class class_1940 {
    public final String levelName;
    public final class_1934 gameType;
    public final boolean hardcore;
    public final class_1267 difficulty;
    public final boolean allowCommands;
    public final class_1928 gameRules;
    public final class_7712 dataConfiguration;

    public class_1940(String levelName, class_1934 gameType, boolean hardcore, class_1267 difficulty,
                      boolean allowCommands, class_1928 gameRules, class_7712 dataConfiguration) {
        this.levelName = levelName;
        this.gameType = gameType;
        this.hardcore = hardcore;
        this.difficulty = difficulty;
        this.allowCommands = allowCommands;
        this.gameRules = gameRules;
        this.dataConfiguration = dataConfiguration;
    }
}
