/*
 * Turns the JSON of a Blockbench model into a BbModel: the byte entry decodes UTF-8 and hands the
 * parsed object to a one-shot Builder, whose build() runs the whole pipeline. Textures are read
 * first because every face resolves its slot and UV scale against them; elements and group
 * definitions are then indexed by uuid, the outliner is walked recursively to create nodes, and
 * elements it never references are attached to a zero-pivot root. Animations are read only after
 * all nodes are registered, since animators look nodes up by uuid or name, and world-space bounds
 * come last. Static helpers turn absent or wrong-typed JSON values into null, zero or fallback
 * values.
 */
package com.jalberen.cosmetics.bb;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.jalberen.cosmetics.util.J8;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Parses a {@code .bbmodel} (the JSON file Blockbench saves) into a {@link BbModel}.
 *
 * <p>Supported: cube elements (with per-face UVs, box UV and inflate) and mesh elements contributing
 * their polygons as quads, the outliner tree (groups + element references) with the parenting-mode
 * convention, and the embedded animation set (rotation/position/scale channels with pre/post data
 * points and bezier handles; keyframe ordering is normalised). Skipped: non-bone animators and
 * keyframes of other channels.
 *
 * <p>Rotations are stored in degrees in the file and returned here in radians, converted once.
 */
public final class BbParser {

    /** Texture slots beyond this are ignored. */
    public static final int MAX_TEXTURES = 64;
    /** Models with more elements than this are rejected. */
    public static final int MAX_ELEMENTS = 20_000;

    private BbParser() {}

    /** Reads a UTF-8 file. */
    public static BbModel parse(byte[] bytes) {
        // The top-level JSON value must be an object; Gson's getAsJsonObject throws otherwise.
        return parse(J8.json(new String(bytes, StandardCharsets.UTF_8)).getAsJsonObject());
    }

    public static BbModel parse(JsonObject json) {
        // A fresh Builder per call, so no lookup tables or counters carry over between parses.
        return new Builder(json).build();
    }

    // ---------------- builder ----------------

    private static final String[] FACE_NAMES = {"north", "east", "south", "west", "up", "down"};
    /** Outward normal per face, indexed like {@link #FACE_NAMES}. */
    private static final float[][] FACE_NORMALS = {
        {0, 0, -1},            // north (-z)
        {1, 0, 0},             // east (+x)
        {0, 0, 1},             // south (+z)
        {-1, 0, 0},            // west (-x)
        {0, 1, 0},             // up (+y)
        {0, -1, 0},            // down (-y)
    };

    /**
     * Mutable state for one parse; build() fills its fields in a fixed order, and one instance is
     * meant for one model only.
     */
    private static final class Builder {
        final JsonObject json;
        final List<BbModel.Texture> textures = new ArrayList<>();
        final List<BbModel.Node> nodes = new ArrayList<>();
        /**
         * Raw element JSON by uuid, so bare uuid strings in the outliner can be resolved to their
         * definitions.
         */
        final Map<String, JsonObject> elementsByUuid = new HashMap<>();
        /**
         * Entries of the top-level groups array by uuid; outliner group objects fall back to these
         * for name, origin, rotation and visibility when their own value is absent or null.
         */
        final Map<String, JsonObject> groupDefs = new HashMap<>();
        /**
         * Uuids already built through the outliner; the leftover pass in build() skips them so
         * they are not also added to the root.
         */
        final Set<String> placed = new HashSet<>();
        /**
         * Both lookup maps are filled by register and consulted by readAnimations to match
         * animators to nodes.
         */
        final Map<String, BbModel.Node> byUuid = new HashMap<>();
        final Map<String, BbModel.Node> byName = new HashMap<>();
        /**
         * quadCount sums the quads of every built element; elementCount counts built elements
         * only, so skipped, empty and locator entries don't count.
         */
        int quadCount, elementCount;

        Builder(JsonObject json) {
            this.json = json;
        }

