/*
 * Checks that a heap-mode buffer replaces its data field when it grows while keeping what was
 * written, and that a buffer made without a mode refuses to allocate.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.nio.ByteBuffer;

import org.junit.Test;

public class GrowableBufferTest {

    @Test
    public void growsKeepingWrittenBytes() {
        GrowableBuffer buffer = new GrowableBuffer(GrowableBuffer.BUFFER_MODE_HEAP);
        buffer.ensureSpaceForWrite(4);
        buffer.data.put(new byte[] {1, 2, 3});
        ByteBuffer first = buffer.data;

        // Three bytes are written and room is asked for one more, so no new buffer is made.
        buffer.ensureSpaceForWrite(1);
        assertSame(first, buffer.data);

        // Three bytes written plus five asked for give a capacity of 8, with position 3 and the
        // bytes copied over.
        buffer.ensureSpaceForWrite(5);
        assertEquals(8, buffer.data.capacity());
        assertEquals(3, buffer.data.position());
        buffer.flip();
        assertEquals(3, buffer.data.remaining());
        assertEquals(3, buffer.data.get(2));
    }

    @Test
    public void bufferWithoutModeNeverAllocates() {
        GrowableBuffer buffer = GrowableBuffer.create();
        assertTrue(buffer.isEmpty());
        try {
            buffer.ensureSpaceForWrite(1);
            fail();
        } catch (IllegalStateException expected) {
            assertTrue(buffer.isEmpty());
        }
    }
}
