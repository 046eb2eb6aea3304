package net.minecraft;

/** Stand-in for Minecraft's ResourceLocation under its intermediary name: holds namespace and path. */
public class class_2960 {
    private final String namespace;
    private final String path;

    protected class_2960(String namespace, String path) {
        if (namespace == null || namespace.isEmpty()) namespace = "minecraft";
        for (int i = 0; i < namespace.length(); i++) {
            char c = namespace.charAt(i);
            // Bad characters throw IllegalArgumentException here; the game throws
            // ResourceLocationException.
            if (!(c == '_' || c == '-' || c == '.' || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9')))
                throw new IllegalArgumentException("Non [a-z0-9_.-] character in namespace of location: " + namespace + ":" + path);
        }
        for (int i = 0; i < path.length(); i++) {
            char c = path.charAt(i);
            if (!(c == '_' || c == '-' || c == '.' || c == '/' || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9')))
                throw new IllegalArgumentException("Non [a-z0-9/._-] character in path of location: " + namespace + ":" + path);
        }
        this.namespace = namespace;
        this.path = path;
    }

    public String m_135815_() { return path; }
    public String method_12832() { return m_135815_(); }

    @Override public String toString() { return namespace + ":" + path; }
    @Override public boolean equals(Object o) {
        return o instanceof class_2960 r && r.namespace.equals(namespace) && r.path.equals(path);
    }
    @Override public int hashCode() { return 31 * namespace.hashCode() + path.hashCode(); }
}
