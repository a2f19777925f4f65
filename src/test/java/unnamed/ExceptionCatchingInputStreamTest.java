/*
 * Checks that a pooled wrapper turns a read failure into end of stream and keeps the exception for
 * the caller. It also checks that release followed by obtain hands back the same object with the
 * exception cleared.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.junit.Test;

public class ExceptionCatchingInputStreamTest {

    @Test
    public void readFailureIsKeptUntilRelease() throws IOException {
        final IOException failure = new IOException("broken");
        InputStream broken = new InputStream() {
            @Override
            public int read() throws IOException {
                throw failure;
            }
        };
        ExceptionCatchingInputStream stream = ExceptionCatchingInputStream.obtain(broken);

        // The failure is not thrown: read returns -1, the end-of-stream value.
        assertEquals(-1, stream.read(new byte[4], 0, 4));
        assertSame(failure, stream.getException());
        stream.release();

        ExceptionCatchingInputStream reused = ExceptionCatchingInputStream.obtain(new ByteArrayInputStream(new byte[] {7}));
        // The pool returns the same instance, now wrapping the new stream.
        assertSame(stream, reused);
        assertNull(reused.getException());
        assertEquals(7, reused.read());
        reused.release();
    }
}
