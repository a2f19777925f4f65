package unnamed;

import java.nio.ByteBuffer;

/**
 * Holds data to be passed into a decoder, plus supporting information.
 */
public class GrowableBuffer extends BaseDecoderInput {
  /**
   * Buffer mode in which the buffer is allocated using {@link ByteBuffer#allocate(int)}.
   */
  static final int BUFFER_MODE_HEAP = 1;
  /**
   * Buffer mode in which the buffer is allocated using {@link ByteBuffer#allocateDirect(int)}.
   */
  static final int BUFFER_MODE_DIRECT = 2;

  /**
   * The buffer's timestamp, in microseconds.
   */
  public long timeUs;

  /**
   * Supplemental data related to the content of the buffer.
   */
  public final SupplementalData supplementalData;

  /**
   * The buffer's data, or {@code null} if no data has been set.
   */
  public ByteBuffer data;

  /**
   * The buffer mode of this instance. Any mode other than {@link #BUFFER_MODE_HEAP} and
   * {@link #BUFFER_MODE_DIRECT} disables allocation.
   */
  private final int bufferMode;

  /**
   * Creates a holder that never allocates its {@link #data} itself.
   */
  public static GrowableBuffer create() {
    return new GrowableBuffer(0);
  }

  public GrowableBuffer(int bufferReplacementMode) {
    supplementalData = new SupplementalData();
    this.bufferMode = bufferReplacementMode;
  }

  /**
   * Ensures that {@link #data} is large enough to accommodate a write of a given length at its
   * current position.
   * <p>
   * If there is not enough space, then the capacity of the buffer is increased so that it is.
   *
   * @param length      The length of the write that must be accommodated, in bytes.
   * @throws IllegalStateException If there is not enough space available and {@link #bufferMode}
   *                               is neither {@link #BUFFER_MODE_HEAP} nor
   *                               {@link #BUFFER_MODE_DIRECT}.
   */
  public void ensureSpaceForWrite(int length) throws IllegalStateException {
    if (data == null) {
      data = createBuffer(length);
      return;
    }

    // Check whether the current buffer is sufficient.
    int capacity = data.capacity();
    int position = data.position();
    int requiredCapacity = position + length;
    if (capacity >= requiredCapacity) {
      return;
    }

    // Instantiate a new buffer if possible.
    ByteBuffer newData = createBuffer(requiredCapacity);

    // Copy the data into the new buffer.
    if (position > 0) {
      data.position(0);
      data.limit(position);
      newData.put(data);
    }
    data = newData;
  }

  /**
   * Returns whether there is no data and the buffer cannot allocate any.
   */
  public final boolean isEmpty() {
    return data == null && bufferMode == 0;
  }

  public final boolean isEncrypted() {
    return getFlag(1073741824);
  }

  public final void flip() {
    //noinspection ConstantConditions
    data.flip();
  }

  @Override
  public void reset() {
    super.reset();
    if (data != null) {
      data.clear();
    }
  }

  private ByteBuffer createBuffer(int capacity) {
    if (bufferMode == BUFFER_MODE_HEAP) {
      return ByteBuffer.allocate(capacity);
    } else if (bufferMode == BUFFER_MODE_DIRECT) {
      return ByteBuffer.allocateDirect(capacity);
    } else {
      int currentCapacity = data == null ? 0 : data.capacity();
      throw new IllegalStateException("Buffer too small (" + currentCapacity + " < "
        + capacity + ")");
    }
  }

}
