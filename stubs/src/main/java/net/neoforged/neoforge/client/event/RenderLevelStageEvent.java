// Stand-in for NeoForge's RenderLevelStageEvent: posted on the game bus at each stage of drawing the level.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

public class RenderLevelStageEvent extends Event {
    private final Stage stage;

    public RenderLevelStageEvent(Stage stage) { this.stage = stage; }

    public Stage getStage() { return stage; }

    /** The stages in the order a frame reaches them. */
    public enum Stage { AFTER_SKY, AFTER_SOLID_BLOCKS, AFTER_ENTITIES, AFTER_PARTICLES, AFTER_LEVEL }
}
