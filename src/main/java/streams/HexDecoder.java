/*
 * decode hands the string to the inherited transformString with a block size of two. writeBlock
 * reads up to length hex digits and writes their base-16 value as one byte, so "3f" becomes 63.
 */
package streams;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.io.UncheckedIOException;

/**
 * Turns the hex text of an AES cipher into its bytes, two hex digits a block.
 */
public class HexDecoder extends StreamChunkCopier {

    public byte[] decode(String hex) {
        return transformString(hex);
    }

    @Override
    public int getBlockSize() {
        return 2;
    }

    @Override
    public int getTotalLength() {
        return 2;
    }

    @Override
    public void writeBlock(PushbackInputStream input, OutputStream output, int length) {
        byte[] digits = new byte[length];
        int read = readFully(input, digits, 0, length);
        // With no digits left, StreamEndException ends the copy instead of writing a byte.
        if (read == -1) {
            throw new StreamEndException();
        }
        try {
            // The radix 16 parse accepts upper and lower case; if only one digit is read, that
            // digit's value is written.
            output.write(Integer.parseInt(new String(digits, 0, read), 16));
        } catch (IOException e) {
            // Wrapped in an unchecked exception because writeBlock declares no IOException.
            throw new UncheckedIOException(e);
        }
    }
}
