package unnamed;

/**
 * Multi-language extension handed to the stage config; the stage creates one at init.
 */
public class LanguageExtension {
}
