package net.minecraftforge.fml;

/** Stand-in for FML's LogicalSide: client or server logic. */
public enum LogicalSide {
    CLIENT, SERVER
}
