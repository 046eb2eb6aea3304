package com.jalberen.cosmetics.bb;

import java.util.Locale;

/**
 * What an outliner group is attached to, read from its name (the parenting-mode convention).
 *
 * <p>A group whose name is a vanilla player part ({@code Head}, {@code Body}, {@code LeftArm},
 * {@code RightArm}, {@code LeftLeg}, {@code RightLeg}, {@code Cape}) follows that part; case,
 * spaces, '_', '-' and '.' do not count, so "Left Arm" and "left_arm" are LEFT_ARM too. Only the
 * whole name matches: "Head Layer" or "Headband" stay NONE. The names of places the mod does not
 * draw with the player ({@code World}, {@code Hud}, {@code Gui}, {@code Camera}, {@code Skull},
 * {@code Portrait}) give SPECIAL, which the parser hides with its subtree. Anything else is NONE.
 */
public enum ParentType {
    /**
     * Head, body and cape have zero offsets. The arm and leg values are those parts' rest pivots.
     */
    NONE(0f, 0f, 0f),
    SPECIAL(0f, 0f, 0f),
    CAPE(0f, 0f, 0f),
    HEAD(0f, 0f, 0f),
    BODY(0f, 0f, 0f),
    LEFT_ARM(5f, 2f, 0f),
    RIGHT_ARM(-5f, 2f, 0f),
    LEFT_LEG(1.9f, 12f, 0f),
    RIGHT_LEG(-1.9f, 12f, 0f);

    /**
     * The part's rest pivot in vanilla model pixels (x, y as the part stores them, z negated).
     * VanillaPose adds {@code offsetX - part.x}, {@code offsetY - part.y} and
     * {@code offsetZ + part.z} to the node, so a part at rest moves it by zero and only the
     * live change from the rest pose reaches the Blockbench node.
     */
    public final float offsetX, offsetY, offsetZ;

    ParentType(float offsetX, float offsetY, float offsetZ) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.offsetZ = offsetZ;
    }

    /** True for the types that copy a vanilla part's pose: CAPE and the six body parts. */
    public boolean mimicsVanilla() {
        // Any constant added later counts as mimicking unless it is also excluded here.
        return this != NONE && this != SPECIAL;
    }

    /** The type a group name selects; null or an unknown name gives NONE. */
    public static ParentType of(String groupName) {
        if (groupName == null) return NONE;
        // Separators are dropped before matching, so "Right Arm" becomes "rightarm".
        String key = groupName.replaceAll("[\\s_.\\-]", "").toLowerCase(Locale.ROOT);
        switch (key) {
            case "head": return HEAD;
            case "body": return BODY;
            case "leftarm": return LEFT_ARM;
            case "rightarm": return RIGHT_ARM;
            case "leftleg": return LEFT_LEG;
            case "rightleg": return RIGHT_LEG;
            case "cape": return CAPE;
            case "world":
            case "hud":
            case "gui":
            case "camera":
            case "skull":
            case "portrait":
                return SPECIAL;
            // "Head Layer" becomes "headlayer" and so lands here.
            default: return NONE;
        }
    }
}
