/*
 * Checks that the package's launch intent resolves to MainActivity, that creating the activity
 * starts RegisterService, and that clicking the in-call box stores enable1.
 */
package com.lorrilio.aircall.answer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void launcherStartsTheServiceAndWritesTheInCallSwitch() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        // setup() runs create, start and resume, so the view tree exists before it is searched.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();

        assertEquals(RegisterService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        ViewGroup content = activity.findViewById(android.R.id.content);
        ((ViewGroup) content.getChildAt(0)).getChildAt(1).performClick();
        assertTrue(app.getSharedPreferences("com.lorrilio.flashoncall", 0)
                .getBoolean("enable1", false));
    }
}
