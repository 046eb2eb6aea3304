package net.minecraftforge.eventbus.api;

/** Stand-in for Forge's Event: base of all bus events, with a cancel flag. */
public class Event {
    private boolean canceled;

    /**
     * Any event can be cancelled here; Forge throws for an event not marked cancelable.
     */
    public void setCanceled(boolean canceled) { this.canceled = canceled; }
    public boolean isCanceled() { return canceled; }
}
