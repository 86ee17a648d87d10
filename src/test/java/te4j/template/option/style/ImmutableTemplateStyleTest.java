/*
 * Checks ImmutableTemplateStyle through markers, which writes one character per aspect in
 * declaration order: BEGIN_METHOD, END_METHOD, METHOD_MARKER, BEGIN_VALUE, END_VALUE.
 */
package te4j.template.option.style;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;
import static te4j.template.option.style.StyleAspect.*;

class ImmutableTemplateStyleTest {

    private static String markers(TemplateStyle style) {
        StringBuilder markers = new StringBuilder();
        for (StyleAspect aspect : VALUES) {
            markers.append(style.style(aspect));
        }
        return markers.toString();
    }

    @Test
    void defaultsAndBuilderOverride() {
        // Read in that order, the defaults are '<', '>', '*', '^' and '^'.
        assertEquals("<>*^^", markers(ImmutableTemplateStyle.getDefaults()));

        TemplateStyleBuilder builder = ImmutableTemplateStyle.builder().style(METHOD_MARKER, '#');
        TemplateStyle built = builder.build();
        assertEquals("<>#^^", markers(built));

        builder.style(BEGIN_VALUE, '{');
        // A style that is already built keeps its markers when the builder changes afterwards;
        // only the next build sees '{'.
        assertEquals("<>#^^", markers(built));
        assertEquals("<>#{^", markers(builder.build()));
    }

    @Test
    void inheritKeepsOwnAspectsWhereTheOtherIsUnset() {
        TemplateStyle onlyEndValue = aspect -> aspect == END_VALUE ? '}' : 0;

        TemplateStyle style = ImmutableTemplateStyle.builder().style(BEGIN_METHOD, '[').inherit(onlyEndValue).build();

        // '[' is kept because the inherited style gives zero for BEGIN_METHOD, END_VALUE becomes
        // '}', and the other aspects stay at their defaults.
        assertEquals("[>*^}", markers(style));
    }

    @Test
    void nullAspectIsRefused() {
        assertThrows(NullPointerException.class, () -> ImmutableTemplateStyle.getDefaults().style(null));
        assertThrows(NullPointerException.class, () -> ImmutableTemplateStyle.builder().style(null, 'x'));
    }
}
