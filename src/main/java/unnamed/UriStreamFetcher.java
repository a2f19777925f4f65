/*
 * Opens a content URI as an InputStream through the ContentResolver and releases it by closing
 * that stream. fetch and closeData delegate to the protected openStream and closeStream, so a
 * subclass can change how the stream is opened or closed.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class UriStreamFetcher extends UriFetcherBase<InputStream> {
  public UriStreamFetcher(Context context, Uri uri) {
    super(context, uri);
  }

  @Override protected InputStream fetch(Uri uri, ContentResolver contentResolver)
      throws FileNotFoundException {
    return openStream(uri, contentResolver);
  }

  protected InputStream openStream(Uri uri, ContentResolver contentResolver)
      throws FileNotFoundException {
    // Throws FileNotFoundException when the resolver cannot open the URI; fetch passes it on to
    // the caller.
    return contentResolver.openInputStream(uri);
  }

  @Override protected void closeData(InputStream data) throws IOException {
    closeStream(data);
  }

  protected void closeStream(InputStream data) throws IOException {
    data.close();
  }
}
