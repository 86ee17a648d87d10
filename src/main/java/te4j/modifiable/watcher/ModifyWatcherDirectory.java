package te4j.modifiable.watcher;

import java.util.Collection;

import lombok.NonNull;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.UnmodifiableView;

import te4j.modifiable.ModifiableReference;

/**
 * A watched directory and the {@link ModifiableReference} instances registered for its files.
 *
 * @see SimpleModifyWatcherDirectory
 */
public interface ModifyWatcherDirectory {
    /**
     * Checks if this directory has any registered entries.
     *
     * @return {@code true} if there are registered entries; {@code false} otherwise.
     */
    boolean hasEntries();
    
    /**
     * Adds an entry to this directory.
     *
     * @param name The name of the file to add.
     * @param reference The {@link ModifiableReference} associated with the file.
     */
    void addEntry(@NonNull String name, @NonNull ModifiableReference reference);
    
    /**
     * Removes an entry from this directory.
     *
     * @param name The name of the file to remove.
     * @param reference The {@link ModifiableReference} associated with the file.
     */
    void removeEntry(@NonNull String name, @NonNull ModifiableReference reference);
    
    /**
     * Retrieves the entries for a specified file.
     *
     * @param name The name of the file for which to retrieve entries.
     * @return A collection of {@link ModifiableReference} instances associated with the specified file.
     */
    @NotNull
    @UnmodifiableView Collection<@NotNull ModifiableReference> getEntries(@NonNull String name);
    
    /**
     * Releases the directory's watch key once the directory is no longer tracked.
     */
    void close();
}
