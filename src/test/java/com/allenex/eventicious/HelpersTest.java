/*
 * Unit tests of small helpers: HMAC-SHA1 output as hex, colour text in several lengths, MD5
 * digests over arrays and streams, and ordered list equality through a custom equator, each
 * checked against fixed expected values.
 */
package com.allenex.eventicious;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    @Test
    public void badgeSignatureIsUpperHexOfHmacSha1() {
        // toHex writes the MAC bytes as upper-case hex, two digits per byte.
        final byte[] mac = HmacKt.hmacSha1("{\"id\":42,\"event\":7}", "secret-key");
        assertEquals("9A46AB4A75A44DD804E1856745850145565DA6B8", HexKt.toHex(mac));
    }

    @Test
    public void colorsParseInEveryWrittenLength() {
        // Three digits get an opaque alpha and each digit doubled: f80 becomes FF FF 88 00.
        assertEquals(0xFFFF8800, ColorKt.parseColor("#f80").getValue());
        // Four digits put alpha first, each doubled: 8F00 becomes 88 FF 00 00.
        assertEquals(0x88FF0000, ColorKt.parseColor("8F00").getValue());
        // Spaces between pairs are accepted, and six digits get alpha FF.
        assertEquals(0xFF1A2B3C, ColorKt.parseColor("1A 2B 3C").getValue());
        assertEquals(0x80FF0000, ColorKt.parseColor("#80FF0000").getValue());
        // toString gives text that parses back to the same colour
        assertEquals(new Color(0x80336699), ColorKt.parseColor(new Color(0x80336699).toString()));
    }

    @Test
    public void unsupportedColorTextGivesNull() {
        // Five digits fit no written length; empty and null text give null rather than throwing.
        assertNull(ColorKt.parseColor("12345"));
        assertNull(ColorKt.parseColor(""));
        assertNull(ColorKt.parseColor(null));
    }

    @Test
    public void streamDigestMatchesOnlyTheExpectedMd5() throws Exception {
        final byte[] content = "event content".getBytes(StandardCharsets.UTF_8);
        final byte[] md5 = DigestKt.computeDigest(content, DigestKt.createMd5Digest());
        assertEquals("3DACC1F20CA0B809B9FD16F6C4A9AE8D", HexKt.toHex(md5));
        assertTrue(DigestKt.verifyStreamDigest(new ByteArrayInputStream(content), DigestKt.createMd5Digest(), md5));
        // Other content fails the check, and a null file gives false.
        assertFalse(DigestKt.verifyStreamDigest(new ByteArrayInputStream(new byte[]{1}), DigestKt.createMd5Digest(), md5));
        assertFalse(DigestKt.verifyFileDigest(null, DigestKt.createMd5Digest(), md5));
    }

    @Test
    public void collectionEqualityIsPairwiseInOrder() {
        final Equator<String> ignoreCase = new Equator<String>() {
            @Override
            public boolean isEqual(String first, String second) {
                return first.equalsIgnoreCase(second);
            }

            @Override
            public int hashOf(String value) {
                // Hashing the lowercase form keeps strings that match ignoring case on one hash.
                return value.toLowerCase().hashCode();
            }
        };
        assertTrue(CollectionEqualityKt.isEqualWith(Arrays.asList("a", "B"), Arrays.asList("A", "b"), ignoreCase));
        // The same elements in another order are unequal, and so are lists of different sizes.
        assertFalse(CollectionEqualityKt.isEqualWith(Arrays.asList("a", "B"), Arrays.asList("b", "a"), ignoreCase));
        assertFalse(CollectionEqualityKt.isEqualWith(Arrays.asList("a"), Collections.emptyList(), ignoreCase));
    }
}
