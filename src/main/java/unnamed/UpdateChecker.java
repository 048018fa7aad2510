/*
 * Holds one eagerly built instance whose constructor derives three values from fixed string
 * literals and keeps them for the life of the class: a release instant, an update address, and a
 * flag saying whether that address contains a derived host key. Each value comes from a private
 * routine that repeats a literal up to a fixed byte length. The routine then mixes bytes, picked
 * by data-dependent indices, into a fixed-size result and reads that result as UTF-8 text. The
 * getters only return stored fields, so all the work happens once, during class initialization,
 * and nothing changes afterwards.
 */
package unnamed;

import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.OffsetDateTime;
import java.util.Optional;
import java.util.Properties;
import java.util.function.Function;

/**
 * Construction is private; the only instance is the static field created when the class is
 * initialized.
 */
public class UpdateChecker {

    private final Properties properties = new Properties();
    /**
     * Created during static initialization, so any exception thrown by the constructor, such as a
     * failed date parse, surfaces as a failure to initialize the class rather than from
     * getInstance.
     */
    private static final UpdateChecker instance = new UpdateChecker();
    /**
     * Wrapped with ofNullable, but OffsetDateTime.parse either returns a value or throws, so this
     * is present whenever construction finishes.
     */
    private final Optional<Instant> releaseDate;
    /**
     * The decoder returns either an empty string or a new String and never null, so this Optional
     * is present whenever construction finishes.
     */
    private final Optional<String> updateUrl;
    /**
     * Computed once in the constructor; false when no URL is present.
     */
    private final boolean urlValid;

    private UpdateChecker() {
        // All three fields are final and must be set here; the release date is parsed first, so a
        // parse failure stops construction before the URL is decoded.
        this.releaseDate = Optional.ofNullable(this.parseReleaseDate());
        this.updateUrl = Optional.ofNullable(this.decodeUpdateUrl());
        // Both sides are lowercased with the default locale before the substring test, so the
        // match ignores letter case; the host key is only computed when a URL is present.
        this.urlValid = this.updateUrl.map(s -> s.toLowerCase().contains(decodeHostKey().toLowerCase())).orElse(false);
    }

