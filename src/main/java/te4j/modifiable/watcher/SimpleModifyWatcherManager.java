package te4j.modifiable.watcher;

import java.io.IOException;
import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.nio.file.ClosedWatchServiceException;
import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import lombok.NonNull;

import org.jetbrains.annotations.NotNull;

import te4j.modifiable.Modifiable;
import te4j.modifiable.ModifiableReference;

/**
 * A simple implementation of the {@link ModifyWatcherManager} interface that manages
 * file watching and handles modifications for registered {@link Modifiable} objects.
 * <p>
 * The {@code SimpleModifyWatcherManager} class utilizes a {@link WatchService} to
 * monitor directories for file changes and maintains a collection of directories
 * being watched. It supports registering {@link Modifiable}
 * instances, handling file modifications, and cleaning up resources.
 * </p>
 *
 * @see ModifyWatcherManager
 */
public final class SimpleModifyWatcherManager implements ModifyWatcherManager {
    /**
     * {@code ModifyWatcherThread} is a simpler inner class designed to monitor
     * file modifications within a {@link WatchService}. It runs in a separate thread to listen for
     * file modification events and handles them accordingly.
     */
    private final class ModifyWatcherThread extends Thread {
        /**
         * This method runs in a separate thread and continuously polls for events
         * from the associated {@link WatchService}. When an event is detected, it processes
         * the event and handles any modifications to files.
         * The loop will exit if the {@link WatchService} is closed.
         * If an exception occurs during event processing, it is caught and logged.
         * After processing the events, the {@link WatchKey} is reset to keep monitoring.
         */
        @Override
        public void run() {
            // take blocks until a key is signalled, so it does not return null here. The loop ends
            // when close() shuts the service and take throws ClosedWatchServiceException, which is
            // treated as a normal stop. Any other exception from the service prints its trace and
            // ends the thread, and after that no further events are handled.
            try {
                WatchKey key;
                while ((key = watcher.take()) != null) {
                    Path dir = (Path) key.watchable();

                    for (WatchEvent<?> event : key.pollEvents()) {
                        // An overflow event names no file: its context is null.
                        if (event.kind() == StandardWatchEventKinds.OVERFLOW) { continue; }

                        // The event context is the file name relative to the watched directory. It
                        // is resolved against the key's directory and made absolute so it matches
                        // the keys built by add.
                        Path path = dir.resolve((Path) event.context()).toAbsolutePath();
                        try {
                            handle(path);
                        } catch (RuntimeException exception) {
                            // A failed event only prints its trace; the thread goes on with the next.
                            exception.printStackTrace();
                        }
                    }
                    // Without the reset the key is never queued again by the service, so later
                    // changes in this directory would go unseen.
                    key.reset();
                }
            } catch (ClosedWatchServiceException ignored) { // that's fine
            } catch(Exception exception) {
                exception.printStackTrace();
            }
        }
    }


