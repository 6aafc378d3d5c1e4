/*
 * Waits for FarmersDelightWarmupEvent and, the first time it fires, runs content readiness
 * verification followed by the optional compatibility check; later warmup events do nothing.
 * MONITOR priority runs this handler after handlers of lower priority for the same event.
 */
package dev.che1s.syalsdelight.listener;

import com.huidu.farmersdelight.api.event.FarmersDelightWarmupEvent;

import dev.che1s.syalsdelight.compat.ContentReadinessVerifier;
import dev.che1s.syalsdelight.compat.OptionalCompatibilityChecker;

import java.util.concurrent.atomic.AtomicBoolean;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;

/** Runs content verification and optional compatibility checks once, on the first warmup event. */
public final class CompatibilityWarmupListener implements Listener {

    private final OptionalCompatibilityChecker checker;
    private final ContentReadinessVerifier verifier;
    /**
     * compareAndSet lets only one call do the work, even if warmup fires repeatedly or from
     * several threads at once.
     */
    private final AtomicBoolean completed = new AtomicBoolean();

    public CompatibilityWarmupListener(OptionalCompatibilityChecker checker, ContentReadinessVerifier verifier) {
        this.checker = checker;
        this.verifier = verifier;
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onWarmup(FarmersDelightWarmupEvent event) {
        if (completed.compareAndSet(false, true)) {
            verifier.verify();
            // When no checker is supplied, only verification runs.
            if (checker != null) {
                checker.check();
            }
        }
    }
}
