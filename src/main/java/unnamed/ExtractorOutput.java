package unnamed;

/** Receives what a StreamExtractor extracts. */
public interface ExtractorOutput {
}