        BbModel build() {
            // Must run before any element is built: textureIndex bounds-checks against
            // textures.size() and face UVs are divided by each texture's UV size.
            readTextures();

            JsonArray elements = arr(json, "elements");
            if (elements != null) {
                // The limit applies to the raw array length, including entries that later turn out
                // to be non-objects or skipped types.
                if (elements.size() > MAX_ELEMENTS) {
                    throw new IllegalArgumentException("juda ko'p element: " + elements.size());
                }
                for (JsonElement e : elements) {
                    if (!e.isJsonObject()) continue;
                    String uuid = str(e.getAsJsonObject(), "uuid");
                    if (uuid != null) elementsByUuid.put(uuid, e.getAsJsonObject());
                }
            }
            JsonArray groups = arr(json, "groups");
            if (groups != null) {
                for (JsonElement g : groups) {
                    if (!g.isJsonObject()) continue;
                    String uuid = str(g.getAsJsonObject(), "uuid");
                    if (uuid != null) groupDefs.put(uuid, g.getAsJsonObject());
                }
            }

            // Virtual root in world space.
            BbModel.Node root = new BbModel.Node(null, str(json, "name"), ParentType.NONE,
                    new float[3], new float[3], new float[3]);
            // Registered first, so the root always has node index 0.
            register(root);

            JsonArray outliner = arr(json, "outliner");
            if (outliner != null) {
                for (JsonElement n : outliner) buildNode(n, root);
            }
            // Elements not referenced from the outliner go to the root level.
            if (elements != null) {
                // Elements without a uuid can never be referenced from the outliner, so they
                // always land here; they are built against the root pivot, which is zero.
                for (JsonElement e : elements) {
                    if (!e.isJsonObject()) continue;
                    String uuid = str(e.getAsJsonObject(), "uuid");
                    if (uuid != null && placed.contains(uuid)) continue;
                    BbModel.Element el = buildElement(e.getAsJsonObject(), root.pivot);
                    if (el != null) root.elements.add(el);
                }
            }

            // Relies on the node maps filled by the outliner walk above.
            LinkedHashMap<String, BbAnimation> animations = readAnimations();

            float[] min = {Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY};
            float[] max = {Float.NEGATIVE_INFINITY, Float.NEGATIVE_INFINITY, Float.NEGATIVE_INFINITY};
            accumulateBounds(root, new Mat4(), min, max);
            // With no visible corners, min stays at +infinity and exceeds max, so both collapse to
            // the origin.
            if (min[0] > max[0]) {
                min = new float[3];
                max = new float[3];
            }

            boolean hasParentTypes = false;
            // Hidden nodes don't count, even if their name selects a vanilla-mimicking parent
            // type.
            for (BbModel.Node n : nodes) if (!n.hidden && n.parentType.mimicsVanilla()) hasParentTypes = true;

            return new BbModel(str(json, "name"), textures, root, nodes, animations, min, max,
                    elementCount > 0, hasParentTypes, quadCount);
        }

        void register(BbModel.Node node) {
            // The index equals the list position; since groups register before their children,
            // nodes ends up in depth-first pre-order.
            node.index = nodes.size();
            nodes.add(node);
            if (node.uuid != null) byUuid.put(node.uuid, node);
            // With duplicate names, the first registered node keeps the name for lookups.
            if (node.name != null) byName.putIfAbsent(node.name, node);
        }

        void readTextures() {
            JsonArray list = arr(json, "textures");
            if (list == null) return;
            JsonObject res = obj(json, "resolution");
            // The global resolution applies only when a texture lacks its own uv_width or
            // uv_height.
            Float resW = res != null ? num(res, "width") : null;
            Float resH = res != null ? num(res, "height") : null;

            for (JsonElement e : list) {
                // Slots beyond the limit are dropped, so face indices of 64 or more resolve to -1
                // in textureIndex.
                if (textures.size() >= MAX_TEXTURES) break;
                if (!e.isJsonObject()) {
                    // A placeholder keeps later slots aligned with the file's numeric texture
                    // indices.
                    textures.add(new BbModel.Texture(null, 16, 16));
                    continue;
                }
                JsonObject t = e.getAsJsonObject();
                // Only embedded PNG data URLs yield pixels; any other source leaves png null and
                // moves on to the later size fallbacks.
                byte[] png = decodePngDataUrl(str(t, "source"));
                int[] size = png != null ? pngSize(png) : null;
                // uv_width/uv_height per texture; fallbacks in order:
                // global resolution, PNG dimensions, width/height, 16.
                float uvW = first(num(t, "uv_width"), resW, size != null ? (float) size[0] : null,
                        num(t, "width"), 16f);
                // Example: no uv_height, a resolution height of 64 and a 128-tall embedded PNG
                // give uvH 64; without the resolution it would be 128.
                float uvH = first(num(t, "uv_height"), resH, size != null ? (float) size[1] : null,
                        num(t, "height"), 16f);
                textures.add(new BbModel.Texture(png, uvW, uvH));
            }
        }

        /** Builds one outliner entry (group object or bare element UUID) under {@code parent}. */
        void buildNode(JsonElement nodeJson, BbModel.Node parent) {
            // A bare primitive is an element uuid pointing into the elements array.
            if (nodeJson.isJsonPrimitive()) {
                String uuid = nodeJson.getAsString();
                JsonObject el = elementsByUuid.get(uuid);
                if (el == null) return; // dangling reference — skipped
                placed.add(uuid);
                // The element's origin is expressed relative to the containing group's pivot.
                BbModel.Element built = buildElement(el, parent.pivot);
                if (built != null) parent.elements.add(built);
                return;
            }
            if (!nodeJson.isJsonObject()) return;
            JsonObject node = nodeJson.getAsJsonObject();
            String uuid = str(node, "uuid");
            JsonObject def = uuid != null ? groupDefs.get(uuid) : null;
            // An invisible group hides its whole subtree.
            boolean invisible = Boolean.FALSE.equals(bool(node, def, "visibility"));

            String name = pickStr(node, def, "name");
            // The origin becomes the node's pivot, and its position is the offset from the
            // parent's pivot. Example: parent pivot (0,8,0) and origin (0,24,0) give position
            // (0,16,0).
            float[] origin = vec(pick(node, def, "origin"), 0);
            float[] rotation = toRadians(vec(pick(node, def, "rotation"), 0));

            BbModel.Node group = new BbModel.Node(uuid, name != null ? name : "group",
                    ParentType.of(name), origin, sub(origin, parent.pivot), rotation);
            // Once a vanilla-mimicking group appears, underMimic stays true for its entire
            // subtree.
            group.underMimic = parent.underMimic || group.parentType.mimicsVanilla();
            // Hidden groups are still registered and their children still built; here the flag
            // only excludes them from bounds and hasParentTypes.
            group.hidden = parent.hidden || invisible || group.parentType == ParentType.SPECIAL;
            // Registered before recursing, so a parent's index is always lower than its
            // children's.
            register(group);
            parent.children.add(group);

            JsonArray children = arr(node, "children");
            if (children != null) {
                for (JsonElement c : children) buildNode(c, group);
            }
        }

