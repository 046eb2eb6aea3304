package net.minecraft;

/** Stand-in for the game's class of this name (ModelPart, intermediary view; members live in ModelPart). */
public class class_630 extends net.minecraft.client.model.geom.ModelPart {

    public class_630() { super(); }

    public class_630(int u, int v, float x0, float y0, float z0, float w, float h, float d, int texW, int texH,
                     float px, float py, float pz) {
        super(u, v, x0, y0, z0, w, h, d, texW, texH, px, py, pz);
    }
}
