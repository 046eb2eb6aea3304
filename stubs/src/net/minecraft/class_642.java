package net.minecraft;

/** Stand-in for the game's ServerData: a saved server entry. */
public class class_642 {
    /** name */
    public String field_3752;
    /** ip (address as typed) */
    public String field_3761;

    /**
     * This stub ignores the lan flag; the game's ServerData keeps it.
     */
    public class_642(String name, String ip, boolean lan) {
        this.field_3752 = name;
        this.field_3761 = ip;
    }
}
