/*
 * Reads upload limits and intervals from the provider's settings. A value that is missing, zero or
 * negative falls back to the built-in default. The getters expose the values through ConfigLimits.
 */
package unnamed;

public class UploadConfig implements ConfigLimits {
    public int upMaxCount = 40;
    public int comIntervalWifi = 30 * 1000;
    public int comIntervalNet = 2 * 60 * 1000;

    /**
     * 闲时的interval
     */
    public int lazyInterval = 2 * 60 * 60 * 1000;

    public int comMaxCacher = 80;
    public int lazyMaxCacher = 80;

    public UploadConfig(ConfigProvider provider) {
        Settings settings = provider.getSettings();
        // With no settings, every field keeps its initializer default.
        if (settings == null) return;
        upMaxCount = settings.getInt("up_max_count", upMaxCount);
        // Example: a stored 0 or -5 becomes 40. The same fallback rule applies to every key below.
        upMaxCount = upMaxCount > 0 ? upMaxCount : 40;

        comIntervalWifi = settings.getInt("com_interval_wifi", comIntervalWifi);
        comIntervalWifi = comIntervalWifi > 0 ? comIntervalWifi : 30 * 1000;

        comIntervalNet = settings.getInt("com_interval_net", comIntervalNet);
        comIntervalNet = comIntervalNet > 0 ? comIntervalNet : 2 * 60 * 1000;

        lazyInterval = settings.getInt("lazy_interval", lazyInterval);
        lazyInterval = lazyInterval > 0 ? lazyInterval : 2 * 60 * 60 * 1000;

        comMaxCacher = settings.getInt("com_max_cacher", comMaxCacher);
        comMaxCacher = comMaxCacher > 0 ? comMaxCacher : 80;

        lazyMaxCacher = settings.getInt("lazy_max_cacher", lazyMaxCacher);
        lazyMaxCacher = lazyMaxCacher > 0 ? lazyMaxCacher : 80;
    }

    @Override
    public int getUpMaxCount() {
        return upMaxCount;
    }

    @Override
    public long getComIntervalWifi() {
        return comIntervalWifi;
    }

    @Override
    public long getComIntervalNet() {
        return comIntervalNet;
    }

    @Override
    public int getComMaxCacher() {
        return comMaxCacher;
    }

    @Override
    public long getLazyInterval() {
        return lazyInterval;
    }

    @Override
    public int getLazyMaxCacher() {
        return lazyMaxCacher;
    }
}
