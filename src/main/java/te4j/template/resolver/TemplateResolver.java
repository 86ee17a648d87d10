package te4j.template.resolver;

import java.io.IOException;
import java.io.InputStream;

import org.jetbrains.annotations.NotNull;

/**
 * Interface for resolving template files by name.
 *
 * <p>Implementations of this interface are responsible for locating and returning
 * an {@link InputStream} for a given template name. This allows for flexible
 * template resolution strategies, such as reading from the filesystem,
 * classpath, or a custom source.
 */
public interface TemplateResolver {
    /**
     * Resolves the given template name and returns an {@code InputStream}
     * that can be used to read the content of the template.
     *
     * @param name the name of the template to resolve (must not be {@code null})
     * @return an {@code InputStream} for reading the template content
     * @throws IOException if an I/O error occurs while resolving the template
     */
    @NotNull
    InputStream resolve(@NotNull String name) throws IOException;
}
