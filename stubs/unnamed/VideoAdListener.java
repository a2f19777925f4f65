package unnamed;

/**
 * Stand-in for the ads SDK's rewarded-video listener. onVideoClosed(false) means the video was
 * watched through, true that it failed to load.
 */
public interface VideoAdListener {

    void onVideoClosed(boolean failed);

    default void stop() {
    }
}
