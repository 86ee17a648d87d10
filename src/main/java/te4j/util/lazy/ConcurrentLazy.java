package te4j.util.lazy;

import java.util.Objects;
import java.util.function.Supplier;

import lombok.NonNull;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A thread-safe implementation of the {@link Lazy} interface that provides lazy initialization of values.
 * <p>
 * The {@code ConcurrentLazy} class defers the computation of a value until it is first accessed,
 * using a provided {@link Supplier} to initialize the value. It ensures
 * thread safety through synchronization.
 * </p>
 *
 * @param <T> the type of the value being lazily evaluated
 * @see Lazy
 */
public final class ConcurrentLazy<T> implements Lazy<T> {
    /**
     * A constant representing an empty state for the lazy value.
     * This object serves as a placeholder to indicate that the value has not yet been initialized.
     * It is used to distinguish between a valid initialized value and the uninitialized state.
     */
    final static Object EMPTY = new Object();
    
    /**
     * Creates a new instance of {@code Lazy<T>} with the given initial value and initializer.
     * <p>
     * The method uses {@code EMPTY} to represent an uninitialized state. If the provided {@code initial}
     * value is {@code null}, {@code EMPTY} will be set as the initial value of the lazy instance.
     * </p>
     *
     * @param initial     the initial value for the lazy instance. If {@code null}, it will be set to {@code EMPTY}.
     * @param initializer a {@link Supplier} responsible for providing the value lazily; must not be {@code null}
     * @param <T>         the type of the value managed by the lazy instance
     * @return a new instance of {@code Lazy<T>} with the specified initial value and initializer, not {@code null}
     */
    @NotNull
    private static <T> Lazy<T> _new(@Nullable T initial, @NotNull Supplier<T> initializer) {
        // Unchecked cast. EMPTY is never handed to callers; it only marks the uninitialized state
        // and is compared by identity.
        T empty = (T) EMPTY;
        // Null here means "not yet computed", so it becomes the placeholder. A non-null initial
        // value makes the instance start out initialized, and the initializer is not called until
        // clear.
        T value = initial == null ? empty : initial;

        return new ConcurrentLazy<>(value, initializer, empty);
    }
    
    /**
     * Creates a new instance of {@code Lazy<T>} with the given initializer.
     * <p>
     * The method initializes the value of the lazy instance to {@code EMPTY},
     * indicating that it has not been computed yet.
     * </p>
     *
     * @param initializer a {@link Supplier} responsible for providing the value lazily;
     *                    must not be {@code null}
     * @param <T>        the type of the value managed by the lazy instance
     * @return a new instance of {@code Lazy<T>} with the specified initializer, not {@code null}
     */
    @NotNull
    public static <T> Lazy<T> from(@NonNull Supplier<T> initializer) {
        return _new(null, initializer);
    }
    
    /**
     * Creates a new instance of {@code Lazy<T>} with the specified initial value and initializer.
     * <p>
     * The method initializes the lazy instance with the given initial value, which can be {@code null} to
     * indicate an uninitialized state.
     * </p>
     *
     * @param initial     the initial value for the lazy instance, may be {@code null}
     * @param initializer a {@link Supplier} responsible for providing the value lazily;
     *                    must not be {@code null}
     * @param <T>        the type of the value managed by the lazy instance
     * @return a new instance of {@code Lazy<T>} with the specified initial value and initializer, not {@code null}
     */
    @NotNull
    public static <T> Lazy<T> from(@Nullable T initial, @NonNull Supplier<T> initializer) {
        return _new(initial, initializer);
    }
    
    /**
     * Retrieves the value, creating it if necessary using the provided initializer.
     * <p>
     * If the value has not been initialized yet, this method will invoke the initializer
     * supplied during construction and store the result. Subsequent calls to this method
     * will return the stored value until it is cleared. This method is thread-safe.
     * </p>
     *
     * @return the value of type {@code T}, which is either newly created or
     *         previously initialized
     */
    @Override
    public T get() {
        // Double-checked locking. The volatile read returns an initialized value without taking
        // the lock, and the second read under the lock keeps two threads from both running the
        // initializer.
        T result = value;
        // Comparing with EMPTY works because _new always passes EMPTY as the empty field, so get,
        // isInitialized and clear all test against the same object.
        if (result == EMPTY) {
            synchronized (this) {
                result = value;
                if (result == EMPTY) {
                    // If the initializer throws, value stays the placeholder and the next call
                    // retries. If it returns null, null is stored and counts as initialized, so
                    // the initializer is not called again until clear.
                    result = value = initializer.get();
                }
            }
        }
        return result;
    }

    /**
     * Checks whether the lazily initialized value has been initialized.
     * <p>
     * This method compares the current value with the predefined empty placeholder.
     * </p>
     *
     * @return {@code true} if the value has been initialized; {@code false} otherwise
     */
    @Override
    public synchronized boolean isInitialized() {
        return value != empty;
    }

    /**
     * Resets the lazily initialized value to its empty state.
     * <p>
     * This method sets the internal value to the predefined empty placeholder,
     * effectively clearing any previously initialized value. After calling this method,
     * the next call to {@code get()} will re-initialize the value using the provided initializer.
     * </p>
     */
    @Override
    public synchronized void clear() {
        // This takes the same lock as the slow path of get. A clear therefore waits for a running
        // initializer and then discards its result.
        value = empty;
    }
    
    /**
     * Constructs a new instance of {@code Lazy<T>} with the specified value, initializer, and empty placeholder.
     * <p>
     * This constructor is private and can only be invoked from within the class, enforcing controlled instantiation.
     * </p>
     *
     * @param value        the initial value for the lazy instance
     * @param initializer  a {@link Supplier} responsible for providing the value when it is first accessed,
     *                     must not be {@code null}
     * @param empty        the placeholder object representing the uninitialized state of the lazy instance,
     *                     must not be {@code null}
     */
    private ConcurrentLazy(T value, @NotNull Supplier<T> initializer, @NotNull T empty) {
        Objects.requireNonNull(initializer, "initializer is marked non-null but is null");
        Objects.requireNonNull(empty, "empty is marked non-null but is null");
        // This holds either the placeholder or an initial value supplied to from.
        this.value = value;
        this.initializer = initializer;
        this.empty = empty;
    }

    /**
     * The value to be lazily computed.
     * Holds the empty placeholder while the value is not initialized.
     */
    private volatile T value;
    
    /**
     * A {@code Supplier} responsible for initializing the lazy value when it is first accessed.
     * This supplier is invoked to compute the value if it has not been initialized yet.
     */
    @NotNull
    private final Supplier<T> initializer;
    
    /**
     * The placeholder representing the uninitialized state of the lazy value.
     * This value is used to check whether the lazy value has been initialized.
     */
    @NotNull
    private final T empty;
}
