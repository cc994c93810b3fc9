package app.payload;

import java.nio.charset.StandardCharsets;

/**
 * Turns text into the bytes that payloads hold.
 */
public final class ByteCodec {

    private ByteCodec() {
    }

    /**
     * Decodes the given text into bytes.
     *
     * @param text the text to decode
     * @return the text's UTF-8 bytes
     */
    public static byte[] decode(final String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }
}
