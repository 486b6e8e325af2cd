/*
 * Finds a hex-encoded run inside a URL and replaces it with its decoded text. decodeUrl locates
 * the run between a marker and the nearer of two terminators. decodePayload reads a version byte
 * and a 32-bit seed from the head of the run. nextKeyByte then makes one key byte for each
 * remaining byte, using a generator chosen by the version and advancing a KeyState that belongs to
 * that one payload. Whenever the input does not fit, the string comes back unchanged.
 */
package app.parser;

import app.res.StringDecryptor;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class PayloadDecoder {

    /**
     * Returns null when the text is not a candidate (null, fewer than 12 characters, odd length or
     * failing the pattern), and the text itself for a version outside 1–7. decodeUrl leaves the
     * URL unchanged in both cases.
     */
    private static String decodePayload(String encodedStr) {
        if(encodedStr != null && encodedStr.length() >= 12) {
            if ((encodedStr.length() & 1) == 0 && encodedStr.matches(StringDecryptor.decrypt("", ""))) {
                List<Integer> tokens = new ArrayList<>();
                for (int i = 0; i < encodedStr.length(); i += 2) {
                    // Each pair of characters becomes one byte from 0 to 255, so 12 characters
                    // give 6 tokens. A non-hex pair makes parseInt throw, and that exception
                    // reaches the catch in decodeUrl.
                    tokens.add(Integer.parseInt(encodedStr.substring(i, i + 2), 16));
                }
                if (tokens.size() < 5) return encodedStr;

                int version = tokens.get(0);
                if (version < 1 || version > 7) return encodedStr;
                // Bytes 1–4 form the seed in little-endian order, so tokens 78 56 34 12 give
                // 0x12345678.
                int seed = tokens.get(1) | (tokens.get(2) << 8) | (tokens.get(3) << 16) | (tokens.get(4) << 24);
                List<Integer> cipherTokens = tokens.subList(5, tokens.size());
                StringBuilder decodedText = new StringBuilder();
                PayloadDecoder.KeyState keyState = new PayloadDecoder.KeyState(seed);

                // Keys are drawn in order, one per byte, so the n-th cipher byte is always XORed
                // with the n-th key of the stream.
                for (int token : cipherTokens) {
                    int key = PayloadDecoder.nextKeyByte(version, keyState);
                    decodedText.append((char) ((token ^ key) & 0xFF));
                }

                // Each character of the XOR output is re-encoded through the decrypted format
                // pattern, and the result is URL-decoded as UTF-8. If that throws, the XOR output
                // is returned as it stands.
                String intermediateDecode = decodedText.toString();
                try {
                    StringBuilder hexDecoded = new StringBuilder();
                    for (int i = 0; i < intermediateDecode.length(); i++) {
                        char ch = intermediateDecode.charAt(i);
                        hexDecoded.append(
                                String.format(
                                        StringDecryptor.decrypt("", ""),
                                        (int) ch
                                )
                        );
                    }
                    return URLDecoder.decode(hexDecoded.toString(), StandardCharsets.UTF_8.name());
                } catch (Exception ignored) {
                    return intermediateDecode;
                }
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Mutable holder that lets nextKeyByte advance the generator across calls; decodePayload
     * creates a fresh one for each payload.
     */
    private static class KeyState { int state; KeyState(int seed) { this.state = seed; } }

    // Advances the generator state for the given version and returns the next key byte.
    private static int nextKeyByte(int version, KeyState st) {
        int result;
        int updatedState;
        int mixed;
        // All arithmetic is on 32-bit ints and wraps on overflow, which the generators depend on;
        // >>> keeps right shifts unsigned.
        switch (version) {
            case 1:
                // Linear congruential step. From seed 0 the new state is 1013904223 (0x3C6EF35F),
                // so the first key byte is 0x5F.
                updatedState = st.state * 1664525 + 1013904223;
                result = (updatedState & 0xFF);
                break;
            case 2:
                // Xorshift step: a seed of 0 stays 0, so every key byte is 0 and the payload bytes
                // pass through unchanged.
                updatedState = st.state;
                updatedState ^= updatedState << 13;
                updatedState ^= updatedState >>> 17;
                updatedState ^= updatedState << 5;
                result = (updatedState & 0xFF);
                break;
            case 3:
                // Here and in versions 4 and 7, the stored state only grows by a fixed constant on
                // each call; the multiplications and shifts shape the output byte alone.
                updatedState = st.state + 0x9E3779B9;
                mixed = (updatedState ^ (updatedState >>> 16)) * -2048144777;
                mixed = (mixed ^ (mixed >>> 13)) * -1028477379;
                mixed = mixed ^ (mixed >>> 16);
                result = (mixed & 0xFF);
                break;
            case 4:
                updatedState = st.state + 0x6D2B79F5;
                mixed = (updatedState << 7) | (updatedState >>> 25);
                mixed = mixed - 0x9E3779B9;
                mixed = mixed ^ (mixed >>> 11);
                mixed *= 0x27D4EB2D;
                result = (mixed & 0xFF);
                break;
            case 5:
                updatedState = st.state;
                updatedState ^= (updatedState << 7);
                updatedState ^= (updatedState >>> 9);
                updatedState ^= (updatedState << 8);
                updatedState += -1515870811;
                result = (updatedState & 0xFF);
                break;
            case 6:
                updatedState = st.state;
                updatedState = updatedState * 747796405 - 1403630843;
                // The top five bits of the new state pick a right shift from 0 to 31 for the
                // output.
                int shift = (updatedState >>> 27) & 31;
                mixed = (updatedState ^ (updatedState >>> 18)) >>> shift;
                result = (mixed & 0xFF);
                break;
            case 7:
                updatedState = st.state + 0x9E3779B9;
                mixed = updatedState ^ (updatedState << 5);
                mixed *= 0x7FEB352D;
                mixed ^= (mixed >>> 15);
                mixed *= 0x846CA68B;
                result = (mixed & 0xFF);
                break;
            default:
                throw new RuntimeException(StringDecryptor.decrypt("", "") + version);
        }
        // Only updatedState is kept, so the mixing steps never feed back into the next call.
        st.state = updatedState;
        return result;
    }

    /**
     * Returns the input unchanged for null or empty input, no marker, a marker at the very end, no
     * terminator, an empty run, or any exception.
     */
    public static String decodeUrl(String inputStr) {
        if(inputStr != null && !inputStr.isEmpty()) {
            try {
                int inputLength = inputStr.length();
                int prefixIndex = inputStr.indexOf(StringDecryptor.decrypt("", ""));
                int markerIndex = -1;
                // When the prefix is present, the marker search starts three characters after the
                // prefix's start; otherwise it starts at index 0.
                if (prefixIndex != -1) {
                    markerIndex = inputStr.indexOf(StringDecryptor.decrypt("", ""), prefixIndex + 3);
                } else {
                    markerIndex = inputStr.indexOf(StringDecryptor.decrypt("", ""));
                }

                if (markerIndex == -1) return inputStr;
                // The encoded run begins one character after the start of the marker.
                int encodeStart = markerIndex + 1;
                if (encodeStart >= inputLength) return inputStr;

                int firstEndIndex = inputStr.indexOf(StringDecryptor.decrypt("", ""), encodeStart);
                int secondEndIndex = inputStr.indexOf(StringDecryptor.decrypt("", ""), encodeStart);
                int endIndex = -1;
                if (firstEndIndex != -1 && secondEndIndex != -1) {
                    // The run ends at whichever terminator comes first, so terminators at 40 and
                    // 25 end it at 25.
                    endIndex = Math.min(firstEndIndex, secondEndIndex);
                } else if (firstEndIndex != -1) {
                    endIndex = firstEndIndex;
                } else if (secondEndIndex != -1) {
                    endIndex = secondEndIndex;
                }

                if (endIndex == -1 || endIndex <= encodeStart) return inputStr;

                String encodedSubstr = inputStr.substring(encodeStart, endIndex);
                String decodedSubstr = decodePayload(encodedSubstr);
                if (decodedSubstr == null) return inputStr;

                // Splices the decoded text between the untouched head, which ends just before the
                // run, and the tail from the terminator on, so the terminator itself is kept.
                return inputStr.substring(0, encodeStart)
                        + decodedSubstr
                        + inputStr.substring(endIndex);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return inputStr;
    }
}
