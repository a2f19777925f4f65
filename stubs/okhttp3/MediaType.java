package okhttp3;

/** Stand-in for OkHttp's MediaType. */
public final class MediaType {

    private final String mediaType;

    private MediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    public static MediaType parse(String string) {
        return new MediaType(string);
    }

    @Override
    public String toString() {
        return mediaType;
    }
}
