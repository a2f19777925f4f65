package unnamed;

import java.io.IOException;

/**
 * Extracts data from the elementary streams of a media container.
 */
public interface StreamExtractor {

  /**
   * Returns whether the stream is one whose format this extractor supports.
   *
   * @param input The input to sniff.
   * @return Whether the stream is supported.
   * @throws IOException if the data could not be read.
   * @throws InterruptedException if the thread was interrupted.
   */
  boolean sniff(InputReader input) throws IOException, InterruptedException;

  /**
   * Initializes the extractor with an {@link ExtractorOutput}.
   *
   * @param output An {@link ExtractorOutput} to receive extracted data.
   */
  void init(ExtractorOutput output);

  /**
   * Notifies the extractor that a seek has occurred.
   *
   * @param position The seek position in bytes.
   * @param timeUs The seek time in microseconds.
   */
  void seek(long position, long timeUs);

  /**
   * Releases any held resources.
   */
  void release();

  /**
   * Reads data from {@code input} and extracts it.
   *
   * @param input The input to read from.
   * @param seekPosition Receives the position of a required seek.
   * @return A result code.
   * @throws IOException If an error occurs reading from the input.
   * @throws InterruptedException If the thread is interrupted.
   */
  int read(InputReader input, SeekPosition seekPosition)
      throws IOException, InterruptedException;

}
