package net.minecraft.client.resources;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import net.minecraft.class_2960;

/** Stand-in for the game's ResourceManager: resources read from the classpath under assets/. */
public class ResourceManager {
    /** Opens {@code assets/<namespace>/<path>}; FileNotFoundException when there is none. */
    public InputStream open(class_2960 id) throws IOException {
        String s = id.toString();
        int c = s.indexOf(':');
        String name = "assets/" + s.substring(0, c) + "/" + s.substring(c + 1);
        ClassLoader cl = Thread.currentThread().getContextClassLoader();
        InputStream in = cl != null ? cl.getResourceAsStream(name) : null;
        if (in == null) in = ResourceManager.class.getClassLoader().getResourceAsStream(name);
        if (in == null) throw new FileNotFoundException(s);
        return in;
    }
}
