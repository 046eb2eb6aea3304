package net.minecraft;

import com.mojang.blaze3d.platform.InputConstants;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import net.minecraft.client.KeyMapping;

/** Stand-in for the game's Options (GameOptions, intermediary name): key bindings, view flags, camera type. */
public class class_315 {
    /** keyUp (forward) */
    public final KeyMapping field_1894 = new KeyMapping("key.forward", InputConstants.Type.KEYSYM, 87, "key.categories.movement");
    /** keyShift (sneak) */
    public final KeyMapping field_1832 = new KeyMapping("key.sneak", InputConstants.Type.KEYSYM, 340, "key.categories.movement");
    /** keyAttack */
    public final KeyMapping field_1886 = new KeyMapping("key.attack", InputConstants.Type.MOUSE, 0, "key.categories.gameplay");
    /** keyUse */
    public final KeyMapping field_1904 = new KeyMapping("key.use", InputConstants.Type.MOUSE, 1, "key.categories.gameplay");
    /** keyInventory */
    public final KeyMapping field_1822 = new KeyMapping("key.inventory", InputConstants.Type.KEYSYM, 69, "key.categories.inventory");
    /** keyMappings: every binding the game knows (mods append theirs). */
    public final class_304[] field_1839 = {field_1886, field_1904, field_1894, field_1832, field_1822};
    /** hideGui */
    public boolean field_1842;
    /** pauseOnLostFocus */
    public boolean field_1837 = true;
    private class_5498 cameraType = class_5498.field_26664;
    private final File optionsFile;

    public class_315(File gameDir) {
        this.optionsFile = new File(gameDir, "options.txt");
        load();
    }

    /** Reads key codes from options.txt lines {@code key_<name>:<code>}; a missing file keeps the defaults. */
    public void load() {
        if (!optionsFile.isFile()) return;
        try (BufferedReader r = Files.newBufferedReader(optionsFile.toPath())) {
            for (String line; (line = r.readLine()) != null; ) {
                int c = line.lastIndexOf(':');
                if (c < 0) continue;
                String k = line.substring(0, c).trim(), v = line.substring(c + 1).trim();
                for (class_304 m : field_1839) {
                    if (k.equals("key_" + m.name)) {
                        // Only plain integer codes are taken and other values are silently
                        // skipped, whereas the game's own options.txt stores keys by name (such as
                        // key.keyboard.w), so a real file leaves every binding at its default
                        // here.
                        try { m.key = Integer.parseInt(v); } catch (NumberFormatException ignored) {}
                    }
                }
            }
        } catch (IOException e) {
            System.err.println("[Options] options.txt not read: " + e);
        }
    }

    /** getCameraType */
    public class_5498 method_31044() { return cameraType; }

    /** setCameraType */
    public void method_31043(class_5498 type) { this.cameraType = type; }
}
