package unnamed;

/**
 * Stand-in for the SDK's Base64 codec that XorDecoder uses. Encoded strings stay encoded in this
 * build, so it decodes nothing and refuses every call.
 */
final class Base64Codec {

    static byte[] decode(String text, int flags) {
        throw new UnsupportedOperationException("Decoding is not available");
    }
}
