package unnamed;

import android.os.ParcelFileDescriptor;

/**
 * A ValueProvider that loads ParcelFileDescriptors.
 *
 * @param <M> the model type
 */
public interface DescriptorModelLoader<M> extends ValueProvider<M, ParcelFileDescriptor> {
}
