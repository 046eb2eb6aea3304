package com.jalberen.cosmetics.bb;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

/** BbAnimation on a parsed keyframed model: linear and step segments, scale, mimic tracks skipped, the three loop modes. */
class BbAnimationTest {
    /**
     * The tail's rotation keys are listed out of time order, and the key at 1 s is a step key. The
     * group named Head makes its track a mimic track, and "once" has no loop entry.
     */
    private static final String MODEL = """
            {"meta": {"format_version": "4.5"}, "elements": [], "textures": [],
             "outliner": [{"name": "Head", "uuid": "h", "origin": [0, 24, 0], "children": []},
                          {"name": "tail", "uuid": "t", "origin": [0, 0, 0], "children": []}],
             "animations": [
              {"name": "wag", "length": 2, "loop": "loop", "animators": {
                "t": {"type": "bone", "keyframes": [
                  {"channel": "rotation", "time": 1, "data_points": [{"x": 0, "y": 90, "z": 0}], "interpolation": "step"},
                  {"channel": "rotation", "time": 0, "data_points": [{"x": 0, "y": 0, "z": 0}]},
                  {"channel": "rotation", "time": 2, "data_points": [{"x": 0, "y": 0, "z": 0}]},
                  {"channel": "scale", "time": 0, "data_points": [{"x": 2, "y": 2, "z": 2}]}]},
                "h": {"type": "bone", "keyframes": [{"channel": "position", "time": 0, "data_points": [{"x": 0, "y": 1, "z": 0}]}]}}},
              {"name": "once", "length": 2, "animators": {}},
              {"name": "hold", "length": 2, "loop": "hold", "animators": {}}]}
            """;

    @Test
    void keyframesAndLoopModes() {
        BbModel m = BbParser.parse(MODEL.getBytes(StandardCharsets.UTF_8));
        BbAnimation wag = m.animation("wag");
        // The arrays hold three floats per node, so index * 3 is x and index * 3 + 1 is y.
        int n = m.nodes.size(), head = index(m, "Head") * 3, tail = index(m, "tail") * 3;
        float[] rot = new float[n * 3], pos = new float[n * 3], scale = new float[n * 3];
        // Scale starts at 1 because apply multiplies onto it.
        Arrays.fill(scale, 1f);
        // Keys out of order in the file are sorted: halfway up the linear 0..90 segment.
        wag.apply(0.5f, rot, pos, scale, false);
        assertEquals(Math.toRadians(45), rot[tail + 1], 1e-5);
        assertEquals(2f, scale[tail]);
        assertEquals(1f, pos[head + 1]);
        // Scale is not refilled, so the second apply multiplies onto the 2 from the first and
        // gives 4.
        Arrays.fill(rot, 0f);
        Arrays.fill(pos, 0f);
        // The step key holds its value until the next key; the Head (mimic) track is left out.
        wag.apply(1.5f, rot, pos, scale, true);
        assertEquals(Math.toRadians(90), rot[tail + 1], 1e-5);
        assertEquals(0f, pos[head + 1]);
        assertEquals(4f, scale[tail]); // scale multiplies onto the pose
        // When looping, 2.5 s into a 2 s clip is 0.5 s.
        assertEquals(0.5f, wag.localTime(2.5f), 1e-5f);
        assertEquals(2f, m.animation("once").localTime(2.5f), 1e-5f); // rests 0.7 s at the end
        // The cycle is 2.7 s (2 s plus the 0.7 s rest), so 3.0 s is 0.3 s into the next cycle.
        assertEquals(0.3f, m.animation("once").localTime(3.0f), 1e-5f);
        // Hold stays on the last frame.
        assertEquals(2f, m.animation("hold").localTime(5f), 1e-5f);
    }

    private static int index(BbModel m, String name) {
        for (BbModel.Node node : m.nodes) if (name.equals(node.name)) return node.index;
        throw new AssertionError(name);
    }
}
