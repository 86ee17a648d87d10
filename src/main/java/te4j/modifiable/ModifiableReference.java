package te4j.modifiable;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.List;

import lombok.NonNull;

import org.jetbrains.annotations.NotNull;

/**
 * A weak reference to a {@link Modifiable} that keeps its own copy of the file list.
 * <p>
 * The copy outlives the {@link Modifiable}, so that its files can still be unregistered after it
 * has been garbage collected and this reference has been enqueued. Equality is identity.
 * </p>
 *
 * @see Modifiable
 */
public final class ModifiableReference extends WeakReference<Modifiable> {
    /**
     * Constructs a new {@code ModifiableReference} and copies the file list of the {@link Modifiable}.
     *
     * @param modifiable the {@link Modifiable} to refer to; must not be {@code null}
     * @param queue      the {@link ReferenceQueue} this reference is enqueued on once the
     *                   {@link Modifiable} is collected; must not be {@code null}
     */
    public ModifiableReference(@NonNull Modifiable modifiable, @NonNull ReferenceQueue<? super Modifiable> queue) {
        super(modifiable, queue);
        this.files = List.copyOf(modifiable.getFiles());
    }
    
    /**
     * Retrieves the file list copied when the {@link Modifiable} last reported a change.
     *
     * @return the file paths; not {@code null}
     */
    @NotNull
    public List<@NotNull String> getFiles() {
        return this.files;
    }
    
    /**
     * Passes a modification on to the {@link Modifiable} while it is alive, and copies its
     * file list again when it reports a change.
     *
     * @return the result of {@link Modifiable#handleModify()}, or {@code false} once the
     *         {@link Modifiable} has been collected
     */
    public boolean handleModify() {
        Modifiable modifiable = get();
        
        if (modifiable == null || !modifiable.handleModify()) {
            return false;
        }
        this.files = List.copyOf(modifiable.getFiles());
        return true;
    }
    
    /**
     * The paths of the files of the {@link Modifiable}, as copied when it was last read.
     */
    @NotNull
    private volatile List<@NotNull String> files;
}