        /** Returns null when the element is skipped (hidden / unsupported type / degenerate). */
        BbModel.Element buildElement(JsonObject el, float[] parentPivot) {
            // Only an explicit false hides an element; unlike groups, there is no definition
            // object to fall back to.
            if (Boolean.FALSE.equals(bool(el, null, "visibility"))) return null;
            // A missing type is treated as a cube.
            String type = str(el, "type");
            BbModel.Element built = null;
            if ("mesh".equals(type)) {
                built = buildMesh(el, parentPivot);
            } else if (type == null || "cube".equals(type)) {
                built = buildCube(el, parentPivot);
            }
            // Other types (e.g. "locator") contribute nothing and are not counted.
            if (built != null) elementCount++;
            return built;
        }

        BbModel.Element buildCube(JsonObject el, float[] parentPivot) {
            float[] from = vecOrNull(el.get("from"));
            float[] to = vecOrNull(el.get("to"));
            // Both vectors need at least three entries, or the cube is skipped.
            if (from == null || to == null) return null;
            float[] origin = vec(el.get("origin"), 0);
            Float inflateF = num(el, "inflate");
            float inflate = inflateF != null ? inflateF : 0f;

            // Box corners are relative to the element origin and grown by inflate on every side.
            // Example: from (0,0,0), to (4,8,4), inflate 0.5 and origin (2,0,2) give min
            // (-2.5,-0.5,-2.5) and max (2.5,8.5,2.5).
            float[] min = {from[0] - inflate - origin[0], from[1] - inflate - origin[1],
                    from[2] - inflate - origin[2]};
            float[] max = {to[0] + inflate - origin[0], to[1] + inflate - origin[1],
                    to[2] + inflate - origin[2]};
            // Size uses the un-inflated extents and only drives the box-UV layout.
            float[] size = {to[0] - from[0], to[1] - from[1], to[2] - from[2]};

            float[] uvOffset = vecN(el.get("uv_offset"), 2);
            // With box_uv true, the computed layout replaces each face's own uv array, but a face
            // still needs a texture to emit a quad.
            float[][] boxUv = Boolean.TRUE.equals(bool(el, null, "box_uv"))
                    ? boxUvFaces(size[0], size[1], size[2], uvOffset != null ? uvOffset : new float[]{0, 0},
                    Boolean.TRUE.equals(bool(el, null, "mirror_uv"))) : null;

            JsonObject faces = obj(el, "faces");
            List<BbModel.Quad> quads = new ArrayList<>();
            for (int f = 0; f < FACE_NAMES.length; f++) {
                JsonObject face = faces != null ? obj(faces, FACE_NAMES[f]) : null;
                if (face == null) continue; // absent face -> no quad
                JsonElement texEl = face.get("texture");
                if (texEl == null || texEl.isJsonNull()) continue; // null texture -> no quad
                // An unresolvable slot keeps the quad but marks it -1, and its UVs are scaled by
                // 16.
                int slot = textureIndex(texEl);
                BbModel.Texture tex = slot >= 0 ? textures.get(slot) : null;

                float[] uv = boxUv != null ? boxUv[f] : vecN(face.get("uv"), 4);
                if (uv == null) continue;
                float tw = tex != null ? tex.uvWidth : 16f, th = tex != null ? tex.uvHeight : 16f;
                // Converts pixel UVs to fractions of the texture's UV size. Example: uv [0,0,8,8]
                // on a 16-wide texture gives u from 0 to 0.5.
                float u1 = uv[0] / tw, v1 = uv[1] / th, u2 = uv[2] / tw, v2 = uv[3] / th;

                // Per-face rotation: UV corners are emitted in a cycle of the base order
                // TL, BL, BR, TR in steps of rotation/90.
                Float rotF = num(face, "rotation");
                float rot = rotF != null ? rotF : 0f;
                // Adding 4 makes negative angles positive before rounding. Example: 90 gives 1,
                // -90 gives -1+4=3, 270 gives 7%4=3, and other angles round to the nearest quarter
                // turn.
                int shift = Math.round(rot / 90f % 4f + 4f) % 4;
                float[][] base = {{u1, v1}, {u1, v2}, {u2, v2}, {u2, v1}};
                float[] uvOut = new float[8];
                for (int i = 0; i < 4; i++) {
                    // Corner i takes base corner i+shift; with shift 1 the TL corner gets (u1,v2),
                    // the BL value.
                    float[] c = base[(i + shift) % 4];
                    uvOut[i * 2] = c[0];
                    uvOut[i * 2 + 1] = c[1];
                }
                // The normal comes from the table in element space; element rotation is not
                // applied to it here.
                float[] n = FACE_NORMALS[f];
                quads.add(new BbModel.Quad(tex != null ? slot : -1,
                        faceCorners(f, min, max), uvOut, n[0], n[1], n[2]));
            }
            // A cube with no textured face yields null, so buildElement does not count it.
            if (quads.isEmpty()) return null;
            quadCount += quads.size();
            // The position is the element origin relative to the parent's pivot, matching the
            // origin-relative corners from faceCorners.
            return new BbModel.Element(sub(origin, parentPivot), toRadians(vec(el.get("rotation"), 0)),
                    quads.toArray(new BbModel.Quad[0]));
        }

