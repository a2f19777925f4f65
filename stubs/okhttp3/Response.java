package okhttp3;

/** Stand-in for OkHttp's Response: a status code and a body. */
public final class Response {

    private final int code;
    private final ResponseBody body;

    public Response(int code, ResponseBody body) {
        this.code = code;
        this.body = body;
    }

    public int code() {
        return code;
    }

    public ResponseBody body() {
        return body;
    }
}
