/*
 * Tests SimpleModifyWatcherManager in two ways: it writes real files in a temporary directory and
 * waits on latches for the watcher thread to pass each change on, and it calls handle directly on
 * the test thread to check routing without any timing. Recorder is the Modifiable under watch. It
 * counts notifications and can switch to a new file list.
 */
package te4j.modifiable.watcher;

import java.lang.ref.Reference;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import te4j.annotation.RandomAccess;
import te4j.modifiable.Modifiable;

import static org.junit.jupiter.api.Assertions.*;

class SimpleModifyWatcherManagerTest {

    /** Counts the modifications it is told of, and then takes {@code next} as its file list. */
    static final class Recorder implements Modifiable {
        /**
         * Opened by the first notification, so a test can wait for the watcher thread with a
         * timeout instead of polling calls.
         */
        final CountDownLatch told = new CountDownLatch(1);
        /**
         * Volatile because notifications arrive on the watcher thread while the assertions read
         * these fields on the test thread.
         */
        volatile int calls;
        volatile List<String> files;
        volatile List<String> next;

        Recorder(String... files) {
            this.files = List.of(files);
        }

        @Override
        @RandomAccess
        public List<String> getFiles() {
            return files;
        }

        @Override
        public boolean handleModify() {
            calls++;
            told.countDown();
            // Returning false leaves the manager's copied file list as it was; returning true
            // makes it read getFiles again and pick up next.
            if (next == null) {
                return false;
            }
            files = next;
            return true;
        }
    }

    @TempDir
    Path dir;

    /**
     * JUnit makes a new test instance for each test method, so every test gets its own manager,
     * which close shuts again.
     */
    final ModifyWatcherManager manager = SimpleModifyWatcherManager.create();

    @AfterEach
    void close() throws Exception {
        manager.close();
    }

    private String file(String name) throws Exception {
        // Each file holds its own name as text and is known by its path string, the form that
        // register and handle both take.
        return Files.writeString(dir.resolve(name), name).toString();
    }

    @Test
    void watcherThreadTellsRegisteredModifiable() throws Exception {
        String file = file("a.txt");
        Recorder recorder = new Recorder(file);
        manager.register(recorder);

        Files.writeString(Path.of(file), "changed");

        assertTrue(recorder.told.await(5, TimeUnit.SECONDS));
        // Passes only if RandomAccess is kept at run time on the overriding method.
        assertNotNull(Recorder.class.getMethod("getFiles").getAnnotation(RandomAccess.class));
    }

    @Test
    void watcherThreadGoesOnAfterAFailedModifiableAndAnOverflow() throws Exception {
        CountDownLatch busy = new CountDownLatch(1);
        CountDownLatch release = new CountDownLatch(1);
        String a = file("a.txt");
        Modifiable failing = new Modifiable() {
            @Override
            public List<String> getFiles() {
                return List.of(a);
            }

            @Override
            public boolean handleModify() {
                busy.countDown();
                try {
                    release.await();
                } catch (InterruptedException exception) {
                    Thread.currentThread().interrupt();
                }
                throw new IllegalStateException("reload failed");
            }
        };
        Recorder recorder = new Recorder(file("b.txt"));
        manager.register(failing);
        manager.register(recorder);

        Files.writeString(Path.of(a), "changed");
        assertTrue(busy.await(5, TimeUnit.SECONDS));
        // While the watcher thread is held, more files change than the service keeps for one
        // key, so it reports an overflow after the failure.
        for (int i = 0; i < 1000; i++) {
            file(i + ".txt");
        }
        // Gives the watch service time to record the burst of new files before the blocked thread
        // is let go.
        Thread.sleep(200);
        release.countDown();

        // Changes made before the thread takes the overflow are folded into it, so b is written
        // until one is told.
        for (int i = 0; i < 50 && recorder.told.getCount() > 0; i++) {
            Files.writeString(dir.resolve("b.txt"), "changed " + i);
            recorder.told.await(100, TimeUnit.MILLISECONDS);
        }
        assertEquals(0, recorder.told.getCount());
        // The manager holds failing only weakly, so it is kept reachable up to here and its
        // registration cannot vanish during the test.
        Reference.reachabilityFence(failing);
    }

    @Test
    void handleFollowsTheFileListAndKeepsItWhenUnchanged(@TempDir Path other) throws Exception {
        String a = file("a.txt");
        String b = file("b.txt");
        Recorder recorder = new Recorder(a);
        manager.register(recorder);

        // A file of the same name in a directory that was never registered is not watched, so
        // handle reports false.
        assertFalse(manager.handle(other.resolve("a.txt").toString()));

        assertTrue(manager.handle(a));
        assertTrue(manager.handle(a));
        // Both calls reach the recorder, which returns false each time, so the watched list stays
        // a alone.
        assertEquals(2, recorder.calls);

        recorder.next = List.of(b);
        assertTrue(manager.handle(a));
        assertEquals(3, recorder.calls);
        manager.handle(a);
        // After the true return the copied list is b alone, so a no longer reaches the recorder:
        // calls stays 3, while handle(b) raises it to 4.
        assertEquals(3, recorder.calls);
        manager.handle(b);
        assertEquals(4, recorder.calls);
    }

    @Test
    void collectedModifiableIsDropped() throws Exception {
        String file = file("a.txt");
        manager.register(new Recorder(file));

        long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(5);
        // handle keeps returning true while the unreferenced recorder is still registered; gc is
        // asked for again until that stops or five seconds pass.
        while (manager.handle(file) && System.nanoTime() < deadline) {
            System.gc();
            Thread.sleep(10);
        }
        assertFalse(manager.handle(file));
    }
}
