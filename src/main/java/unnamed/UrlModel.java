/*
 * GlideUrl subtype used as the model for the web uris that UriLoaderBase passes on.
 */
package unnamed;

import com.bumptech.glide.load.model.GlideUrl;

/** The model of a remote http or https url. */
public class UrlModel extends GlideUrl {

    public UrlModel(String url) {
        super(url);
    }
}
