package te4j.template.resolver;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import lombok.NonNull;

import org.jetbrains.annotations.NotNull;

/**
 * A {@link TemplateResolver} implementation that resolves templates
 * from the file system using the specified file name.
 *
 * <p>This class provides a singleton instance to resolve templates
 * directly from file paths. It supports reading templates
 * as {@link InputStream} from the local file system.
 */
public final class FileTemplateResolver implements TemplateResolver {
    /**
     * Stateless, so one shared instance serves all callers. The private constructor keeps it the
     * only one.
     */
    public static final TemplateResolver INSTANCE = new FileTemplateResolver();
    
    private FileTemplateResolver() {
    }
    
    /**
     * Resolves a template by its file name and returns an {@link InputStream}
     * to read the content of the file.
     *
     * @param name the name of the file to resolve (must not be {@code null})
     * @return an {@link InputStream} to read the content of the specified file
     * @throws IOException if an I/O error occurs when opening the file
     * @throws NullPointerException if the provided name is {@code null}
     */
    @Override
    @NotNull
    public InputStream resolve(@NonNull String name) throws IOException {
        // The name is a file path, and relative names resolve against the working directory. A
        // missing file throws FileNotFoundException. The caller owns the stream and must close it.
        return new FileInputStream(name);
    }
}
