/*
 * Checks when ConcurrentLazy runs its supplier: on the first get, again after clear, not at all
 * while an initial value is held, and again after a throw.
 */
package te4j.util.lazy;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class ConcurrentLazyTest {

    @Test
    void supplierRunsOnFirstGetAndAgainAfterClear() {
        AtomicInteger calls = new AtomicInteger();
        // The supplier returns its own call count, so each value shows how many times it has run.
        Lazy<Integer> lazy = ConcurrentLazy.from(calls::incrementAndGet);

        assertFalse(lazy.isInitialized());
        assertEquals(0, calls.get());
        assertEquals(1, lazy.get());
        assertEquals(1, lazy.get());
        assertTrue(lazy.isInitialized());

        lazy.clear();
        assertFalse(lazy.isInitialized());
        assertEquals(2, lazy.get());
    }

    @Test
    void initialValueStartsInitialized() {
        AtomicInteger calls = new AtomicInteger();
        Lazy<String> lazy = ConcurrentLazy.from("initial", () -> "computed " + calls.incrementAndGet());

        assertTrue(lazy.isInitialized());
        assertEquals("initial", lazy.get());
        // The initial value is served without running the supplier; only clear lets it run.
        assertEquals(0, calls.get());

        lazy.clear();
        assertEquals("computed 1", lazy.get());
    }

    @Test
    void throwingSupplierLeavesValueUninitialized() {
        AtomicInteger calls = new AtomicInteger();
        Lazy<String> lazy = ConcurrentLazy.from(() -> {
            if (calls.incrementAndGet() == 1) {
                throw new IllegalStateException("first try fails");
            }
            return "second try";
        });

        assertThrows(IllegalStateException.class, lazy::get);
        // The exception reaches the caller and nothing is stored, so the next get runs the
        // supplier again.
        assertFalse(lazy.isInitialized());
        assertEquals("second try", lazy.get());
    }
}
