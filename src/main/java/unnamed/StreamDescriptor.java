/*
 * Neither opens nor closes the two handles it carries, so whoever creates it stays responsible for
 * closing the stream and the descriptor.
 */
package unnamed;

import android.os.ParcelFileDescriptor;

import java.io.InputStream;

/** Holds an InputStream together with a ParcelFileDescriptor. */
public class StreamDescriptor {
	private final InputStream stream;
	private final ParcelFileDescriptor fileDescriptor;

	public StreamDescriptor(InputStream stream, ParcelFileDescriptor fileDescriptor) {
		this.stream = stream;
		this.fileDescriptor = fileDescriptor;
	}

	public InputStream getStream() {
		return stream;
	}

	public ParcelFileDescriptor getFileDescriptor() {
		return fileDescriptor;
	}
}
