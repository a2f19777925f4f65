package unnamed;

/**
 * Turns a model into a fetcher of its data.
 */
public interface ModelLoader<T, Y>
{
	/**
	 * Returns a fetcher for the data of the model at the given size.
	 */
	ResourceFetcher<Y> getResourceFetcher(T model, int width, int height);
}
