/*
 * Drives MainActivity through Robolectric with different launch extras and checks the status text
 * it displays.
 */
package com.melsaren.msbt.mobile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static CharSequence shown(Intent intent) {
        // setup() runs the lifecycle through resume, so the text from onCreate is already set when
        // it is read.
        var activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        assertEquals(R.style.AppTheme, activity.getApplicationInfo().theme);
        return ((TextView) shadowOf(activity).getContentView()).getText();
    }

    @Test
    public void showsCatalogAndUpdateMetadata() {
        assertEquals("Catalog is out of date.", shown(new Intent()));
        Intent intent = new Intent().putExtra("catalogSha256", "A".repeat(64))
                .putExtra("expectedSha256", "a".repeat(64));
        // Digests that differ only in case count as matching when no build extras are given.
        assertEquals("Catalog is current.", shown(intent));
        assertEquals("Catalog is out of date.\nInvalid Android update metadata.",
                shown(intent.putExtra("otherRegionBuild", "8").putExtra("url", "")));
    }
}
