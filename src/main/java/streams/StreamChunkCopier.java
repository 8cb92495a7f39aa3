/*
 * Copies an input stream to an output stream in blocks whose size and handling subclasses decide.
 * copy wraps the input in a PushbackInputStream and calls onStart. It then loops: readTotalLength
 * gives a segment length, writeBlock is called for the full blocks and the remainder, and
 * onBlockEnd follows each segment. The loop ends only when a subclass throws StreamEndException,
 * after which onEnd runs.
 */
package streams;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PushbackInputStream;

public abstract class StreamChunkCopier {
    public abstract int getBlockSize();

    public void onStart(PushbackInputStream input, OutputStream output) {

    }

    public abstract void writeBlock(PushbackInputStream input, OutputStream output, int length);

    public abstract int getTotalLength();

    public void onEnd(PushbackInputStream input, OutputStream output) {

    }

    public void onBlockEnd(PushbackInputStream input, OutputStream output) {

    }


    public int readFully(InputStream input, byte buffer[], int offset, int length) {
        try {
            for (int i = 0; i < length; i++) {
                int b = input.read();

                if (b == -1) {
                    // Returns -1 only when no byte was read, otherwise the short count, such as 3
                    // when the stream ends after three of eight bytes.
                    return i == 0 ? -1 : i;
                }
                buffer[i + offset] = (byte) b;
            }
            return length;
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    public int readTotalLength(PushbackInputStream input, OutputStream output) {
        return getTotalLength();
    }

    public void copy(InputStream input, OutputStream output) {

        PushbackInputStream s = new PushbackInputStream(input);
        onStart(s, output);
        try {
            while (true) {
                int total = readTotalLength(s, output);
                int sum = 0;

                // Example: with block 16, total 40 writes 16, 16, then 8; total 32 writes 16 and
                // 16 through the equality branch; total 0 calls writeBlock with length 0.
                while (sum + getBlockSize() < total) {
                    writeBlock(s, output, getBlockSize());
                    sum += getBlockSize();
                }
                if (sum + getBlockSize() == total) {
                    writeBlock(s, output, getBlockSize());
                    sum += getBlockSize();
                } else {
                    writeBlock(s, output, total - sum);
                }
                onBlockEnd(s, output);
            }
        } catch (StreamEndException e) {
            onEnd(s, output);
        }
    }

    public byte[] transformString(String in) {
        byte[] bytes = new byte[in.length()];
        // This getBytes keeps only the low byte of each char, giving one byte per char.
        in.getBytes(0, in.length(), bytes, 0);

        InputStream input = new ByteArrayInputStream(bytes);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        copy(input, baos);
        return baos.toByteArray();
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T) t;
    }
}