        BbModel.Element buildMesh(JsonObject el, float[] parentPivot) {
            JsonObject vertices = obj(el, "vertices");
            JsonObject faces = obj(el, "faces");
            if (vertices == null || faces == null) return null;

            List<BbModel.Quad> quads = new ArrayList<>();
            // Each entry of faces is one polygon; its key is not used.
            for (Map.Entry<String, JsonElement> entry : faces.entrySet()) {
                if (!entry.getValue().isJsonObject()) continue;
                JsonObject face = entry.getValue().getAsJsonObject();
                JsonArray ids = arr(face, "vertices");
                JsonElement texEl = face.get("texture");
                // A face needs at least three vertex ids and a non-null texture.
                if (ids == null || ids.size() < 3 || texEl == null || texEl.isJsonNull()) continue;
                int slot = textureIndex(texEl);
                BbModel.Texture tex = slot >= 0 ? textures.get(slot) : null;
                float tw = tex != null ? tex.uvWidth : 16f, th = tex != null ? tex.uvHeight : 16f;
                JsonObject uvMap = obj(face, "uv");

                String[] order = new String[ids.size()];
                // Ids are read as strings, the keys into the vertices object.
                for (int i = 0; i < order.length; i++) order[i] = ids.get(i).getAsString();
                // Only four-vertex faces are reordered; other polygons keep their stored order.
                if (order.length == 4) order = sortQuad(order, vertices);

                List<float[]> pts = new ArrayList<>();
                List<float[]> uvs = new ArrayList<>();
                for (String id : order) {
                    float[] p = vecOrNull(vertices.get(id));
                    float[] uv = uvMap != null ? vecN(uvMap.get(id), 2) : null;
                    // A vertex lacking a position or a UV is dropped, so a quad can shrink to a
                    // triangle, or below three points and be skipped.
                    if (p == null || uv == null) continue;
                    pts.add(p);
                    uvs.add(new float[]{uv[0] / tw, uv[1] / th});
                }
                if (pts.size() < 3) continue;
                // The normal comes from the first three kept points, so it follows their winding.
                float[] n = faceNormal(pts.get(0), pts.get(1), pts.get(2));
                // Non-quad polygons fan around vertex 0; all fragments share the face's texture.
                int texIdx = tex != null ? slot : -1;
                if (pts.size() == 4) {
                    quads.add(quad(texIdx, pts, uvs, new int[]{0, 1, 2, 3}, n));
                } else {
                    for (int i = 1; i < pts.size() - 1; i++) {
                        // Fans triangles out as quads whose last corner repeats. Example: five
                        // points give (0,1,2,2), (0,2,3,3) and (0,3,4,4); a triangle gives the
                        // single quad (0,1,2,2).
                        quads.add(quad(texIdx, pts, uvs, new int[]{0, i, i + 1, i + 1}, n));
                    }
                }
            }
            if (quads.isEmpty()) return null;
            quadCount += quads.size();
            // Mesh vertex coordinates are used as stored; only the origin is made relative to the
            // parent's pivot.
            return new BbModel.Element(sub(vec(el.get("origin"), 0), parentPivot),
                    toRadians(vec(el.get("rotation"), 0)), quads.toArray(new BbModel.Quad[0]));
        }

        BbModel.Quad quad(int texture, List<float[]> pts, List<float[]> uvs, int[] idx, float[] n) {
            // Flat layout with xyz at stride 3 and uv at stride 2, corners in idx order.
            float[] pos = new float[12];
            float[] uv = new float[8];
            for (int i = 0; i < 4; i++) {
                float[] p = pts.get(idx[i]);
                float[] t = uvs.get(idx[i]);
                pos[i * 3] = p[0];
                pos[i * 3 + 1] = p[1];
                pos[i * 3 + 2] = p[2];
                uv[i * 2] = t[0];
                uv[i * 2 + 1] = t[1];
            }
            return new BbModel.Quad(texture, pos, uv, n[0], n[1], n[2]);
        }

