/*
 * Checks that FileTemplateResolver gives a stream of a file's exact bytes, read here as UTF-8, and
 * throws FileNotFoundException for a path that has no file.
 */
package te4j.template.resolver;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

class FileTemplateResolverTest {

    @Test
    void resolvesFileContentAndRefusesMissingFile(@TempDir Path dir) throws Exception {
        Path file = Files.writeString(dir.resolve("page.te4j"), "Hello <*name>");

        try (InputStream in = FileTemplateResolver.INSTANCE.resolve(file.toString())) {
            assertEquals("Hello <*name>", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        // The exception comes from resolve itself, before any stream is handed back.
        assertThrows(FileNotFoundException.class, () -> FileTemplateResolver.INSTANCE.resolve(dir.resolve("missing").toString()));
    }
}
