/*
 * Gives the base loader two ParcelFileDescriptor fetchers, one that opens a Uri and one that opens
 * an asset by name. It also hands the base loader a UrlModel loader taken from the shared factory.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

/**
 * Loads {@link ParcelFileDescriptor}s for uris using a delegate {@link
 * ModelLoader} for {@link UrlModel}s.
 */
public class ParcelFileDescriptorLoader extends UriLoaderBase<ParcelFileDescriptor> implements DescriptorModelLoader<Uri> {

  /**
   * The default factory for {@link ParcelFileDescriptorLoader}s.
   */
  public static class Factory implements LoaderFactory<Uri, ParcelFileDescriptor> {

    /**
     * Asks the multi-factory for a new UrlModel loader each time a Uri loader is built.
     */
    @Override
    public ModelLoader<Uri, ParcelFileDescriptor> build(Context context, GenericLoaderFactory multiFactory) {
      return new ParcelFileDescriptorLoader(context,
          multiFactory.buildModelLoader(UrlModel.class, ParcelFileDescriptor.class));
    }

    /**
     * The factory holds no resources, so there is nothing to release.
     */
    @Override
    public void teardown() {
      // Do nothing.
    }
  }

  public ParcelFileDescriptorLoader(Context context,
                                    ModelLoader<UrlModel, ParcelFileDescriptor> urlLoader) {
    super(context, urlLoader);
  }

  @Override
  protected ResourceFetcher<ParcelFileDescriptor> buildUriLoader(Context context, Uri uri) {
    return new UriDescriptorLoader(context, uri);
  }

  @Override
  protected ResourceFetcher<ParcelFileDescriptor> buildStringLoader(Context context, String model) {
    // Reads from the application context's AssetManager rather than one tied to the context that
    // was passed in.
    return new AssetDescriptorLoader(context.getApplicationContext().getAssets(), model);
  }
}