    /* CONSTRUCTORS */
    /**
     * Constructs a new instance of {@code SimpleModifyWatcherManager}.
     * <p>
     * This private constructor initializes the manager with the specified
     * watch service, reference queue, and directories.
     * </p>
     *
     * @param watcher     the {@link WatchService} used to monitor file system
     *                    changes; must not be {@code null}
     * @param queue       the {@link ReferenceQueue} used to hold references
     *                    to {@link Modifiable} objects that are no longer in use;
     *                    must not be {@code null}
     * @param directories a map of directories being watched, where the key is
     *                    the directory path and the value is the associated
     *                    {@link ModifyWatcherDirectory}; must not be {@code null}
     */
    private SimpleModifyWatcherManager(@NotNull WatchService watcher, @NotNull ReferenceQueue<@NonNull Modifiable> queue, @NotNull Map<@NotNull String, @NotNull ModifyWatcherDirectory> directories) {
        Objects.requireNonNull(watcher, "watcher is marked non-null but is null");
        Objects.requireNonNull(queue, "queue is marked non-null but is null");
        Objects.requireNonNull(directories, "directories is marked non-null but is null");
        this.watcher = watcher;
        this.queue = queue;
        this.directories = directories;
    }

    
    /* METHODS */
    private void runThread() {
        ModifyWatcherThread thread = new ModifyWatcherThread();
        thread.setName("Modify Watcher");
        // As a daemon, the watcher does not keep the JVM alive. It is started only from _create,
        // after all fields are set.
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Creates a new instance of {@code ModifyWatcherManager} using the specified watch service.
     * <p>
     * This method also starts a thread to monitor changes in the file system.
     * </p>
     *
     * @param watcher the {@link WatchService} to use for monitoring file system changes; must not be {@code null}
     * @return a new {@link ModifyWatcherManager} instance
     */
    @NotNull
    private static ModifyWatcherManager _create(@NotNull WatchService watcher) {
        // Every ModifiableReference is created with this queue in register, which is what lets
        // cleanup cast what it polls.
        SimpleModifyWatcherManager modifyWatcherManager = new SimpleModifyWatcherManager(watcher, new ReferenceQueue<>(), new HashMap<>());
        modifyWatcherManager.runThread();

        return modifyWatcherManager;
    }

    /**
     * Creates a new instance of {@code ModifyWatcherManager}.
     * <p>
     * This method initializes the manager with the provided watch service.
     * </p>
     *
     * @param watcher the {@link WatchService} to use for monitoring file system changes; must not be {@code null}
     * @return a new {@link ModifyWatcherManager} instance
     */
    @NotNull
    public static ModifyWatcherManager create(@NonNull WatchService watcher) {
        return _create(watcher);
    }
    
    /**
     * Creates a new instance of {@link ModifyWatcherManager} with the default {@link WatchService}.
     * <p>
     * This method attempts to create a {@link WatchService} using the default file system and initializes a {@link ModifyWatcherManager} instance.
     * If the creation of the {@link WatchService} fails due to an {@link java.io.IOException}, a {@link RuntimeException} is thrown.
     * </p>
     *
     * @return a new instance of {@link ModifyWatcherManager} initialized with the default {@link WatchService}
     * @throws RuntimeException if an {@link java.io.IOException} occurs while creating the {@link WatchService}
     */
    @NotNull
    public static ModifyWatcherManager create() {
        try {
            return _create(FileSystems.getDefault().newWatchService());
        } catch (IOException ioException) {
            // The checked IOException is wrapped so this factory needs no throws clause.
            throw new RuntimeException(ioException);
        }
    }
    
    /**
     * Cleans up the {@link ReferenceQueue} by polling for references to {@link Modifiable} objects.
     * <p>
     * This method is called to ensure that any references that are no longer needed
     * are removed from the directories. It will process each modifiable object that
     * has been garbage collected, removing its associated files from the manager's
     * internal structure.
     * </p>
     */
    private void cleanup() {
        // cleanup
        Reference<? extends Modifiable> reference;
        // poll does not block. It drains only references already enqueued after their Modifiable
        // was collected, then returns.
        while ((reference = queue.poll()) != null) {
            // Every reference on this queue was created by register, so the cast holds.
            ModifiableReference modifiable = (ModifiableReference) reference;
    
            // The file list is read from the reference, not from the collected Modifiable. Each
            // file is unregistered, so directories left empty are dropped.
            for (String file : modifiable.getFiles()) {
                remove(modifiable, Paths.get(file));
            }
        }
    }

    /**
     * Closes the {@link ModifyWatcherManager} and releases any resources associated with it.
     * <p>
     * This method attempts to close the underlying {@link WatchService}, which
     * stops any ongoing file monitoring activities. If an {@link IOException}
     * occurs while closing the service, it will be thrown to the caller.
     * </p>
     *
     * @throws IOException if an I/O error occurs while closing the watch service
     */
    @Override
    public synchronized void close() throws IOException {
        // Closing the service makes take() in the watcher thread throw
        // ClosedWatchServiceException, which stops that thread.
        watcher.close();
    }


    /* cleanup & automation */
    /**
     * Handles file modification events for a specified file.
     * <p>
     * This method processes the event of a file being modified by looking up
     * the corresponding {@link ModifyWatcherDirectory} and notifying any
     * registered {@link ModifiableReference} objects. It updates the
     * files associated with each modifiable object based on any added or
     * removed files during the modification.
     * </p>
     *
     * @param name the name of the file that has been modified; must not be {@code null}
     * @return {@code true} if the modification was successfully handled;
     *         {@code false} if the directory for the given file is not being watched
     */
    @Override
    public boolean handle(@NotNull String name) {
        // A relative name is resolved against the working directory by the Path overload.
        return handle(Paths.get(name));
    }
    
    private synchronized boolean handle(@NonNull Path path) {
        // Collected references are purged first, so they are not notified and their directories
        // can be released.
        cleanup();
        
        Path abs = path.toAbsolutePath();
        // Entries are keyed by the absolute path string and directories by the absolute parent
        // string. These must be computed exactly as in add and remove, or lookups miss.
        String absString = abs.toString();
        
        Path absParent = abs.getParent();
        String absParentString = absParent.toString();

        ModifyWatcherDirectory directory = directories.get(absParentString);

        if (directory == null) { return false; }

        // getEntries returns a snapshot, so the add and remove calls below may change this
        // directory's entries during the loop.
        for (ModifiableReference reference : directory.getEntries(absString)) {
            // Captured before handleModify so the two lists can be compared afterwards.
            List<@NotNull String> oldFiles = reference.getFiles();

            // A reference that reports no modification keeps its current registrations.
            if (!reference.handleModify()) { continue; }

            List<@NotNull String> newFiles = reference.getFiles();

            // For example, old [a, b] and new [b, c] give added [c] and removed [a]. b stays
            // registered as it was.
            ArrayList<String> addedFiles = new ArrayList<>(newFiles);
            addedFiles.removeAll(oldFiles);

            ArrayList<String> removedFiles = new ArrayList<>(oldFiles);
            removedFiles.removeAll(newFiles);

            // Additions run before removals. When one file in a directory is swapped for another,
            // the directory keeps an entry throughout and is not dropped and registered again.
            for (String add : addedFiles) {
                add(reference, Paths.get(add));
            }

            for (String remove : removedFiles) {
                remove(reference, Paths.get(remove));
            }
        }

        // True means the parent directory is watched, even if no entry matched the file or no
        // reference changed.
        return true;
    }

    /**
     * Registers a {@link Modifiable} object to be monitored for file changes.
     * <p>
     * This method creates a {@link ModifiableReference} for the specified
     * {@link Modifiable} object and associates it with the appropriate directory
     * managed by this {@link ModifyWatcherManager}. Any files related to the
     * registered object will be tracked for modifications.
     * </p>
     *
     * @param modifiable the {@link Modifiable} object to be registered; must not be {@code null}
     */
    @Override
    public synchronized void register(@NonNull Modifiable modifiable) {
        // The reference is tied to the queue so that, once the Modifiable is collected, cleanup
        // can unregister its files.
        ModifiableReference reference = new ModifiableReference(modifiable, queue);

        for (String file : modifiable.getFiles()) {
            add(reference, Paths.get(file));
        }
    }
    
    /**
     * Adds a file to the watcher for the specified {@link ModifiableReference}.
     * <p>
     * This method registers a new entry for the given file and associates
     * it with the provided {@link ModifiableReference}. If the directory
     * containing the file is not already being watched, it will be added
     * to the {@link WatchService} to monitor for modifications.
     * </p>
     *
     * @param modifiable the {@link ModifiableReference} to associate with the file;
     *                   must not be {@code null}
     * @param path       the {@link Path} of the file to add; must not be {@code null}
     */
    private void add(@NotNull ModifiableReference modifiable, @NotNull Path path) {
        Path abs = path.toAbsolutePath();
        String absString = abs.toString();

        Path absParent = abs.getParent();
        String absParentString = absParent.toString();

        this.directories
                .computeIfAbsent(absParentString, __ -> {
                    try {
                        // The directory is registered with the service only when its first file is
                        // added. Later files in the same directory reuse the stored entry. Only
                        // modify events are requested, so file creation or deletion is not
                        // reported.
                        return SimpleModifyWatcherDirectory.create(absParent.register(watcher, StandardWatchEventKinds.ENTRY_MODIFY));
                    } catch (IOException ioException) {
                        // Wrapped because the mapping function cannot throw checked exceptions.
                        // When it throws, HashMap records no entry for the directory.
                        throw new RuntimeException(ioException);
                    }
                })
                .addEntry(absString, modifiable);
    }
    
    /**
     * Removes a file from the watcher for the specified {@link Modifiable}.
     * <p>
     * This method removes the entry for the given file from the associated directory
     * and detaches it from the specified {@link Modifiable}. If there are no more
     * entries in the directory, it closes the directory and stops tracking it.
     * </p>
     *
     * @param modifiable the {@link Modifiable} object from which the file should be removed;
     *                   must not be {@code null}
     * @param path       the {@link Path} of the file to remove; must not be {@code null}
     */
    private void remove(@NotNull ModifiableReference modifiable, @NotNull Path path) {
        Path abs = path.toAbsolutePath();
        String absString = abs.toString();

        Path absParent = abs.getParent();
        String absParentString = absParent.toString();

        ModifyWatcherDirectory directory = directories.get(absParentString);

        directory.removeEntry(absString, modifiable);

        // Once the last entry is gone, the key is reset through close and the directory is
        // forgotten. A later add for that directory creates a new entry and calls register again.
        if (!directory.hasEntries()) {
            directory.close();
            directories.remove(absParentString);
        }
    }


    /* FIELDS */
    /**
     * The {@link WatchService} used for monitoring file system changes.
     * <p>
     * This field holds an instance of {@link WatchService}, which is responsible
     * for observing changes in the file system, such as modifications to files
     * within the directories registered by this {@link ModifyWatcherManager}.
     * It must not be {@code null} to ensure that file monitoring can occur.
     * </p>
     */
    @NotNull
    private final WatchService watcher;
    
    /**
     * The {@link ReferenceQueue} for managing references to {@link Modifiable} objects.
     * <p>
     * This field holds a {@link ReferenceQueue} that keeps track of {@link Modifiable}
     * instances that are no longer reachable. It allows for the automatic cleanup of
     * resources when these objects are garbage collected, facilitating the removal
     * of associated entries from the watched directories.
     * It must not be {@code null} to ensure proper management of modifiable references.
     * </p>
     */
    @NotNull
    private final ReferenceQueue<@NonNull Modifiable> queue;
    
    /**
     * A map of directories currently being monitored for file changes.
     * <p>
     * This field maintains a mapping of directory paths (represented as {@link String}s)
     * to their corresponding {@link ModifyWatcherDirectory} instances. Each directory
     * managed by this {@link ModifyWatcherManager} is represented by its path and
     * the associated {@link ModifyWatcherDirectory}, which tracks file entries
     * within that directory for modifications.
     * It must not be {@code null} to ensure that the directories can be properly monitored.
     * </p>
     */
    @NotNull
    private final Map<@NotNull String, @NotNull ModifyWatcherDirectory> directories;
}
