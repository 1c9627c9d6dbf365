/*
 * Checks MobileUpdate's streaming copy and metadata limits, and the CatalogCachePolicy
 * comparisons, against fixed inputs. Each copy streams 600,000 zero bytes into a shared buffer and
 * records every progress total.
 */
package com.melsaren.msbt.mobile;

import static com.melsaren.msbt.mobile.CatalogCachePolicy.*;
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

public class RulesTest {
    private static final String URL = "https://downloads.vendor.example/msbt-v1.2.3/MSBT-Mobile-Controller.apk";
    // SHA-256 of 600,000 zero bytes.
    private static final String SHA256 = "1358F4CE65F0D1ED482D572E4EAC6EA90D465C0AB878F477297474F8F23226C3";
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    private final List<Long> progress = new ArrayList<>();

    private void copy(long size, String sha256) throws Exception {
        // Clears earlier output so that size checks see only this copy. The progress list is not
        // cleared.
        output.reset();
        new MobileUpdate("1.2.3", 1, URL, size, sha256)
                .copyVerified(new ByteArrayInputStream(new byte[600_000]), output, progress::add);
    }

    @Test
    public void copiesVerifiedOrFails() throws Exception {
        copy(600_000, SHA256);
        // Progress is reported after 512 KiB and once more at the end.
        assertEquals(List.of(524_288L, 600_000L), progress);
        assertArrayEquals(new byte[600_000], output.toByteArray());
        assertThrows(IOException.class, () -> copy(100_000, SHA256));
        // With a declared size of 100,000, the first 65,536-byte chunk is written. The second
        // chunk would pass the limit, so the copy stops there.
        assertEquals(65_536, output.size());
        // A stream shorter than the declared size fails too.
        assertThrows(IOException.class, () -> copy(600_001, SHA256));
        assertThrows(IOException.class, () -> copy(600_000, SHA256.replace('C', 'D')));
    }

    @Test
    public void rejectsBadMetadata() {
        // Sizes must be positive and at most 512 MiB.
        for (long size : new long[] { 0, (512L << 20) + 1 }) {
            assertThrows(IOException.class, () -> new MobileUpdate("1.2.3", 1, URL, size, SHA256));
        }
        assertThrows(IOException.class, () -> new MobileUpdate("1.2.3", 1, URL, 1, SHA256 + "0"));
    }

    @Test
    public void comparesBuildsAndChecksDigestForm() {
        assertTrue(isCurrent(" 10 ", "9", "10"));
        // Build numbers beyond the range of long are still compared by value.
        assertFalse(isCurrent("99999999999999999999", "8", "100000000000000000000"));
        assertTrue(isCurrent(" ", "-7", "0"));
        assertFalse(validDigest("a".repeat(64), "b"));
        // Digests must be 64 hex characters, so equal strings alone are not enough.
        assertFalse(validDigest("g".repeat(64), "g".repeat(64)));
        assertFalse(validDigest("a", "a"));
    }
}
