/*
 * Reports whether the cached catalog matches the builds and digest passed in the launching intent.
 * When the intent carries a "url" extra, it also downloads and verifies an update APK on a worker
 * thread. The catalog verdict is kept in a field so that every later status line appears beneath
 * it.
 */
package com.melsaren.msbt.mobile;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;

public final class MainActivity extends Activity {
    private TextView status;
    private String catalog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both checks must pass. Extras that are absent reach the policy methods as null.
        catalog = CatalogCachePolicy.isCurrent(getIntent().getStringExtra("installedBuild"),
                getIntent().getStringExtra("oneRegionBuild"),
                getIntent().getStringExtra("otherRegionBuild"))
                && CatalogCachePolicy.validDigest(getIntent().getStringExtra("catalogSha256"),
                getIntent().getStringExtra("expectedSha256"))
                ? "Catalog is current." : "Catalog is out of date.";
        status = new TextView(this);
        status.setText(catalog);
        setContentView(status);
        Bundle extras = getIntent().getExtras();
        if (getIntent().hasExtra("url")) {
            try {
                // Numeric extras that are absent default to zero, so an intent with only "url"
                // fails validation here and the error is shown at once.
                MobileUpdate update = new MobileUpdate(extras.getString("versionName", ""),
                        extras.getInt("versionCode"), extras.getString("url", ""),
                        extras.getLong("size"), extras.getString("sha256", ""));
                // The network read must stay off the main thread. Results come back only through
                // show.
                new Thread(() -> download(update)).start();
            } catch (IOException e) {
                show(e.getMessage());
            }
        }
    }

    private void download(MobileUpdate update) {
        File apk = new File(getCacheDir(), "updates/MSBT-Mobile-Controller.apk");
        // FileOutputStream cannot create missing parent directories.
        apk.getParentFile().mkdirs();
        try (var input = new URL(update.url).openStream(); var output = new FileOutputStream(apk)) {
            update.copyVerified(input, output, total -> show("Downloaded " + total + " bytes."));
            show("Update " + update.versionName + " verified.");
        } catch (Exception e) {
            // Removes a partial or unverified file so that it never remains in the cache.
            apk.delete();
            show(e.getMessage());
        }
    }

    private void show(String line) {
        // Each message replaces the previous one rather than adding to it.
        runOnUiThread(() -> status.setText(catalog + "\n" + line));
    }
}
