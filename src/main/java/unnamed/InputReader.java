package unnamed;

/** The input a StreamExtractor reads from. */
public interface InputReader {
}
