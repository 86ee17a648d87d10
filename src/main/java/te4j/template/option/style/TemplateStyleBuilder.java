/*
 * Chainable builder contract: inherit and style return a TemplateStyleBuilder, and build yields
 * the finished TemplateStyle.
 */
package te4j.template.option.style;

import lombok.NonNull;

public interface TemplateStyleBuilder {

    @NonNull
    TemplateStyleBuilder inherit(@NonNull TemplateStyle another);

    @NonNull
    TemplateStyleBuilder style(@NonNull StyleAspect aspect, char value);

    @NonNull
    TemplateStyle build();

}