    /**
     * Runs the shared mixing scheme on a ten-character literal to produce nine bytes of text; it
     * is used only by the constructor's URL check.
     */
    private String decodeHostKey() {
        // Mixes the bytes of the repeated input into a fixed-length result.
        return ((Function<String, String>) encoded -> {
            // An empty input leaves nothing to repeat or index, so it returns an empty result at
            // once.
            if (encoded.isEmpty()) {
                return "";
            }
            StringBuilder grown = new StringBuilder(encoded);
            // Repeats the input from its start until it holds ten characters; the literal here
            // already has ten, so the loop adds nothing, and ten is what the highest index read
            // below, 9, requires.
            for (int i = encoded.length(); i < 10; i++) {
                grown.append(encoded.charAt(i % encoded.length()));
            }
            // For ASCII input each character is one UTF-8 byte, so enc.length matches the grown
            // character count.
            byte[] enc = grown.toString().getBytes(StandardCharsets.UTF_8);
            byte[] result = new byte[9];
            // Each guarded step below fills one output byte only when its position is under count;
            // a shorter input would leave the trailing bytes zero.
            int count = Math.min(enc.length, result.length);
            // Each output byte adds two picked input bytes and a constant, modulo 256. The first
            // byte is taken at ((enc[6] + 148) mod 256) mod length and XORed with 3; the second at
            // (enc[3] XOR 0x29) mod length, then rotated. For example, if enc[6] were 120, the
            // index is (120 + 148) & 0xff = 12, and 12 % 10 = 2.
            if (0 < count)
                result[0] = (byte)(((enc[(((enc[6] & 0xff) + 148) & 0xff) % enc.length] & 0xff) ^ 3)
                  + (Integer.rotateLeft(enc[((enc[3] & 0xff) ^ 0x29) % enc.length] & 0xff, 7) & 0xff)
                  + 240 & 0xff);
            // Integer.rotateLeft works on the 32-bit int, so after masking with 0xff the bits
            // pushed past bit 7 are dropped instead of wrapping around: 0x81 rotated left by 3 is
            // 0x408, which masks to 0x08.
            if (1 < count)
                result[1] = (byte)(((enc[(((enc[8] & 0xff) + 88) & 0xff) % enc.length] & 0xff) ^ 254)
                  + (Integer.rotateLeft(enc[((enc[7] & 0xff) ^ 0x6f) % enc.length] & 0xff, 3) & 0xff)
                  + 152 & 0xff);
            // Because + binds tighter than &, the sum of both terms and the constant is reduced to
            // 0–255 before the cast, and the cast keeps those low eight bits.
            if (2 < count)
                result[2] = (byte)(((enc[(((enc[9] & 0xff) + 66) & 0xff) % enc.length] & 0xff) ^ 183)
                  + (Integer.rotateLeft(enc[((enc[6] & 0xff) ^ 0xeb) % enc.length] & 0xff, 2) & 0xff)
                  + 254 & 0xff);
            if (3 < count)
                result[3] = (byte)(((enc[(((enc[6] & 0xff) + 153) & 0xff) % enc.length] & 0xff) ^ 217)
                  + (Integer.rotateLeft(enc[((enc[9] & 0xff) ^ 0x16) % enc.length] & 0xff, 5) & 0xff)
                  + 115 & 0xff);
            if (4 < count)
                result[4] = (byte)(((enc[(((enc[0] & 0xff) + 170) & 0xff) % enc.length] & 0xff) ^ 142)
                  + (Integer.rotateLeft(enc[((enc[7] & 0xff) ^ 5) % enc.length] & 0xff, 5) & 0xff)
                  + 112 & 0xff);
            if (5 < count)
                result[5] = (byte)(((enc[(((enc[3] & 0xff) + 77) & 0xff) % enc.length] & 0xff) ^ 44)
                  + (Integer.rotateLeft(enc[((enc[2] & 0xff) ^ 0x7f) % enc.length] & 0xff, 5) & 0xff)
                  + 188 & 0xff);
            if (6 < count)
                result[6] = (byte)(((enc[(((enc[6] & 0xff) + 76) & 0xff) % enc.length] & 0xff) ^ 254)
                  + (Integer.rotateLeft(enc[((enc[3] & 0xff) ^ 0x51) % enc.length] & 0xff, 7) & 0xff)
                  + 231 & 0xff);
            // Rotating by 0 and XORing with 0 leave this second pick unchanged, so it is simply
            // enc[enc[7] % length].
            if (7 < count)
                result[7] = (byte)(((enc[(((enc[1] & 0xff) + 200) & 0xff) % enc.length] & 0xff) ^ 31)
                  + (Integer.rotateLeft(enc[((enc[7] & 0xff) ^ 0) % enc.length] & 0xff, 0) & 0xff)
                  + 151 & 0xff);
            if (8 < count)
                result[8] = (byte)(((enc[(((enc[4] & 0xff) + 15) & 0xff) % enc.length] & 0xff) ^ 211)
                  + (Integer.rotateLeft(enc[((enc[6] & 0xff) ^ 0x4b) % enc.length] & 0xff, 2) & 0xff)
                  + 65 & 0xff);
            // Decoding arbitrary bytes as UTF-8 replaces malformed sequences with U+FFFD, so the
            // returned string need not have nine characters.
            return new String(result, StandardCharsets.UTF_8);
        }).apply("ChatKeeper");
    }

    public Optional<Instant> getReleaseDate() {
        return releaseDate;
    }

    public Optional<String> getUpdateUrl() {
        return updateUrl;
    }

    public boolean isUrlValid() {
        return urlValid;
    }

