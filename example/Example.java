import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.lang.ref.Reference;
import java.nio.charset.StandardCharsets;
import java.util.List;

import te4j.annotation.RandomAccess;
import te4j.modifiable.Modifiable;
import te4j.modifiable.watcher.ModifyWatcherManager;
import te4j.modifiable.watcher.SimpleModifyWatcherManager;
import te4j.template.option.style.ImmutableTemplateStyle;
import te4j.template.option.style.StyleAspect;
import te4j.template.option.style.TemplateStyle;
import te4j.template.resolver.FileTemplateResolver;
import te4j.util.lazy.ConcurrentLazy;
import te4j.util.lazy.Lazy;

/**
 * Prints the template styles, then prints a template file and prints it again each time it is
 * saved with new text, until a line is read from standard input.
 */
public class Example {

    public static void main(String[] args) throws IOException {
        String file = args[0];

        print("default style", ImmutableTemplateStyle.getDefaults());
        print("custom style", ImmutableTemplateStyle.builder().style(StyleAspect.METHOD_MARKER, '#').build());

        Lazy<String> text = ConcurrentLazy.from(() -> read(file));
        try {
            System.out.println(text.get());
        } catch (UncheckedIOException exception) {
            if (!(exception.getCause() instanceof FileNotFoundException)) throw exception;
            System.err.println("No template file: " + file);
            System.exit(1);
        }

        Modifiable template = new Modifiable() {
            @Override
            @RandomAccess
            public List<String> getFiles() {
                return List.of(file);
            }

            @Override
            public boolean handleModify() {
                // After a failed read the lazy value is empty, and the next text counts as new.
                String old = text.isInitialized() ? text.get() : null;
                text.clear();
                String now = text.get();
                if (now.equals(old)) return false;
                System.out.println(now);
                return true;
            }
        };

        try (ModifyWatcherManager manager = SimpleModifyWatcherManager.create()) {
            manager.register(template);
            System.out.println("Watching " + file + "; press Enter to stop.");
            new BufferedReader(new InputStreamReader(System.in)).readLine();
        }
        // The manager holds the template weakly, so it is kept reachable until the watching ends.
        Reference.reachabilityFence(template);
    }

    private static void print(String name, TemplateStyle style) {
        StringBuilder line = new StringBuilder(name).append(':');
        for (StyleAspect aspect : StyleAspect.VALUES) {
            line.append(' ').append(aspect).append('=').append(style.style(aspect));
        }
        System.out.println(line);
    }

    private static String read(String file) {
        try (InputStream in = FileTemplateResolver.INSTANCE.resolve(file)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }
}
