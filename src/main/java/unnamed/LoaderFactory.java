/*
 * Contract for making the ModelLoader of one model and data pair; build creates it and teardown
 * frees what the factory keeps.
 */
package unnamed;

import android.content.Context;

/**
 * Builds the ModelLoader for one model and data type.
 *
 * @param <M> the model type
 * @param <T> the type of data loaded
 */
public interface LoaderFactory<M, T> {

    ModelLoader<M, T> build(Context context, GenericLoaderFactory multiFactory);

    /** Releases what the factory holds. */
    void teardown();
}