        /** Texture-slot resolution: a number is an index; only numbers are supported. */
        int textureIndex(JsonElement texEl) {
            // Non-numeric references such as strings resolve to -1, as do indices outside the
            // loaded slots.
            if (!texEl.isJsonPrimitive() || !texEl.getAsJsonPrimitive().isNumber()) return -1;
            int i = texEl.getAsInt();
            return (i < 0 || i >= textures.size()) ? -1 : i;
        }

        LinkedHashMap<String, BbAnimation> readAnimations() {
            LinkedHashMap<String, BbAnimation> out = new LinkedHashMap<>();
            JsonArray list = arr(json, "animations");
            if (list == null) return out;
            for (JsonElement e : list) {
                if (!e.isJsonObject()) continue;
                JsonObject a = e.getAsJsonObject();
                String name = str(a, "name");
                // Animations without a name are skipped; for duplicate names the first one in the
                // file wins.
                if (name == null || name.isEmpty() || out.containsKey(name)) continue;
                Float len = num(a, "length");
                String loop = str(a, "loop");
                List<BbAnimation.Track> tracks = new ArrayList<>();
                JsonObject animators = obj(a, "animators");
                if (animators != null) {
                    for (Map.Entry<String, JsonElement> entry : animators.entrySet()) {
                        if (!entry.getValue().isJsonObject()) continue;
                        JsonObject animator = entry.getValue().getAsJsonObject();
                        String type = str(animator, "type");
                        // An absent type is treated as a bone animator.
                        if (type != null && !"bone".equals(type)) continue; // effect animators skipped
                        // Animator keys are node uuids; the name fallback goes through byName, so
                        // it matches the first registered node with that name.
                        BbModel.Node node = byUuid.get(entry.getKey());
                        if (node == null) node = byName.get(str(animator, "name")); // fall back to name lookup
                        if (node == null) continue;
                        BbAnimation.Keyframe[][] channels = readKeyframes(arr(animator, "keyframes"));
                        // An animator with no keyframe in any of the three channels adds no track.
                        if (channels[BbAnimation.ROTATION].length == 0 && channels[BbAnimation.POSITION].length == 0
                                && channels[BbAnimation.SCALE].length == 0) continue;
                        tracks.add(new BbAnimation.Track(node, channels));
                    }
                }
                // An animation is kept even with no tracks; length defaults to 0 and loop to
                // "once".
                out.put(name, new BbAnimation(name, len != null ? len : 0f,
                        loop != null ? loop : "once", tracks));
            }
            return out;
        }

        /** Channel 0 = rotation, 1 = position, 2 = scale; each sorted by timestamp. */
        BbAnimation.Keyframe[][] readKeyframes(JsonArray list) {
            // Indexed directly by the channel constants, which the doc comment above gives as 0, 1
            // and 2.
            List<List<BbAnimation.Keyframe>> byChannel = Arrays.asList(
                    new ArrayList<BbAnimation.Keyframe>(), new ArrayList<BbAnimation.Keyframe>(),
                    new ArrayList<BbAnimation.Keyframe>());
            if (list != null) {
                for (JsonElement e : list) {
                    if (!e.isJsonObject()) continue;
                    JsonObject k = e.getAsJsonObject();
                    String channel = str(k, "channel");
                    int ch = "rotation".equals(channel) ? BbAnimation.ROTATION
                            : "position".equals(channel) ? BbAnimation.POSITION
                            : "scale".equals(channel) ? BbAnimation.SCALE : -1;
                    if (ch < 0) continue; // other channels skipped
                    JsonArray dps = arr(k, "data_points");
                    // Keyframes without data points are dropped.
                    if (dps == null || dps.size() == 0) continue;
                    // pre is the first data point; post is the second, or the first when there is only one.
                    float[] pre = dataPoint(dps.get(0));
                    float[] post = dataPoint(dps.get(dps.size() > 1 ? 1 : 0));
                    Float time = num(k, "time");
                    String interp = str(k, "interpolation");
                    // A missing time becomes 0 and a missing interpolation "linear"; bezier
                    // handles default to time -0.1 and 0.1 and value 0 on all three axes.
                    byChannel.get(ch).add(new BbAnimation.Keyframe(time != null ? time : 0f, pre, post,
                            interp != null ? interp : "linear",
                            vecOr(k.get("bezier_left_time"), -0.1f), vecOr(k.get("bezier_left_value"), 0f),
                            vecOr(k.get("bezier_right_time"), 0.1f), vecOr(k.get("bezier_right_value"), 0f)));
                }
            }
            BbAnimation.Keyframe[][] out = new BbAnimation.Keyframe[3][];
            for (int c = 0; c < 3; c++) {
                List<BbAnimation.Keyframe> l = byChannel.get(c);
                // List.sort is stable, so keyframes sharing a time keep their file order.
                l.sort((x, y) -> Float.compare(x.time, y.time));
                out[c] = l.toArray(new BbAnimation.Keyframe[0]);
            }
            return out;
        }

