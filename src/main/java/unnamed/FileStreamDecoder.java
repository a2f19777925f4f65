/*
 * Adapts a stream decoder to Glide's File input: decode opens the file through a FileOpener,
 * passes the stream and requested size to the wrapped decoder, and closes the stream afterwards.
 * The public constructor uses one shared default opener, while the package-private one takes
 * another opener.
 */
package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class FileStreamDecoder<T> implements com.bumptech.glide.load.ResourceDecoder<File, T> {
    private static final FileOpener DEFAULT_OPENER = new FileOpener();
    private com.bumptech.glide.load.ResourceDecoder<InputStream, T> decoder;
    private final FileOpener opener;

    public FileStreamDecoder(com.bumptech.glide.load.ResourceDecoder<InputStream, T> decoder) {
        this(decoder, DEFAULT_OPENER);
    }

    FileStreamDecoder(com.bumptech.glide.load.ResourceDecoder<InputStream, T> decoder, FileOpener opener) {
        this.decoder = decoder;
        this.opener = opener;
    }

    @Override
    public com.bumptech.glide.load.engine.Resource<T> decode(File file, int width, int height) throws IOException {
        InputStream is = null;
        try {
            is = this.opener.open(file);
            com.bumptech.glide.load.engine.Resource<T> resource = this.decoder.decode(is, width, height);
            return resource;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    // ignored
                }
            }
        }
    }

    @Override
    public String getId() {
        return "";
    }

    static class FileOpener {
        FileOpener() {
        }

        public InputStream open(File file) throws FileNotFoundException {
            return new FileInputStream(file);
        }
    }
}
