package te4j.template.option.style;

public enum StyleAspect {

    BEGIN_METHOD,
    END_METHOD,
    METHOD_MARKER,
    BEGIN_VALUE,
    END_VALUE;

    /**
     * All aspects, taken from values() once so that each use does not copy the array.
     */
    public static final StyleAspect[] VALUES = values();

    /**
     * The number of aspects, the size of an array indexed by ordinal.
     */
    public static final int LENGTH = VALUES.length;

}