        float[] dataPoint(JsonElement dp) {
            // A missing or non-object data point reads as a zero vector.
            if (dp == null || !dp.isJsonObject()) return new float[3];
            JsonObject o = dp.getAsJsonObject();
            // Each axis goes through toNumber, so numeric strings are accepted and anything else
            // becomes 0.
            return new float[]{toNumber(o.get("x")), toNumber(o.get("y")), toNumber(o.get("z"))};
        }

        static float[] faceNormal(float[] a, float[] b, float[] c) {
            float ux = b[0] - a[0], uy = b[1] - a[1], uz = b[2] - a[2];
            float vx = c[0] - a[0], vy = c[1] - a[1], vz = c[2] - a[2];
            // Cross product of (b-a) and (c-a). Example: a=(0,0,0), b=(1,0,0), c=(0,1,0) gives
            // (0,0,1).
            float nx = uy * vz - uz * vy;
            float ny = uz * vx - ux * vz;
            float nz = ux * vy - uy * vx;
            float len2 = nx * nx + (ny * ny + nz * nz);
            if (len2 <= 1e-12f) return new float[]{0, 1, 0}; // collinear: avoid NaN
            float inv = 1f / (float) Math.sqrt(len2);
            return new float[]{nx * inv, ny * inv, nz * inv};
        }

        /** Bounds of all element corners under the full rest transform chain; hidden nodes skipped. */
        void accumulateBounds(BbModel.Node node, Mat4 parent, float[] min, float[] max) {
            // A hidden node skips its own elements and its whole subtree, matching how hidden is
            // inherited downward.
            if (node.hidden) return;
            // Node transform is the parent's, then translation by position, then rotation with
            // components passed in z, y, x order.
            Mat4 m = new Mat4().set(parent)
                    .translate(node.position[0], node.position[1], node.position[2])
                    .rotateZYX(node.rotation[2], node.rotation[1], node.rotation[0]);
            float[] v = new float[3];
            for (BbModel.Element el : node.elements) {
                // The element transform stacks on the node's but is not passed down to children.
                Mat4 me = new Mat4().set(m)
                        .translate(el.position[0], el.position[1], el.position[2])
                        .rotateZYX(el.rotation[2], el.rotation[1], el.rotation[0]);
                for (BbModel.Quad q : el.quads) {
                    for (int i = 0; i < 4; i++) {
                        // All four corners of every quad are tested; the repeated corner of a fan
                        // triangle cannot change the result.
                        me.transformPosition(q.pos[i * 3], q.pos[i * 3 + 1], q.pos[i * 3 + 2], v);
                        min[0] = Math.min(min[0], v[0]); min[1] = Math.min(min[1], v[1]); min[2] = Math.min(min[2], v[2]);
                        max[0] = Math.max(max[0], v[0]); max[1] = Math.max(max[1], v[1]); max[2] = Math.max(max[2], v[2]);
                    }
                }
            }
            // Children receive the node matrix m, not any element matrix.
            for (BbModel.Node c : node.children) accumulateBounds(c, m, min, max);
        }
    }

    // ---------------- face geometry ----------------

    /**
     * The four corners of one cube face, pre-rotation, in element space: TL-BL-BR-TR order as
     * seen facing that face from outside.
     */
    static float[] faceCorners(int face, float[] min, float[] max) {
        // Face index matches FACE_NAMES; corners follow the TL, BL, BR, TR order of the base UV
        // cycle in buildCube.
        float x0 = min[0], y0 = min[1], z0 = min[2];
        float x1 = max[0], y1 = max[1], z1 = max[2];
        switch (face) {
            // North lies on z0; seen from -z, +x is on the viewer's left, so TL is (x1,y1,z0).
            case 0: return new float[]{x1, y1, z0, x1, y0, z0, x0, y0, z0, x0, y1, z0};
            case 2: return new float[]{x0, y1, z1, x0, y0, z1, x1, y0, z1, x1, y1, z1};
            case 3: return new float[]{x0, y1, z0, x0, y0, z0, x0, y0, z1, x0, y1, z1};
            case 4: return new float[]{x0, y1, z0, x0, y1, z1, x1, y1, z1, x1, y1, z0};
            case 5: return new float[]{x0, y0, z1, x0, y0, z0, x1, y0, z0, x1, y0, z1};
            // Index 1, and any unlisted index, produce the east face at x1.
            default: return new float[]{x1, y1, z1, x1, y0, z1, x1, y0, z0, x1, y1, z0}; // east
        }
    }

