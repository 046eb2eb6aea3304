package net.minecraftforge.client.event;

import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_4604;

/** Stand-in for Forge's RenderLevelStageEvent: fired at each stage of drawing the world. */
public class RenderLevelStageEvent extends net.minecraftforge.eventbus.api.Event {
    /**
     * Stage is an enum here, while Forge declares it as a class holding static stage constants.
     */
    public enum Stage {
        AFTER_SKY, AFTER_SOLID_BLOCKS, AFTER_CUTOUT_BLOCKS, AFTER_ENTITIES, AFTER_BLOCK_ENTITIES,
        AFTER_TRANSLUCENT_BLOCKS, AFTER_PARTICLES, AFTER_WEATHER, AFTER_LEVEL
    }

    private final Stage stage;
    private final class_4587 poseStack;
    private final class_4184 camera;
    private final class_4604 frustum;
    private final float partialTick;

    public RenderLevelStageEvent(Stage stage, class_4587 poseStack, class_4184 camera, class_4604 frustum, float partialTick) {
        this.stage = stage;
        this.poseStack = poseStack;
        this.camera = camera;
        this.frustum = frustum;
        this.partialTick = partialTick;
    }

    public Stage getStage() { return stage; }
    public class_4587 getPoseStack() { return poseStack; }
    public class_4184 getCamera() { return camera; }
    public class_4604 getFrustum() { return frustum; }
    public float getPartialTick() { return partialTick; }
}
