package com.caltelin.tabgame.system;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Hashing of passwords before they are sent to the server.
 */
public class Security {

    private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

    /**
     * @param text      the text to hash (the app hashes password + e-mail)
     * @param algorithm a MessageDigest algorithm, e.g. "SHA-1"
     * @return the digest of the UTF-8 bytes of text as lowercase hex
     */
    public static String hash(String text, String algorithm) throws NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance(algorithm);
        byte[] bytes = digest.digest(text.getBytes(StandardCharsets.UTF_8));
        char[] hex = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            int value = bytes[i] & 0xFF;
            hex[i * 2] = HEX_DIGITS[value >>> 4];
            hex[i * 2 + 1] = HEX_DIGITS[value & 0x0F];
        }
        return new String(hex);
    }
}
