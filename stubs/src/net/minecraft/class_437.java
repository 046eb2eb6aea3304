package net.minecraft;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.Component;

/**
 * Stand-in for the game's Screen under its intermediary name. It is the base of all screens here
 * (net.minecraft.client.gui.screens.Screen extends it), so members of both names live here.
 */
public abstract class class_437 {
    /** title */
    public final Component field_22785;
    /** minecraft */
    public class_310 field_22787;
    /** width, height (GUI-scaled) */
    public int field_22789, field_22790;
    /** font (same object as f_96547_) */
    public net.minecraft.class_327 field_22793;
    /** font (same object as field_22793) */
    public Font f_96547_;
    private final List<class_364> children = new ArrayList<>();
    private final List<AbstractWidget> renderables = new ArrayList<>();
    private class_364 focused;

    protected class_437(Component title) {
        this.field_22785 = title;
    }

    /** init(minecraft, width, height): the game calls it when the screen is shown or resized. */
    public final void m_6575_(Minecraft mc, int width, int height) {
        this.field_22787 = (class_310) mc;
        this.field_22793 = mc.field_1772;
        this.f_96547_ = mc.field_1772;
        this.field_22789 = width;
        this.field_22790 = height;
        children.clear();
        renderables.clear();
        focused = null;
        method_25426();
    }

    /** init(): subclasses add their widgets here. */
    protected void method_25426() {}

    /** addRenderableWidget */
    protected <T extends AbstractWidget> T m_142416_(T widget) {
        children.add(widget);
        renderables.add(widget);
        return widget;
    }

    /** children */
    public List<? extends class_364> method_25396() { return children; }

    /** setFocused: unfocuses the previous child and focuses the given one (null for none). */
    public void method_25395(class_364 listener) {
        if (focused != null && focused != listener) focused.m_93692_(false);
        focused = listener;
        if (listener != null) listener.m_93692_(true);
    }

    /** tick */
    public void method_25393() {}

    /** removed: called when another screen replaces this one. */
    public void method_25432() {}

    /** onClose: back to no screen. */
    public void method_25419() { field_22787.method_1507(null); }

    /** isPauseScreen */
    public boolean method_25421() { return true; }

    /** render: draws the widgets. */
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        for (AbstractWidget w : renderables) w.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    /** renderBackground: dims the whole screen. */
    public void m_280273_(GuiGraphics graphics) {
        graphics.m_280509_(0, 0, field_22789, field_22790, 0xC0101010);
    }

    /** mouseClicked: the first child that takes the click becomes focused. */
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        for (class_364 c : children) {
            if (c.m_6375_(mouseX, mouseY, button)) {
                method_25395(c);
                return true;
            }
        }
        return false;
    }

    /** mouseDragged: to the focused child, left button only. */
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // No dragging flag here; the game passes drags only after a click started one.
        return focused != null && button == 0 && focused.m_7979_(mouseX, mouseY, button, dragX, dragY);
    }

    /** keyPressed: Escape closes the screen, other keys go to the focused child. */
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // Escape always closes here; Screen asks shouldCloseOnEsc first, and moves focus on Tab or
        // arrow keys the child does not take.
        if (keyCode == 256) {
            method_25419();
            return true;
        }
        return focused != null && focused.m_7933_(keyCode, scanCode, modifiers);
    }

    /** charTyped: to the focused child. */
    public boolean m_5534_(char codePoint, int modifiers) {
        return focused != null && focused.m_5534_(codePoint, modifiers);
    }
}
