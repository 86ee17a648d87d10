package te4j.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a {@link java.util.List} return type as using a random access implementation.
 *
 * <p>This annotation indicates that the returned {@link java.util.List} can benefit from
 * random access operations based on index.
 * This can be a hint for optimizing performance when working with
 * the returned data.
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface RandomAccess {
}
