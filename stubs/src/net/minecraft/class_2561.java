package net.minecraft;

/** Stand-in for Minecraft's Component under its intermediary name; all members live in Component. */
public interface class_2561 extends net.minecraft.network.chat.Component {
}
