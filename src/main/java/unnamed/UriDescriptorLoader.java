/*
 * Fetcher that opens a local uri read-only as a ParcelFileDescriptor and closes that descriptor
 * when the base class cleans up.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.FileNotFoundException;
import java.io.IOException;

/** Opens a ParcelFileDescriptor for a local uri. */
public class UriDescriptorLoader extends UriFetcherBase<ParcelFileDescriptor> {

    public UriDescriptorLoader(Context context, Uri uri) {
        super(context, uri);
    }

    @Override
    protected ParcelFileDescriptor fetch(Uri uri, ContentResolver contentResolver) throws FileNotFoundException {
        // Mode "r" opens the file read-only, and the descriptor is taken from the
        // AssetFileDescriptor the resolver returns.
        return contentResolver.openAssetFileDescriptor(uri, "r").getParcelFileDescriptor();
    }

    @Override
    protected void closeData(ParcelFileDescriptor data) throws IOException {
        data.close();
    }
}