    /**
     * Same scheme as the host key, but the literal is repeated to 56 characters and eleven output
     * bytes are produced; the stored update URL is this result.
     */
    private String decodeUpdateUrl() {
        // Mixes the bytes of the repeated input into a fixed-length result.
        return ((Function<String, String>) encoded -> {
            if (encoded.isEmpty()) {
                return "";
            }
            StringBuilder grown = new StringBuilder(encoded);
            // The literal has 52 characters, so four more are appended. At i = 52 the loop appends
            // charAt(52 % 52), which is charAt(0), and then positions 1, 2 and 3, so the highest
            // index read below, 54, stays inside the 56 bytes.
            for (int i = encoded.length(); i < 56; i++) {
                grown.append(encoded.charAt(i % encoded.length()));
            }
            byte[] enc = grown.toString().getBytes(StandardCharsets.UTF_8);
            byte[] result = new byte[11];
            // With 56 input bytes and 11 output slots, count is 11, so every guard below passes.
            int count = Math.min(enc.length, result.length);
            // Masking with 0xff before % enc.length keeps each offset sum in 0–255, and the
            // modulus then brings it inside the array, e.g. a byte of 250 plus 15 gives 265, which
            // masks to 9.
            if (0 < count)
                result[0] = (byte)(((enc[(((enc[11] & 0xff) + 15) & 0xff) % enc.length] & 0xff) ^ 87)
                  + (Integer.rotateLeft(enc[((enc[21] & 0xff) ^ 0x94) % enc.length] & 0xff, 2) & 0xff)
                  + 86 & 0xff);
            if (1 < count)
                result[1] = (byte)(((enc[(((enc[27] & 0xff) + 104) & 0xff) % enc.length] & 0xff) ^ 168)
                  + (Integer.rotateLeft(enc[((enc[51] & 0xff) ^ 0xd8) % enc.length] & 0xff, 4) & 0xff)
                  + 85 & 0xff);
            if (2 < count)
                result[2] = (byte)(((enc[(((enc[7] & 0xff) + 154) & 0xff) % enc.length] & 0xff) ^ 148)
                  + (Integer.rotateLeft(enc[((enc[2] & 0xff) ^ 0x19) % enc.length] & 0xff, 4) & 0xff)
                  + 1 & 0xff);
            if (3 < count)
                result[3] = (byte)(((enc[(((enc[20] & 0xff) + 92) & 0xff) % enc.length] & 0xff) ^ 160)
                  + (Integer.rotateLeft(enc[((enc[10] & 0xff) ^ 0x7b) % enc.length] & 0xff, 0) & 0xff)
                  + 3 & 0xff);
            // This step reads enc[54], one of the bytes appended by the repeating loop, which is
            // why the literal must be grown past its own length.
            if (4 < count)
                result[4] = (byte)(((enc[(((enc[54] & 0xff) + 119) & 0xff) % enc.length] & 0xff) ^ 169)
                  + (Integer.rotateLeft(enc[((enc[40] & 0xff) ^ 0x5b) % enc.length] & 0xff, 0) & 0xff)
                  + 2 & 0xff);
            if (5 < count)
                result[5] = (byte)(((enc[(((enc[23] & 0xff) + 123) & 0xff) % enc.length] & 0xff) ^ 215)
                  + (Integer.rotateLeft(enc[((enc[14] & 0xff) ^ 0x96) % enc.length] & 0xff, 3) & 0xff)
                  + 117 & 0xff);
            if (6 < count)
                result[6] = (byte)(((enc[(((enc[16] & 0xff) + 140) & 0xff) % enc.length] & 0xff) ^ 108)
                  + (Integer.rotateLeft(enc[((enc[31] & 0xff) ^ 0xc) % enc.length] & 0xff, 4) & 0xff)
                  + 32 & 0xff);
            if (7 < count)
                result[7] = (byte)(((enc[(((enc[31] & 0xff) + 241) & 0xff) % enc.length] & 0xff) ^ 49)
                  + (Integer.rotateLeft(enc[((enc[30] & 0xff) ^ 0x5c) % enc.length] & 0xff, 0) & 0xff)
                  + 157 & 0xff);
            if (8 < count)
                result[8] = (byte)(((enc[(((enc[20] & 0xff) + 195) & 0xff) % enc.length] & 0xff) ^ 223)
                  + (Integer.rotateLeft(enc[((enc[0] & 0xff) ^ 0xfb) % enc.length] & 0xff, 2) & 0xff)
                  + 182 & 0xff);
            if (9 < count)
                result[9] = (byte)(((enc[(((enc[6] & 0xff) + 121) & 0xff) % enc.length] & 0xff) ^ 36)
                  + (Integer.rotateLeft(enc[((enc[36] & 0xff) ^ 0x43) % enc.length] & 0xff, 3) & 0xff)
                  + 112 & 0xff);
            if (10 < count)
                result[10] = (byte)(((enc[(((enc[41] & 0xff) + 33) & 0xff) % enc.length] & 0xff) ^ 229)
                  + (Integer.rotateLeft(enc[((enc[34] & 0xff) ^ 0x2e) % enc.length] & 0xff, 6) & 0xff)
                  + 246 & 0xff);
            return new String(result, StandardCharsets.UTF_8);
        }).apply("https://updates.example/chatkeeper/check-for-updates");
    }

