/*
 * One-line text field that keeps its text within the length limit and moves a cursor by mouse and
 * keys; unlike the game's EditBox it has no selection and its keys ignore modifiers, so Ctrl+A, C,
 * V and X do nothing here.
 */
package net.minecraft.client.gui.components;

import net.minecraft.class_327;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/** Stand-in for the game's EditBox: one line of editable text with a cursor, length limit and focus. */
public class EditBox extends AbstractWidget {
    private final class_327 font;
    private String value = "";
    private int cursor;
    private int maxLength = 32;
    private boolean bordered = true;
    private int textColor = 0xE0E0E0;
    private int frame;

    public EditBox(class_327 font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    /** setValue: the text cut to the length limit, cursor at its end. */
    public void method_1852(String text) {
        if (text == null) text = "";
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        cursor = value.length();
    }

    /** getValue */
    public String method_1882() { return value; }

    /** setMaxLength: cuts the current text when it is longer. */
    public void method_1880(int length) {
        maxLength = length;
        if (value.length() > length) method_1852(value);
    }

    /** setBordered */
    public void method_1858(boolean bordered) { this.bordered = bordered; }

    /** setTextColor */
    public void method_1868(int color) { this.textColor = color; }

    /** tick: advances the cursor blink. */
    public void m_94120_() { frame++; }

    private int textX() { return bordered ? x + 4 : x; }

    private int textWidth(String s) {
        // With no font every char counts as six pixels wide; the game's EditBox always measures
        // with its font.
        return font == null ? s.length() * 6 : font.method_27525(Component.m_237113_(s));
    }

    private int indexAt(double mouseX) {
        double rel = mouseX - textX();
        for (int i = 1; i <= value.length(); i++) {
            int before = textWidth(value.substring(0, i - 1)), after = textWidth(value.substring(0, i));
            if (rel < (before + after) / 2.0) return i - 1;
        }
        return value.length();
    }

    private void insert(String s) {
        int room = maxLength - value.length();
        if (room <= 0) return;
        if (s.length() > room) s = s.substring(0, room);
        value = value.substring(0, cursor) + s + value.substring(cursor);
        cursor += s.length();
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (!over(mouseX, mouseY)) return false;
        m_93692_(true);
        if (button == 0) cursor = indexAt(mouseX);
        return true;
    }

    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (!method_25370() || button != 0) return false;
        cursor = indexAt(mouseX);
        return true;
    }

    /** Backspace, Delete, Left, Right, Home and End edit the text; Enter and other keys are left to the screen. */
    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (!visible || !method_25370()) return false;
        switch (keyCode) {
            case 259 -> { if (cursor > 0) { value = value.substring(0, cursor - 1) + value.substring(cursor); cursor--; } }
            case 261 -> { if (cursor < value.length()) value = value.substring(0, cursor) + value.substring(cursor + 1); }
            case 262 -> cursor = Math.min(value.length(), cursor + 1);
            case 263 -> cursor = Math.max(0, cursor - 1);
            case 268 -> cursor = 0;
            case 269 -> cursor = value.length();
            default -> { return false; }
        }
        return true;
    }

    /** Types one printable char at the cursor (not control chars, DEL or the section sign). */
    @Override
    public boolean m_5534_(char codePoint, int modifiers) {
        if (!visible || !method_25370()) return false;
        if (codePoint < ' ' || codePoint == 127 || codePoint == '\u00a7') return false;
        insert(String.valueOf(codePoint));
        return true;
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        if (!visible) return;
        if (bordered) {
            graphics.m_280509_(x - 1, y - 1, x + width + 1, y + height + 1, method_25370() ? 0xFFFFFFFF : 0xFFA0A0A0);
            graphics.m_280509_(x, y, x + width, y + height, 0xFF000000);
        }
        int ty = bordered ? y + (height - 8) / 2 : y;
        if (font != null) { Font f = font;
            graphics.m_280056_(f, value, textX(), ty, textColor, true);
            if (method_25370() && frame / 6 % 2 == 0) {
                int cx = textX() + textWidth(value.substring(0, cursor));
                graphics.m_280509_(cx, ty - 1, cx + 1, ty + 9, 0xFFD0D0D0);
            }
        }
    }
}
