/*
 * decode ignores its argument and always throws UnsupportedOperationException, so it never returns
 * text and each caller must catch the exception.
 */
package q8;

/**
 * Stand-in: the code hides some of its own strings behind this decoder, and this project decodes
 * none of them. decode gives no text back; it throws, and its caller's try/catch takes over.
 */
public final class StringDecoder {
    private StringDecoder() {
    }

    public static String decode(String encoded) {
        throw new UnsupportedOperationException("hidden strings are not decoded");
    }
}