    /**
     * Parses the decoded text as an ISO-8601 date-time with an offset and converts it to an
     * instant on the UTC timeline; text that does not match makes OffsetDateTime.parse throw
     * DateTimeParseException, which propagates out of the constructor.
     */
    private Instant parseReleaseDate() {
        return OffsetDateTime.parse(this.decodeReleaseDate()).toInstant();
    }

    /**
     * Public, unlike the other decoders, and recomputed on each call. It repeats a 23-character
     * literal to 27 and produces 25 bytes, the text that parseReleaseDate passes to the date
     * parser.
     */
    public String decodeReleaseDate() {
        // Mixes the bytes of the repeated input into a fixed-length result.
        return ((Function<String, String>) encoded -> {
            if (encoded.isEmpty()) {
                return "";
            }
            StringBuilder grown = new StringBuilder(encoded);
            // Four characters are appended, copied from positions 0 to 3 of the literal, so the
            // reads of enc[24], enc[25] and enc[26] below fall on repeated characters.
            for (int i = encoded.length(); i < 27; i++) {
                grown.append(encoded.charAt(i % encoded.length()));
            }
            byte[] enc = grown.toString().getBytes(StandardCharsets.UTF_8);
            byte[] result = new byte[25];
            // count is 25 here, so all twenty-five guards pass.
            int count = Math.min(enc.length, result.length);
            if (0 < count)
                result[0] = (byte)(((enc[(((enc[12] & 0xff) + 6) & 0xff) % enc.length] & 0xff) ^ 248)
                  + (Integer.rotateLeft(enc[((enc[21] & 0xff) ^ 0xe8) % enc.length] & 0xff, 3) & 0xff)
                  + 242 & 0xff);
            if (1 < count)
                result[1] = (byte)(((enc[(((enc[2] & 0xff) + 159) & 0xff) % enc.length] & 0xff) ^ 12)
                  + (Integer.rotateLeft(enc[((enc[18] & 0xff) ^ 0x64) % enc.length] & 0xff, 7) & 0xff)
                  + 53 & 0xff);
            if (2 < count)
                result[2] = (byte)(((enc[(((enc[16] & 0xff) + 48) & 0xff) % enc.length] & 0xff) ^ 103)
                  + (Integer.rotateLeft(enc[((enc[20] & 0xff) ^ 0x70) % enc.length] & 0xff, 0) & 0xff)
                  + 200 & 0xff);
            if (3 < count)
                result[3] = (byte)(((enc[(((enc[0] & 0xff) + 75) & 0xff) % enc.length] & 0xff) ^ 243)
                  + (Integer.rotateLeft(enc[((enc[1] & 0xff) ^ 0x1f) % enc.length] & 0xff, 3) & 0xff)
                  + 57 & 0xff);
            if (4 < count)
                result[4] = (byte)(((enc[(((enc[14] & 0xff) + 171) & 0xff) % enc.length] & 0xff) ^ 227)
                  + (Integer.rotateLeft(enc[((enc[15] & 0xff) ^ 0xcc) % enc.length] & 0xff, 3) & 0xff)
                  + 1 & 0xff);
            if (5 < count)
                result[5] = (byte)(((enc[(((enc[0] & 0xff) + 220) & 0xff) % enc.length] & 0xff) ^ 178)
                  + (Integer.rotateLeft(enc[((enc[24] & 0xff) ^ 0x2d) % enc.length] & 0xff, 2) & 0xff)
                  + 200 & 0xff);
            if (6 < count)
                result[6] = (byte)(((enc[(((enc[24] & 0xff) + 175) & 0xff) % enc.length] & 0xff) ^ 86)
                  + (Integer.rotateLeft(enc[((enc[1] & 0xff) ^ 0xc0) % enc.length] & 0xff, 3) & 0xff)
                  + 113 & 0xff);
            if (7 < count)
                result[7] = (byte)(((enc[(((enc[26] & 0xff) + 5) & 0xff) % enc.length] & 0xff) ^ 247)
                  + (Integer.rotateLeft(enc[((enc[15] & 0xff) ^ 0x40) % enc.length] & 0xff, 6) & 0xff)
                  + 149 & 0xff);
            if (8 < count)
                result[8] = (byte)(((enc[(((enc[10] & 0xff) + 126) & 0xff) % enc.length] & 0xff) ^ 226)
                  + (Integer.rotateLeft(enc[((enc[13] & 0xff) ^ 3) % enc.length] & 0xff, 3) & 0xff)
                  + 129 & 0xff);
            // With a rotation of 1, the top bit of the picked byte is shifted out and then masked
            // away: 0xC0 becomes 0x180, which masks to 0x80.
            if (9 < count)
                result[9] = (byte)(((enc[(((enc[25] & 0xff) + 47) & 0xff) % enc.length] & 0xff) ^ 136)
                  + (Integer.rotateLeft(enc[((enc[1] & 0xff) ^ 0xa7) % enc.length] & 0xff, 1) & 0xff)
                  + 194 & 0xff);
            if (10 < count)
                result[10] = (byte)(((enc[(((enc[6] & 0xff) + 255) & 0xff) % enc.length] & 0xff) ^ 5)
                  + (Integer.rotateLeft(enc[((enc[24] & 0xff) ^ 0xa8) % enc.length] & 0xff, 5) & 0xff)
                  + 34 & 0xff);
            if (11 < count)
                result[11] = (byte)(((enc[(((enc[18] & 0xff) + 163) & 0xff) % enc.length] & 0xff) ^ 84)
                  + (Integer.rotateLeft(enc[((enc[22] & 0xff) ^ 0x7e) % enc.length] & 0xff, 0) & 0xff)
                  + 79 & 0xff);
            if (12 < count)
                result[12] = (byte)(((enc[(((enc[22] & 0xff) + 180) & 0xff) % enc.length] & 0xff) ^ 210)
                  + (Integer.rotateLeft(enc[((enc[23] & 0xff) ^ 0x87) % enc.length] & 0xff, 0) & 0xff)
                  + 71 & 0xff);
            if (13 < count)
                result[13] = (byte)(((enc[(((enc[18] & 0xff) + 141) & 0xff) % enc.length] & 0xff) ^ 70)
                  + (Integer.rotateLeft(enc[((enc[0] & 0xff) ^ 0xa2) % enc.length] & 0xff, 1) & 0xff)
                  + 70 & 0xff);
            if (14 < count)
                result[14] = (byte)(((enc[(((enc[9] & 0xff) + 178) & 0xff) % enc.length] & 0xff) ^ 102)
                  + (Integer.rotateLeft(enc[((enc[19] & 0xff) ^ 0x3f) % enc.length] & 0xff, 0) & 0xff)
                  + 174 & 0xff);
            if (15 < count)
                result[15] = (byte)(((enc[(((enc[13] & 0xff) + 90) & 0xff) % enc.length] & 0xff) ^ 192)
                  + (Integer.rotateLeft(enc[((enc[12] & 0xff) ^ 0xa5) % enc.length] & 0xff, 3) & 0xff)
                  + 238 & 0xff);
            if (16 < count)
                result[16] = (byte)(((enc[(((enc[23] & 0xff) + 252) & 0xff) % enc.length] & 0xff) ^ 22)
                  + (Integer.rotateLeft(enc[((enc[21] & 0xff) ^ 0x34) % enc.length] & 0xff, 4) & 0xff)
                  + 229 & 0xff);
            if (17 < count)
                result[17] = (byte)(((enc[(((enc[21] & 0xff) + 157) & 0xff) % enc.length] & 0xff) ^ 15)
                  + (Integer.rotateLeft(enc[((enc[0] & 0xff) ^ 0xc4) % enc.length] & 0xff, 1) & 0xff)
                  + 209 & 0xff);
            if (18 < count)
                result[18] = (byte)(((enc[(((enc[18] & 0xff) + 40) & 0xff) % enc.length] & 0xff) ^ 215)
                  + (Integer.rotateLeft(enc[((enc[14] & 0xff) ^ 0xcd) % enc.length] & 0xff, 3) & 0xff)
                  + 241 & 0xff);
            if (19 < count)
                result[19] = (byte)(((enc[(((enc[12] & 0xff) + 220) & 0xff) % enc.length] & 0xff) ^ 3)
                  + (Integer.rotateLeft(enc[((enc[18] & 0xff) ^ 0x98) % enc.length] & 0xff, 4) & 0xff)
                  + 173 & 0xff);
            if (20 < count)
                result[20] = (byte)(((enc[(((enc[3] & 0xff) + 165) & 0xff) % enc.length] & 0xff) ^ 183)
                  + (Integer.rotateLeft(enc[((enc[11] & 0xff) ^ 0xda) % enc.length] & 0xff, 3) & 0xff)
                  + 35 & 0xff);
            if (21 < count)
                result[21] = (byte)(((enc[(((enc[17] & 0xff) + 243) & 0xff) % enc.length] & 0xff) ^ 237)
                  + (Integer.rotateLeft(enc[((enc[16] & 0xff) ^ 0xcd) % enc.length] & 0xff, 7) & 0xff)
                  + 180 & 0xff);
            if (22 < count)
                result[22] = (byte)(((enc[(((enc[5] & 0xff) + 185) & 0xff) % enc.length] & 0xff) ^ 104)
                  + (Integer.rotateLeft(enc[((enc[6] & 0xff) ^ 0x75) % enc.length] & 0xff, 1) & 0xff)
                  + 120 & 0xff);
            if (23 < count)
                result[23] = (byte)(((enc[(((enc[21] & 0xff) + 34) & 0xff) % enc.length] & 0xff) ^ 56)
                  + (Integer.rotateLeft(enc[((enc[11] & 0xff) ^ 0xc8) % enc.length] & 0xff, 7) & 0xff)
                  + 87 & 0xff);
            if (24 < count)
                result[24] = (byte)(((enc[(((enc[25] & 0xff) + 60) & 0xff) % enc.length] & 0xff) ^ 252)
                  + (Integer.rotateLeft(enc[((enc[22] & 0xff) ^ 0xa) % enc.length] & 0xff, 7) & 0xff)
                  + 147 & 0xff);
            // As in the other decoders, malformed UTF-8 becomes U+FFFD, and such a character in
            // this text would make the later date parse throw.
            return new String(result, StandardCharsets.UTF_8);
        }).apply("https://updates.example");
    }

    /**
     * Returns the instance built during class initialization; every call returns the same object.
     */
    public static UpdateChecker getInstance() {
        return instance;
    }

}
