/*
 * Shared helpers: a debug switch, logging through the libGDX application log, placing a node by
 * world coordinates, and formatting a count of seconds by a letter pattern.
 */
package com.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;

public class Utils {

    /** Turns on the game's diagnostic logs. */
    public static boolean DEBUG;

    public static void log(String tag, String message) {
        Gdx.app.log(tag, message);
    }

    /** Places node so that its position point lies at world (x, y). */
    public static void setWorldPosition(Node node, float x, float y) {
        // A node without a container takes the world point as its local position. Otherwise the
        // container converts the point into its own space.
        Vector2 p = node.container == null ? new Vector2(x, y) : node.container.worldToLocal(x, y);
        node.setPosition(p.x, p.y);
    }

    /**
     * Seconds as text by a pattern where h, m and s stand for hours, minutes and seconds (a doubled
     * letter pads to two digits) and other characters are kept: 125 with "m's''" gives "2'5''". The
     * largest unit in the pattern takes the whole rest.
     */
    public static String formatTime(int seconds, String pattern) {
        // Which larger units appear decides whether smaller ones wrap: 125 with "s" alone prints
        // 125, and with "m:ss" prints 2:05.
        boolean hasH = pattern.indexOf('h') >= 0, hasM = pattern.indexOf('m') >= 0;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < pattern.length(); i++) {
            char c = pattern.charAt(i);
            int v;
            if (c == 'h')
                v = seconds / 3600;
            else if (c == 'm')
                v = hasH ? seconds / 60 % 60 : seconds / 60;
            else if (c == 's')
                v = hasM || hasH ? seconds % 60 : seconds;
            else {
                sb.append(c);
                continue;
            }
            // A doubled letter pads values under 10 with one zero, and the extra i++ consumes it:
            // 3725 with "hh:mm:ss" gives 01:02:05.
            boolean pad = i + 1 < pattern.length() && pattern.charAt(i + 1) == c;
            if (pad) {
                i++;
                if (v < 10)
                    sb.append('0');
            }
            sb.append(v);
        }
        return sb.toString();
    }
}
