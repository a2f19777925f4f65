package unnamed;

import java.io.UnsupportedEncodingException;

/**
 * A simple xor decoder for Base64-encoded strings.
 */
public final class XorDecoder {
    /**
     * Decodes an encoded string into "normal" string.
     *
     * @param encoded The encoded one
     * @param key     The key used to decode the encoded string (must be the same)
     * @return Decoded one
     */
    public String decode(String encoded, String key) {
        try {
            return new String(xorBytes(Base64Codec.decode(encoded, 2), key), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Fallback decodes with the platform default charset instead of UTF-8.
            return new String(xorBytes(Base64Codec.decode(encoded, 2), key));
        }
    }

    /**
     * XORs the bytes in place with the key repeated over them. The compound assignment keeps only
     * the low 8 bits of each key char.
     */
    private static byte[] xorBytes(byte[] data, String key) {
        final int size = data.length;
        final int keySize = key.length();

        for (int i = 0, j = 0; i < size; j++, i++) {
            if (j >= keySize) {
                j = 0; // reset
            }
            data[i] ^= key.charAt(j);
        }

        return data;
    }
}
