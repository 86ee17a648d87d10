/*
 * Keeps one character per style aspect in an array indexed by the aspect's ordinal, filled through
 * a private mutable builder whose array is copied on build. A shared default style is built once
 * with that builder; builder() starts a new builder by inheriting it, so callers override only the
 * aspects they set.
 */
package te4j.template.option.style;

import java.util.Objects;

import lombok.NonNull;

import static te4j.template.option.style.StyleAspect.*;

final public class ImmutableTemplateStyle implements TemplateStyle {

    private final char[] styles;

    /**
     * Begin and end value both use '^', so the same character opens and closes a value.
     */
    private static final TemplateStyle DEFAULTS =
            new Builder()
                    .style(BEGIN_METHOD, '<')
                    .style(END_METHOD, '>')
                    .style(METHOD_MARKER, '*')
                    .style(BEGIN_VALUE, '^')
                    .style(END_VALUE, '^')
                    .build();

    @NonNull
    public static TemplateStyle getDefaults() {
        return DEFAULTS;
    }

    // a new builder pre-filled with the default styles
    @NonNull
    public static TemplateStyleBuilder builder() {
        return new Builder().inherit(DEFAULTS);
    }

    @Override
    public char style(@NonNull final StyleAspect aspect) {
        Objects.requireNonNull(aspect, "aspect is marked non-null but is null");
        // An aspect that was never set reads as the char 0.
        return styles[aspect.ordinal()];
    }

    private ImmutableTemplateStyle(final char[] styles) {
        // The array is stored without copying; build passes a fresh clone.
        this.styles = styles;
    }

    private static class Builder implements TemplateStyleBuilder {

        private final char[] styles = new char[LENGTH];

        @Override
        @NonNull
        public TemplateStyleBuilder inherit(@NonNull final TemplateStyle another) {
            Objects.requireNonNull(another, "another is marked non-null but is null");
            for (final StyleAspect aspect : VALUES) {
                final char value = another.style(aspect);
                // unset aspects of the other style do not override this builder
                if (value != 0) {
                    style(aspect, value);
                }
            }
            return this;
        }

        @Override
        @NonNull
        public TemplateStyleBuilder style(@NonNull final StyleAspect aspect, final char value) {
            Objects.requireNonNull(aspect, "aspect is marked non-null but is null");
            styles[aspect.ordinal()] = value;
            return this;
        }

        @Override
        @NonNull
        public TemplateStyle build() {
            // Cloning lets the builder keep changing without altering styles it has already built.
            return new ImmutableTemplateStyle(styles.clone());
        }
    }
}
