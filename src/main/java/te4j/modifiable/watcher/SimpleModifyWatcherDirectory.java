package te4j.modifiable.watcher;

import java.nio.file.WatchKey;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import lombok.NonNull;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.UnmodifiableView;

import te4j.modifiable.ModifiableReference;

/**
 * A simple implementation of the {@link ModifyWatcherDirectory} interface.
 * <p>
 * The {@code SimpleModifyWatcherDirectory} class manages the watching of a directory
 * for modifications and maintains an internal
 * map
 * of files and their associated {@link ModifiableReference} instances.
 * </p>
 *
 * @see ModifyWatcherDirectory
 */
public final class SimpleModifyWatcherDirectory implements ModifyWatcherDirectory {
    /**
     * Factory method to create a {@link ModifyWatcherDirectory} from a given {@link WatchKey}.
     *
     * @param key The {@link WatchKey} associated with the directory to watch.
     * @return A new {@link ModifyWatcherDirectory} instance for the specified key.
     */
    @NotNull
    public static ModifyWatcherDirectory create(@NonNull WatchKey key) {
        // Each directory gets its own fresh map, so entries are never shared between watched
        // directories.
        return new SimpleModifyWatcherDirectory(key, new HashMap<>());
    }
    
    /**
     * Constructs a new {@code SimpleModifyWatcherDirectory} instance.
     *
     * @param key The {@link WatchKey} associated with the directory to watch.
     * @param files A map of file paths to the {@link ModifiableReference} instances associated with those files.
     */
    private SimpleModifyWatcherDirectory(@NotNull WatchKey key, @NotNull Map<@NotNull String, @NotNull Set<@NotNull ModifiableReference>> files) {
        Objects.requireNonNull(key, "key is marked non-null but is null");
        Objects.requireNonNull(files, "files is marked non-null but is null");
        this.key = key;
        this.files = files;
    }
    
    /**
     * Checks if this directory has any registered entries.
     *
     * @return {@code true} if there are registered entries; {@code false} otherwise.
     */
    @Override
    public synchronized boolean hasEntries() {
        return !this.files.isEmpty();
    }
    
    /**
     * Adds an entry to this directory.
     *
     * @param name The name of the file to add.
     * @param reference The {@link ModifiableReference} associated with the file.
     */
    @Override
    public synchronized void addEntry(@NonNull String name, @NonNull ModifiableReference reference) {
        // The per-name set is created on first use. Adding the same reference twice for a name
        // leaves a single entry.
        this.files.computeIfAbsent(name, __ -> new HashSet<>()).add(reference);
    }
    
    /**
     * Removes an entry from this directory.
     *
     * @param name The name of the file to remove.
     * @param reference The {@link ModifiableReference} associated with the file.
     */
    @Override
    public synchronized void removeEntry(@NonNull String name, @NonNull ModifiableReference reference) {
        Set<ModifiableReference> references = this.files.get(name);
    
        // Removing from a name that has no entries does nothing.
        if (references == null)
            return;
    
        references.remove(reference);
        // Empty sets are dropped so hasEntries reports only names that still have references. The
        // manager relies on this to decide when to stop tracking the directory.
        if (references.isEmpty()) {
            this.files.remove(name);
        }
    }
    
    /**
     * Retrieves the entries for a specified file.
     *
     * @param name The name of the file for which to retrieve entries.
     * @return A collection of {@link ModifiableReference} instances associated with the specified file.
     */
    @NotNull
    @Override
    public synchronized @UnmodifiableView Collection<@NotNull ModifiableReference> getEntries(@NonNull String name) {
        Set<ModifiableReference> references = this.files.get(name);

        if (references == null) {
            return Collections.emptyList();
        }
        // Returns a copy, so callers may add or remove entries for this name while iterating
        // without a ConcurrentModificationException. An unknown name yields an empty collection.
        return Collections.unmodifiableSet(new HashSet<>(references));
    }
    
    /**
     * Resets the watcher key, allowing it to be reused.
     */
    @Override
    public void close() {
        // This resets the key rather than cancelling it. It needs no lock because the key field is
        // final.
        this.key.reset();
    }
    
    /**
     * <p>
     * The {@link WatchKey} associated with the directory being watched for modifications.
     * The key is used to manage file system events for the directory, such as
     * changes to files within it. The {@code @NotNull} annotation indicates that
     * the {@code key} field must never be null to ensure that we always have a valid
     * watch key for monitoring directory changes.
     * </p>
     */
    @NotNull
    private final WatchKey key;
    
    /**
     * <p>
     * A map of file names (as {@link String} instances) to sets of {@link ModifiableReference}
     * instances that reference the file. This structure allows several
     * modifiable objects to watch the same file. The {@code @NotNull} annotation indicates that this map
     * must never be null, ensuring that there is always a valid reference
     * structure for managing file modifications.
     * </p>
     */
    @NotNull
    private final Map<@NotNull String, @NotNull Set<@NotNull ModifiableReference>> files;
}
