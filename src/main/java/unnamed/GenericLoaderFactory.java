/*
 * Registry of LoaderFactory objects keyed by a pair of model and data classes. buildModelLoader
 * asks the matching factory to build a loader, passing the application context and this registry.
 */
package unnamed;

import android.content.Context;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Holds a LoaderFactory per model and data type and builds loaders with them. */
public class GenericLoaderFactory {
    private final Map<List<Class<?>>, LoaderFactory<?, ?>> factories = new HashMap<>();
    private final Context context;

    public GenericLoaderFactory(Context context) {
        // Keeps the application context of the context given.
        this.context = context.getApplicationContext();
    }

    public synchronized <A, B> void register(Class<A> modelClass, Class<B> dataClass, LoaderFactory<A, B> factory) {
        // A list of the two classes serves as the key because List equality compares elements;
        // registering the same pair again replaces the factory.
        factories.put(Arrays.<Class<?>>asList(modelClass, dataClass), factory);
    }

    /** Null when no factory is registered for the pair. */
    @SuppressWarnings("unchecked")
    public synchronized <A, B> ModelLoader<A, B> buildModelLoader(Class<A> modelClass, Class<B> dataClass) {
        LoaderFactory<A, B> factory = (LoaderFactory<A, B>) factories.get(Arrays.<Class<?>>asList(modelClass, dataClass));
        return factory == null ? null : factory.build(context, this);
    }
}
