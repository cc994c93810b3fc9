package app.payload;

/**
 * A {@link BytePayload} implementation whose data is always the decoded empty
 * string, regardless of the bytes given to the constructor.
 */
public final class DefaultBytePayload extends BytePayload {

    /**
     * Creates a DefaultBytePayload with the given data.
     *
     * @param data the byte array handed to the superclass
     */
    public DefaultBytePayload(final byte[] data) {
        super(data);
    }

    @Override
    public byte[] getData() {
        // Ignores the constructor data and decodes an empty string instead.
        return ByteCodec.decode("");
    }
}
