/*
 * Judges a cached catalog current by comparing a parsed installed build against two regions'
 * builds, and matches a hex SHA-256 digest without regard to case.
 */
package com.melsaren.msbt.mobile;

import java.math.BigInteger;

final class CatalogCachePolicy {
    private CatalogCachePolicy() {
    }

    static BigInteger gameBuild(String value) {
        // Digits with surrounding whitespace parse; anything else, or zero, yields null, and
        // BigInteger accepts any length without overflow.
        if (value == null || !value.trim().matches("[0-9]+")) {
            return null;
        }
        BigInteger build = new BigInteger(value.trim());
        return build.signum() > 0 ? build : null;
    }

    static boolean isCurrent(String installedBuild, String oneRegionBuild, String otherRegionBuild) {
        BigInteger installed = gameBuild(installedBuild);
        for (String candidate : new String[] { oneRegionBuild, otherRegionBuild }) {
            BigInteger server = gameBuild(candidate);
            // A region without a usable build is skipped, but an unusable installed build loses to
            // any usable one; installed "120" against "121" is stale.
            if (server != null && (installed == null || installed.compareTo(server) < 0)) {
                return false;
            }
        }
        return true;
    }

    static boolean validDigest(String observed, String expected) {
        return observed != null && expected != null
                && observed.matches("(?i)[0-9a-f]{64}")
                && observed.equalsIgnoreCase(expected);
    }
}
