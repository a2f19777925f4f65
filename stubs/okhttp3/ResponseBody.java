package okhttp3;

/** Stand-in for OkHttp's ResponseBody holding its text. */
public final class ResponseBody {

    private final String text;

    public ResponseBody(String text) {
        this.text = text;
    }

    public String string() {
        return text;
    }
}
