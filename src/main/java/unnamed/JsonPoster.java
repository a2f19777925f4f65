/*
 * Base for types that fill a JSONObject through helpers that log any JSONException instead of
 * throwing it, so a failed put does not stop the caller from adding further keys.
 */
package unnamed;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonPoster {

    public JsonPoster() {
    }

    /**
     * Returns milliseconds since the epoch. A null date throws NullPointerException, which
     * putDate() does not catch.
     */
    public static long toMillis(Date date) {
        return date.getTime();
    }

    protected void putBoolean(JSONObject json, String name, Boolean value) {
        try {
            json.put(name, value);
        } catch (JSONException e) {
            ErrorLog.log(e);
        }
    }

    protected void putNumber(JSONObject json, String name, Number value) {
        try {
            json.put(name, value);
        } catch (JSONException e) {
            ErrorLog.log(e);
        }
    }

    protected void putString(JSONObject json, String name, String value) {
        try {
            json.put(name, value);
        } catch (JSONException e) {
            ErrorLog.log(e);
        }
    }

    protected void putDate(JSONObject json, String name, Date value) {
        try {
            json.put(name, toMillis(value));
        } catch (JSONException e) {
            ErrorLog.log(e);
        }
    }

}
