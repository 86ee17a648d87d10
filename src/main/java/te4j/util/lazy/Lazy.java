package te4j.util.lazy;

/**
 * A value that is computed when it is first accessed, rather than when it is created.
 * <p>
 * A {@code Lazy} keeps the computed value until it is cleared; the next access after that
 * computes it again.
 * </p>
 *
 * @param <T> the type of the value being lazily evaluated
 * @see ConcurrentLazy
 */
public interface Lazy<T> {
    /**
     * Retrieves the value, computing it first if it has not been initialized.
     *
     * @return the value of type {@code T}, which is either newly computed or
     *         previously initialized
     */
    T get();
    
    /**
     * Checks whether the value has been initialized.
     *
     * @return {@code true} if the value has been initialized; {@code false} otherwise
     */
    boolean isInitialized();
    
    /**
     * Resets the value to its uninitialized state, so that the next call to {@code get()}
     * computes it again.
     */
    void clear();
}
