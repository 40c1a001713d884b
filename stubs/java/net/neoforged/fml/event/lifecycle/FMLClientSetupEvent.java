// Stand-in for the NeoForge loader: the client setup event, posted on each mod's bus.
package net.neoforged.fml.event.lifecycle;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class FMLClientSetupEvent extends Event implements IModBusEvent {

    private final Executor mainThread;

    /** {@code mainThread} queues work that the loader runs on the main thread once every mod has had the event. */
    public FMLClientSetupEvent(Executor mainThread) {
        this.mainThread = mainThread;
    }

    /** The future completes when the work has run; a failure in it stops the loading. */
    public CompletableFuture<Void> enqueueWork(Runnable work) {
        CompletableFuture<Void> done = new CompletableFuture<>();
        mainThread.execute(() -> {
            work.run();
            done.complete(null);
        });
        return done;
    }
}
