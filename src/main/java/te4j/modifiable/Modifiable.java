package te4j.modifiable;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * An object built from files, such as a template, that can be told when one of them is modified.
 * <p>
 * A {@code Modifiable} is handed to a {@link te4j.modifiable.watcher.ModifyWatcherManager},
 * which watches the files it names and calls {@link #handleModify()} when one of them changes.
 * </p>
 *
 * @see ModifiableReference
 */
public interface Modifiable {
    /**
     * Retrieves the paths of the files this object is built from.
     *
     * @return the file paths; not {@code null}
     */
    @NotNull
    List<@NotNull String> getFiles();
    
    /**
     * Handles a modification of one of this object's files, reloading what depends on it.
     *
     * @return {@code true} if this object changed, so that its file list is read again;
     *         {@code false} otherwise
     */
    boolean handleModify();
}
