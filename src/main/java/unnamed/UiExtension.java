package unnamed;

/**
 * UI extension handed to the stage config; the stage creates one at init.
 */
public class UiExtension {
}
