package com.milator;

import android.content.Intent;

import com.milator.bl.ConferencesManager;
import com.milator.bl.PrefManager;
import com.milator.ui.MainActivity;
import com.milator.ui.splash.SplashActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    @Rule public ContentServerRule server = new ContentServerRule();

    @Test
    public void firstRunDownloadsTheConferenceAndOpensTheMainScreen() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        final ShadowActivity shadow = shadowOf(splash);

        ContentServerRule.waitFor(() -> shadow.peekNextStartedActivity() != null);

        Intent next = shadow.getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("has_conference", false));
        assertTrue(PrefManager.getInstance().isServerDataIsSynced());
        assertEquals("Example Internet Conference", ConferencesManager.getInstance().getConferenceById(9).getName());
        assertEquals("en", PrefManager.getInstance().getCurrentCountriesNameLanguage());
    }
}
