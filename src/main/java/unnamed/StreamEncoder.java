/*
 * Copies an input stream onto an output stream in chunks through a pooled byte array, reporting
 * failure as false instead of throwing.
 */
package unnamed;

import android.util.Log;

import com.bumptech.glide.load.Encoder;
import com.bumptech.glide.util.ByteArrayPool;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Encodes an InputStream onto an OutputStream.
 */
public class StreamEncoder implements Encoder<InputStream> {
  private static final String TAG = "StreamEncoder";

  @Override
  public boolean encode(InputStream data, OutputStream os) {
    byte[] buffer = ByteArrayPool.get().getBytes();
    boolean success = false;
    try {
      int read;
      // A failure partway leaves the bytes already written in the output; neither stream is closed
      // here.
      while ((read = data.read(buffer)) != -1) {
        os.write(buffer, 0, read);
      }
      success = true;
    } catch (IOException e) {
      if (Log.isLoggable(TAG, Log.DEBUG)) {
        Log.d(TAG, "Failed to encode data onto the OutputStream", e);
      }
    } finally {
      // Runs on success and failure alike, so the buffer always goes back to the pool.
      ByteArrayPool.get().releaseBytes(buffer);
    }
    return success;
  }

  @Override
  public String getId() {
    return "";
  }
}
