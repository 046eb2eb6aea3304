package org.spongepowered.asm.mixin.injection.callback;

/** Stand-in for Mixin's CallbackInfo: handle passed to an injected callback, may cancel the target. */
public class CallbackInfo {
    private final String name;
    private final boolean cancellable;
    private boolean cancelled;

    public CallbackInfo(String name, boolean cancellable) {
        this.name = name;
        this.cancellable = cancellable;
    }

    public void cancel() {
        // Mixin throws its own CancellationException here instead.
        if (!cancellable) throw new IllegalStateException("callback of " + name + " is not cancellable");
        cancelled = true;
    }

    public boolean isCancelled() { return cancelled; }
}
