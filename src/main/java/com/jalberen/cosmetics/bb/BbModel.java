package com.jalberen.cosmetics.bb;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The in-memory form of one Blockbench model: the outline tree, the elements
 * with their quads, the embedded texture images, and the animation clips.
 */
public final class BbModel {

    /** One embedded texture: png bytes plus its uv size. */
    public static final class Texture {
        /** May be null. */
        public final byte[] png;
        public final float uvWidth;
        public final float uvHeight;

        Texture(byte[] png, float uvWidth, float uvHeight) {
            this.png = png;
            this.uvWidth = uvWidth;
            this.uvHeight = uvHeight;
        }
    }

    /**
     * One quad: vertex positions relative to its element, uv per vertex,
     * and the face normal.
     */
    public static final class Quad {
        public final int texture;
        public final float[] pos;   // 12: v0..v3 xyz
        public final float[] uv;    // 8: v0..v3 uv
        public final float nx, ny, nz;

        Quad(int texture, float[] pos, float[] uv, float nx, float ny, float nz) {
            this.texture = texture;
            this.pos = pos;
            this.uv = uv;
            this.nx = nx;
            this.ny = ny;
            this.nz = nz;
        }
    }

    /**
     * An element: origin and euler rotation [x,y,z] in radians, applied
     * Z→Y→X; quad positions stay relative to the element origin.
     */
    public static final class Element {
        public final float[] position;
        public final float[] rotation;
        public final Quad[] quads;

        Element(float[] position, float[] rotation, Quad[] quads) {
            this.position = position;
            this.rotation = rotation;
            this.quads = quads;
        }
    }

    /** One outline node. */
    public static final class Node {
        public final String uuid;
        public final String name;
        public final ParentType parentType;
        public final float[] pivot;
        /** Bind-pose offset; the animated position is added on top. */
        public final float[] position;
        /** Bind-pose euler rotation in radians; the animated rotation is added on top. */
        public final float[] rotation;
        public final List<Node> children = new ArrayList<>();
        public final List<Element> elements = new ArrayList<>();
        /** Index into the pose arrays. */
        public int index;
        /** True for nodes under a body-mimic bone. */
        public boolean underMimic;
        /** Runtime: when set, the node and its children are not rendered. */
        public boolean hidden;

        Node(String uuid, String name, ParentType parentType,
             float[] pivot, float[] position, float[] rotation) {
            this.uuid = uuid;
            this.name = name;
            this.parentType = parentType;
            this.pivot = pivot;
            this.position = position;
            this.rotation = rotation;
        }
    }

    public final String name;
    public final List<Texture> textures;
    /** Root of the outline tree. */
    public final Node root;
    /** All nodes. */
    public final List<Node> nodes;
    public final Map<String, BbAnimation> animations;
    /** Bounding box of the model. */
    public final float[] min;
    public final float[] max;
    public final boolean hasGeometry;
    /** True when any node carries a parent type — mimic awareness needed. */
    public final boolean hasParentTypes;
    public final int quadCount;

    BbModel(String name, List<Texture> textures, Node root, List<Node> nodes,
            LinkedHashMap<String, BbAnimation> animations,
            float[] min, float[] max, boolean hasGeometry,
            boolean hasParentTypes, int quadCount) {
        this.name = name;
        // The lists and map are wrapped, not copied, so the builder must not change them
        // afterwards.
        this.textures = Collections.unmodifiableList(textures);
        this.root = root;
        this.nodes = Collections.unmodifiableList(nodes);
        this.animations = Collections.unmodifiableMap(animations);
        this.min = min;
        this.max = max;
        this.hasGeometry = hasGeometry;
        this.hasParentTypes = hasParentTypes;
        this.quadCount = quadCount;
    }

    public BbAnimation animation(String name) {
        // A null name returns null rather than querying the map.
        return name == null ? null : animations.get(name);
    }

    /**
     * Rough resident bytes: the quad floats plus the png payloads.
     */
    public long approxBytes() {
        // Example: 100 quads give 100 × 23 × 4 = 9200 bytes before texture data.
        long bytes = quadCount * 23L * 4L;   // 23 floats per quad (12 pos + 8 uv + 3 normal)
        for (Texture t : textures) {
            if (t.png != null) bytes += t.png.length;
        }
        return bytes;
    }
}
