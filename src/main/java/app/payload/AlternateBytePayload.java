package app.payload;

/**
 * An alternate {@link BytePayload} implementation whose data is always the
 * decoded empty string, regardless of the bytes given to the constructor.
 */
public final class AlternateBytePayload extends BytePayload {

    /**
     * Creates an AlternateBytePayload with the given data.
     *
     * @param data the byte array handed to the superclass
     */
    public AlternateBytePayload(final byte[] data) {
        super(data);
    }

    @Override
    public byte[] getData() {
        // Ignores the constructor data and decodes an empty string instead.
        return ByteCodec.decode("");
    }
}
