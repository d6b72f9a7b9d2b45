package pay2;

/**
 * The string it is handed is hidden on purpose: this decodes nothing and gives it back as it is.
 */
final class StringDecoder {

    static String decode(String hidden) {
        return hidden;
    }
}
