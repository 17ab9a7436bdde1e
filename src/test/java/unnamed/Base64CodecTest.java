/*
 * Checks that Base64Codec.decode skips the embedded line break and decodes the bytes as UTF-8, so
 * the two-byte "ü" comes through intact.
 */
package unnamed;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class Base64CodecTest {

    @Test
    public void decodesUtf8TextAcrossLineBreaks() {
        assertEquals("{\"name\":\"Zürich\"}", Base64Codec.decode("eyJuYW1lIjoiWsO8\ncmljaCJ9"));
    }
}
