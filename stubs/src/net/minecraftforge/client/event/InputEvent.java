package net.minecraftforge.client.event;

/** Stand-in for Forge's InputEvent: client input events. */
public class InputEvent extends net.minecraftforge.eventbus.api.Event {
    /** An attack / use / pick key press about to act; cancel to skip the vanilla action. */
    public static class InteractionKeyMappingTriggered extends InputEvent {
        private final boolean useItem;
        private boolean swingHand = true;

        public InteractionKeyMappingTriggered(boolean useItem) { this.useItem = useItem; }

        public boolean isUseItem() { return useItem; }

        public void setSwingHand(boolean swingHand) { this.swingHand = swingHand; }

        public boolean shouldSwingHand() { return swingHand; }
    }
}
