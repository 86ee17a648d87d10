package te4j.modifiable.watcher;

import java.io.Closeable;

import lombok.NonNull;

import org.jetbrains.annotations.NotNull;

import te4j.modifiable.Modifiable;

/**
 * Watches the files of registered {@link Modifiable} objects and tells them when one is modified.
 * <p>
 * Closing the manager stops the watching.
 * </p>
 *
 * @see SimpleModifyWatcherManager
 */
public interface ModifyWatcherManager extends Closeable {
    /**
     * Handles a modification of the specified file, notifying the {@link Modifiable} objects
     * registered for it.
     *
     * @param name the name of the file that has been modified; must not be {@code null}
     * @return {@code true} if the directory of the file is watched; {@code false} otherwise
     */
    boolean handle(@NotNull String name);
    
    /**
     * Registers a {@link Modifiable} object to be monitored for file changes.
     *
     * @param modifiable the {@link Modifiable} object to be registered; must not be {@code null}
     */
    void register(@NonNull Modifiable modifiable);
}
