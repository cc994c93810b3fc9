/*
 * Checks that both byte payload subclasses hold an empty array even when they are handed three
 * bytes.
 */
package app.payload;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class BytePayloadTest {

    @Test
    public void bothPayloadsHoldTheDecodedEmptyStringWhateverTheirBytes() {
        final byte[] given = {1, 2, 3};
        assertArrayEquals(new byte[0], new DefaultBytePayload(given).getData());
        assertArrayEquals(new byte[0], new AlternateBytePayload(given).getData());
    }
}
