package unnamed;

import android.os.ParcelFileDescriptor;

/**
 * A ModelLoader that loads ParcelFileDescriptors.
 *
 * @param <M> the model type
 */
public interface DescriptorModelLoader<M> extends ModelLoader<M, ParcelFileDescriptor> {
}
