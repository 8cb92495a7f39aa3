package streams;

/**
 * Thrown by a copier's hooks when the input has no more blocks; it ends StreamChunkCopier.copy.
 * Unchecked, so the hooks may throw it without declaring it.
 */
public class StreamEndException extends RuntimeException {
}
