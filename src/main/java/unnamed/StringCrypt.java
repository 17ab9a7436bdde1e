package unnamed;

/**
 * Placeholder for the program's hidden strings. It decodes nothing: each call returns the id's
 * own decimal digits (-16409727934644L gives "-16409727934644"), so every call site keeps a
 * distinct, stable value.
 */
public final class StringCrypt {

    private StringCrypt() {
    }

    public static String decode(long id) {
        return Long.toString(id);
    }
}
