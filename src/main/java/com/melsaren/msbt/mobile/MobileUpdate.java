/*
 * Validates Android update metadata on construction, then copyVerified streams the APK to the
 * output while hashing and counting bytes, and fails unless the count equals the published size
 * and the SHA-256 matches. The constructor lowercases the digest so it compares exactly with the
 * lowercase hex built at the end.
 */
package com.melsaren.msbt.mobile;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.function.LongConsumer;

final class MobileUpdate {
    final String versionName;
    final int versionCode;
    final String url;
    final long size;

    private final String sha256;

    MobileUpdate(String versionName, int versionCode, String url, long size, String sha256)
            throws IOException {
        // Size must lie between 1 and 536,870,912 bytes (512 << 20), and the digest is accepted in
        // either case.
        if (!versionName.matches("[0-9]+\\.[0-9]+\\.[0-9]+") || versionCode < 1
                || !url.matches("https://downloads\\.vendor\\.example/"
                + "msbt-v[0-9]+\\.[0-9]+\\.[0-9]+/MSBT-Mobile-Controller\\.apk")
                || size < 1 || size > 512L << 20 || !sha256.matches("[a-fA-F0-9]{64}")) {
            throw new IOException("Invalid Android update metadata.");
        }
        this.versionName = versionName;
        this.versionCode = versionCode;
        this.url = url;
        this.size = size;
        this.sha256 = sha256.toLowerCase(Locale.ROOT);
    }

    void copyVerified(InputStream input, OutputStream output, LongConsumer progress)
            throws IOException, NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        byte[] buffer = new byte[64 * 1024];
        long total = 0;
        long reported = 0;
        while (true) {
            int read = input.read(buffer);
            if (read == -1) {
                break;
            }
            total += read;
            // The check runs before the write, so a chunk that passes the published size is never
            // written.
            if (total > size) {
                throw new IOException("APK exceeds its published size.");
            }
            output.write(buffer, 0, read);
            digest.update(buffer, 0, read);
            // Progress fires about every 512,000 bytes, and once more at the end.
            if (total - reported >= 512_000L) {
                reported = total;
                progress.accept(total);
            }
        }
        // Reports a final total that fell between steps without repeating the last one; 1,200,000
        // bytes reports 512,000, 1,024,000, then 1,200,000.
        if (total != reported) {
            progress.accept(total);
        }
        StringBuilder actual = new StringBuilder(64);
        for (byte value : digest.digest()) {
            actual.append(String.format(Locale.ROOT, "%02x", value));
        }
        // A truncated stream reaches here with total below size and fails, and the bytes already
        // written are not removed here.
        if (total != size || !sha256.contentEquals(actual)) {
            throw new IOException("APK size or SHA-256 verification failed.");
        }
    }
}
