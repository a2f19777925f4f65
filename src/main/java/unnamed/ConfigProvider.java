/*
 * Supplies the current server settings.
 */
package unnamed;

/** Gives the current server settings, or null when there are none. */
public interface ConfigProvider {

    Settings getSettings();
}
