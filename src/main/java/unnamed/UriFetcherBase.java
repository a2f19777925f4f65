/*
 * Abstract fetcher for a local uri. load ignores its asset manager and path and calls fetch with
 * the stored uri and the context's ContentResolver, and close passes the data to closeData.
 * Subclasses only decide how to open and close one data type.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetManager;
import android.net.Uri;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Loads the data behind a local uri through the ContentResolver and closes it on cleanup.
 *
 * @param <T> the type of data loaded
 */
public abstract class UriFetcherBase<T> extends AssetLoader<T> {
    private final Uri uri;
    private final Context context;

    public UriFetcherBase(Context context, Uri uri) {
        // No asset manager is passed, and the uri string is passed as the path; load never reads
        // either of them.
        super(null, uri.toString());
        // Keeps the application context so that the fetcher does not hold on to a shorter-lived
        // context.
        this.context = context.getApplicationContext();
        this.uri = uri;
    }

    @Override
    protected final T load(AssetManager assetManager, String path) throws IOException {
        return fetch(uri, context.getContentResolver());
    }

    @Override
    protected void close(T data) throws IOException {
        closeData(data);
    }

    protected abstract T fetch(Uri uri, ContentResolver contentResolver) throws FileNotFoundException;

    protected abstract void closeData(T data) throws IOException;
}
