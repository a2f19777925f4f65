/*
 * Fetches one asset through an AssetManager. loadData opens it with the subclass's load and keeps
 * the result, cleanup later closes it with the subclass's close, and the asset path serves as the
 * fetch id.
 */
package unnamed;

import android.content.res.AssetManager;

import com.bumptech.glide.Priority;

import java.io.IOException;

/**
 * Loads the data of one asset path and closes it on cleanup.
 *
 * @param <T> the type of data loaded
 */
public abstract class AssetLoader<T> implements ResourceFetcher<T> {
    private final String assetPath;
    private final AssetManager assetManager;
    private T data;

    public AssetLoader(AssetManager assetManager, String assetPath) {
        this.assetManager = assetManager;
        this.assetPath = assetPath;
    }

    @Override
    public T loadData(Priority priority) throws Exception {
        // The data is kept so cleanup can close it; a cleanup before any load closes nothing.
        data = load(assetManager, assetPath);
        return data;
    }

    /** A close failure is dropped: there is nothing left to do with the data. */
    @Override
    public void cleanup() {
        if (data != null) {
            try {
                close(data);
            } catch (IOException e) {
                // Ignored.
            }
        }
    }

    @Override
    public void cancel() {
        // Opening an asset cannot be cancelled.
    }

    @Override
    public String getId() {
        // Two loaders on the same path report the same id.
        return assetPath;
    }

    protected abstract T load(AssetManager assetManager, String path) throws IOException;

    protected abstract void close(T data) throws IOException;
}