    /**
     * Classic box-UV layout: the [u0,v0,u1,v1] region of each face in {@link #FACE_NAMES} order.
     * With {@code mirror}, every region is flipped horizontally and east/west are exchanged.
     */
    static float[][] boxUvFaces(float w, float h, float d, float[] off, boolean mirror) {
        // Layout example: w=4, h=8, d=2 and offset 0 give north [2,2,6,10], east [0,2,2,10], south
        // [8,2,12,10] and west [6,2,8,10].
        float u = off[0], v = off[1];
        float[] north = {d + u, d + v, d + w + u, d + h + v};
        float[] east = {u, d + v, d + u, d + h + v};
        float[] south = {2 * d + w + u, d + v, 2 * d + 2 * w + u, d + h + v};
        float[] west = {d + w + u, d + v, 2 * d + w + u, d + h + v};
        // Up and down store u right to left (u0 > u1), and up also stores v bottom to top; with
        // the same numbers, up is [6,2,2,0] and down [10,0,6,2].
        float[] up = {d + w + u, d + v, d + u, v};
        float[] down = {d + 2 * w + u, v, d + w + u, d + v};
        if (!mirror) return new float[][]{north, east, south, west, up, down};
        // When mirrored, west's region fills the east slot and vice versa, and every region is
        // flipped.
        return new float[][]{flip(north), flip(west), flip(south), flip(east), flip(up), flip(down)};
    }

    /** {u0,v0,u1,v1} -> {u1,v0,u0,v1}: swaps the left and right edges. */
    private static float[] flip(float[] uv) {
        return new float[]{uv[2], uv[1], uv[0], uv[3]};
    }

    /**
     * Reorders the 4 vertices of a mesh face so that consecutive vertices are joined by an edge
     * rather than a diagonal; the stored order is kept when a vertex is missing or it already fits.
     */
    static String[] sortQuad(String[] ids, JsonObject vertices) {
        float[] v0 = vecOrNull(vertices.get(ids[0]));
        float[] v1 = vecOrNull(vertices.get(ids[1]));
        float[] v2 = vecOrNull(vertices.get(ids[2]));
        float[] v3 = vecOrNull(vertices.get(ids[3]));
        // If any vertex lacks a position, the stored order is kept.
        if (v0 == null || v1 == null || v2 == null || v3 == null) return ids;
        // True when v0 and v3 lie on opposite sides of line v1-v2, making it a diagonal; the order
        // v2,v0,v1,v3 keeps v1 and v2 non-adjacent.
        if (otherSide(v1, v2, v0, v3)) return new String[]{ids[2], ids[0], ids[1], ids[3]};
        // Likewise when v2 and v3 straddle line v0-v1: the order v0,v2,v1,v3 separates v0 and v1.
        if (otherSide(v0, v1, v2, v3)) return new String[]{ids[0], ids[2], ids[1], ids[3]};
        return ids;
    }

    /** True when {@code check} lies on the opposite side of line base1-base2 from {@code top}. */
    static boolean otherSide(float[] base1, float[] base2, float[] top, float[] check) {
        float dx = base2[0] - base1[0], dy = base2[1] - base1[1], dz = base2[2] - base1[2];
        float len2 = dx * dx + dy * dy + dz * dz;
        // t projects top onto the line; a zero-length base uses t=0, i.e. base1 itself.
        float t = len2 > 0 ? ((top[0] - base1[0]) * dx + (top[1] - base1[1]) * dy
                + (top[2] - base1[2]) * dz) / len2 : 0;
        // n points from top to its foot on the line, so a point beyond the line lies along n.
        // Example: base (0,0,0)-(1,0,0) and top (0,1,0) give n (0,-1,0); check (0,-1,0) gives
        // (-1,-1,0)·n = 1 > 0, so true.
        float nx = base1[0] + dx * t - top[0];
        float ny = base1[1] + dy * t - top[1];
        float nz = base1[2] + dz * t - top[2];
        // Points exactly on the line, or on top's side, return false.
        return nx * (check[0] - base2[0]) + ny * (check[1] - base2[1]) + nz * (check[2] - base2[2]) > 0;
    }

    // ---------------- JSON helpers (defensive: wrong types -> defaults, never throw) ----------------

    static JsonArray arr(JsonObject o, String key) {
        // A null object is accepted and yields null.
        JsonElement e = o != null ? o.get(key) : null;
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : null;
    }

    static JsonObject obj(JsonObject o, String key) {
        JsonElement e = o != null ? o.get(key) : null;
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o != null ? o.get(key) : null;
        // Any primitive is rendered as text, so numbers and booleans come back as strings.
        return e != null && e.isJsonPrimitive() ? e.getAsString() : null;
    }

    /** Absent/wrong-typed/non-finite -> null; present numeric -> the float. */
    static Float num(JsonObject o, String key) {
        JsonElement e = o != null ? o.get(key) : null;
        if (e != null && e.isJsonPrimitive() && e.getAsJsonPrimitive().isNumber()) {
            float f = e.getAsFloat();
            // Reports non-finite values as absent, for example a literal too large for a float,
            // which reads as infinity.
            return Float.isFinite(f) ? f : null;
        }
        return null;
    }

