package te4j.template.option.style;

import lombok.NonNull;

public interface TemplateStyle {

    /**
     * The marker character for an aspect, or zero where the aspect was never set.
     */
    char style(@NonNull StyleAspect aspect);

}
