package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import com.bumptech.glide.Priority;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Loads the data behind a local uri through the ContentResolver and closes it on cleanup.
 *
 * @param <T> the type of data loaded
 */
public abstract class UriFetcherBase<T> implements KeyframeValue<T> {
    private final Uri uri;
    private final Context context;
    private T data;

    public UriFetcherBase(Context context, Uri uri) {
        this.context = context.getApplicationContext();
        this.uri = uri;
    }

    @Override
    public final T loadData(Priority priority) throws Exception {
        data = fetch(uri, context.getContentResolver());
        return data;
    }

    /** A close failure is dropped: there is nothing left to do with the data. */
    @Override
    public void cleanup() {
        if (data != null) {
            try {
                closeData(data);
            } catch (IOException e) {
                // Ignored.
            }
        }
    }

    @Override
    public void cancel() {
        // Opening a local uri cannot be cancelled.
    }

    @Override
    public String getId() {
        return uri.toString();
    }

    protected abstract T fetch(Uri uri, ContentResolver contentResolver) throws FileNotFoundException;

    protected abstract void closeData(T data) throws IOException;
}
