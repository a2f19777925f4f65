package unnamed;

import com.bumptech.glide.load.data.DataFetcher;

/**
 * Loads the data of one model for Glide; ValueProvider hands these out.
 *
 * @param <T> the type of data loaded
 */
public interface KeyframeValue<T> extends DataFetcher<T> {
}
