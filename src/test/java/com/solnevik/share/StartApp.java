/*
 * Drives the app from launch to its main screen through UserSteps, saving a picture of each
 * screen. The splash's permission prompts are granted, and then each activity an earlier one
 * started is launched in turn.
 */
package com.solnevik.share;

import android.app.Activity;
import android.widget.EditText;

import com.solnevik.share.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertTrue;

/**
 * Starts the app as a user does on a new phone, and saves a picture of each screen it reaches:
 * mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        Activity splash = UserSteps.launch();
        UserSteps.saveScreen(splash, "splash");
        // Each call answers the prompt requested last at that moment, so a second prompt raised
        // after the first grant gets its own answer.
        UserSteps.answerPermissions(splash, true);
        UserSteps.answerPermissions(splash, true);
        // Runs main-thread work posted with delays up to 3 s, so the splash has started its next
        // activity before next() looks for it.
        UserSteps.waitFor(3000);

        Activity profile = UserSteps.next(splash);
        EditText name = profile.findViewById(R.id.user_name);
        name.setText("Ana");
        UserSteps.saveScreen(profile, "profile");
        UserSteps.tap(profile.findViewById(R.id.next));

        Activity home = UserSteps.next(profile);
        // Fails unless the second next() lands on MainActivity.
        assertTrue(home instanceof MainActivity);
        UserSteps.saveScreen(home, "home");
    }
}