    /** Tri-state bool: key present wins; else the fallback object; else null (undefined). */
    static Boolean bool(JsonObject o, JsonObject fallback, String key) {
        JsonElement e = o != null ? o.get(key) : null;
        // A JSON null on the primary object also falls back; a present value of the wrong type
        // does not, and gives null. Example: visibility given as the string "false" yields null,
        // so the group counts as visible.
        if (e == null || e.isJsonNull()) e = fallback != null ? fallback.get(key) : null;
        return e != null && e.isJsonPrimitive() && e.getAsJsonPrimitive().isBoolean()
                ? e.getAsBoolean() : null;
    }

    /** Field on the node object, falling back to the definition object's if absent or null. */
    static JsonElement pick(JsonObject node, JsonObject def, String key) {
        // The node object must be non-null; def may be null.
        JsonElement e = node.get(key);
        return e == null || e.isJsonNull() ? (def != null ? def.get(key) : null) : e;
    }

    static String pickStr(JsonObject node, JsonObject def, String key) {
        JsonElement e = pick(node, def, key);
        return e != null && e.isJsonPrimitive() ? e.getAsString() : null;
    }

    /** Number, a numeric string ("0.1"), or 0 for anything else — never throws. */
    static float toNumber(JsonElement e) {
        if (e == null || !e.isJsonPrimitive()) return 0;
        if (e.getAsJsonPrimitive().isNumber()) {
            float f = e.getAsFloat();
            return Float.isFinite(f) ? f : 0;
        }
        // Strings and booleans go through parsing: " 0.1 " gives 0.1 after trimming, while "true"
        // fails and gives 0.
        String s = e.getAsString().trim();
        if (s.isEmpty()) return 0;
        try {
            float f = Float.parseFloat(s);
            // Strings such as "NaN" or "Infinity" parse but are mapped to 0.
            return Float.isFinite(f) ? f : 0;
        } catch (NumberFormatException ex) {
            return 0;
        }
    }

    static float[] vec(JsonElement e, float fallback) {
        float[] v = vecOrNull(e);
        if (v != null) return v;
        float[] out = new float[3];
        Arrays.fill(out, fallback);
        return out;
    }

    static float[] vecOr(JsonElement e, float fallback) {
        // Same behaviour as vec: the fallback fills every axis when the input is not a long enough
        // array.
        return vec(e, fallback);
    }

    /** First three components as a vec3 (non-array/short -> null). */
    static float[] vecOrNull(JsonElement e) {
        return vecN(e, 3);
    }

    /** First {@code n} components as a float[n] (at least n array entries required). */
    static float[] vecN(JsonElement e, int n) {
        if (e == null || !e.isJsonArray()) return null;
        JsonArray a = e.getAsJsonArray();
        // Shorter arrays are rejected entirely; extra entries are ignored, and bad entries become
        // 0 rather than rejecting the vector.
        if (a.size() < n) return null;
        float[] out = new float[n];
        for (int i = 0; i < n; i++) out[i] = toNumber(a.get(i));
        return out;
    }

    static float[] sub(float[] a, float[] b) {
        return new float[]{a[0] - b[0], a[1] - b[1], a[2] - b[2]};
    }

    static float[] toRadians(float[] deg) {
        return new float[]{(float) Math.toRadians(deg[0]), (float) Math.toRadians(deg[1]),
                (float) Math.toRadians(deg[2])};
    }

    /**
     * Returns the first non-null value in argument order, or 16 when all are null.
     */
    @SafeVarargs
    static <T extends Float> float first(T... values) {
        for (T v : values) if (v != null) return v;
        return 16f;
    }

    // ---------------- PNG helpers ----------------

    /** Decodes a {@code data:image/png;base64,...} source; anything else yields null. */
    static byte[] decodePngDataUrl(String source) {
        if (source == null) return null;
        String prefix = "data:image/png;base64,";
        // The prefix match is case-sensitive; other image types and plain URLs yield null.
        if (!source.startsWith(prefix)) return null;
        try {
            // The MIME decoder skips characters outside the base64 alphabet, such as line breaks;
            // malformed input throws and maps to null.
            return Base64.getMimeDecoder().decode(source.substring(prefix.length()));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** Reads width/height from the PNG IHDR chunk; null when the bytes are not a PNG. */
    static int[] pngSize(byte[] png) {
        // Checks the first four signature bytes and a length long enough to reach the height field
        // of IHDR.
        if (png.length < 24 || (png[0] & 0xff) != 0x89 || png[1] != 'P' || png[2] != 'N' || png[3] != 'G') {
            return null;
        }
        // Under the PNG layout, an 8-byte signature, a 4-byte chunk length and the 4-byte IHDR
        // type put the big-endian width at bytes 16–19 and the height at 20–23.
        int w = ((png[16] & 0xff) << 24) | ((png[17] & 0xff) << 16) | ((png[18] & 0xff) << 8) | (png[19] & 0xff);
        int h = ((png[20] & 0xff) << 24) | ((png[21] & 0xff) << 16) | ((png[22] & 0xff) << 8) | (png[23] & 0xff);
        // Values with the high bit set read as negative ints and, like zero, give null.
        return w > 0 && h > 0 ? new int[]{w, h} : null;
    }
}
