package unnamed;

import android.content.res.AssetManager;
import android.os.ParcelFileDescriptor;

import java.io.IOException;

/** Loads data using an {@link android.content.res.AssetFileDescriptor}. */
public class AssetDescriptorLoader extends AssetLoader {

  /**
   * @return A {@link android.os.ParcelFileDescriptor} for the file.
   */
  @Override
  protected Object load(AssetManager assetManager, String path) throws IOException {
    return openDescriptor(assetManager, path);
  }

  @Override
  protected void close(Object object) throws IOException {
    closeDescriptor((ParcelFileDescriptor) object);
  }

  protected ParcelFileDescriptor openDescriptor(AssetManager assetManager, String path) throws IOException {
    return assetManager.openFd(path).getParcelFileDescriptor();
  }

  protected void closeDescriptor(ParcelFileDescriptor object) throws IOException {
    object.close();
  }

  public AssetDescriptorLoader(AssetManager assetManager, String assetPath) {
    super(assetManager, assetPath);
  }
}
