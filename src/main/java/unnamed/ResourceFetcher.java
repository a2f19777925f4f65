package unnamed;

import com.bumptech.glide.load.data.DataFetcher;

/**
 * Loads the data of one model for Glide; ModelLoader hands these out.
 *
 * @param <T> the type of data loaded
 */
public interface ResourceFetcher<T> extends DataFetcher<T> {
}
