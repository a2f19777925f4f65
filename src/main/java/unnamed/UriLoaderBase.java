/*
 * Routes a Uri to a fetcher by its scheme. File, content and android.resource uris are loaded
 * locally: file uris under the asset prefix go by their asset path, and the rest go by uri. http
 * and https uris go to the url loader when one is given. Subclasses supply the two local fetchers.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

/**
 * Loads local uris itself (assets by path, other file, content and resource uris by uri) and hands
 * http and https uris to the url loader, if any. Other uris give null.
 *
 * @param <T> the type of data loaded
 */
public abstract class UriLoaderBase<T> implements ModelLoader<Uri, T> {
    private static final String ASSET_PREFIX = "file:///android_asset/";

    private final Context context;
    private final ModelLoader<UrlModel, T> urlLoader;

    public UriLoaderBase(Context context, ModelLoader<UrlModel, T> urlLoader) {
        this.context = context;
        this.urlLoader = urlLoader;
    }

    @Override
    public final ResourceFetcher<T> getResourceFetcher(Uri model, int width, int height) {
        String scheme = model.getScheme();
        if (ContentResolver.SCHEME_FILE.equals(scheme) || ContentResolver.SCHEME_CONTENT.equals(scheme)
                || ContentResolver.SCHEME_ANDROID_RESOURCE.equals(scheme)) {
            String uri = model.toString();
            if (uri.startsWith(ASSET_PREFIX)) {
                return buildStringLoader(context, uri.substring(ASSET_PREFIX.length()));
            }
            return buildUriLoader(context, model);
        }
        // This is checked after the local schemes; without a url loader, web uris fall through to
        // null.
        if (urlLoader != null && ("http".equals(scheme) || "https".equals(scheme))) {
            return urlLoader.getResourceFetcher(new UrlModel(model.toString()), width, height);
        }
        // Unknown schemes give null, and so does a uri with no scheme, because every equals test
        // above fails on null.
        return null;
    }

    protected abstract ResourceFetcher<T> buildUriLoader(Context context, Uri uri);

    protected abstract ResourceFetcher<T> buildStringLoader(Context context, String path);
}
