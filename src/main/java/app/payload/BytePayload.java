package app.payload;

/**
 * A payload that holds a byte array, handed in at construction.
 */
public abstract class BytePayload {

    private final byte[] data;

    /**
     * Creates a BytePayload with the given data.
     *
     * @param data the byte array this payload holds
     */
    protected BytePayload(final byte[] data) {
        this.data = data;
    }

    /**
     * Returns the data this payload holds.
     *
     * @return the byte array given to the constructor
     */
    public byte[] getData() {
        return data;
    }
}
