/*
 * Robolectric tests that walk a user from launch to the home screen. Setup marks the profile as
 * not yet saved, and the second test flips that flag itself to cover a returning user. The tests
 * check the splash screen's two permission prompts and its delay of between 2900 and 3000 before
 * moving on, the profile form's validation and saved name and avatar, the dialogs shown when
 * storage is refused, the drawer's header link to the profile, and the home screen's tabs and back
 * key. Saved settings and the stored user are read back through AppConfigStore and UserIdentity.
 */
package com.solnevik.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnevik.share.sideslip.SideslipView;
import com.solnevik.share.ui.MainActivity;
import com.solnevik.share.ui.activity.UserInfoActivity;
import com.solnevik.share.util.AppConfigStore;
import com.solnevik.share.util.UserIdentity;
import com.solnevik.share.widget.TabView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Issue 2: start, profile and home screen, as a user meets them.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    /**
     * A phone where the app has saved no profile yet, with its shared storage mounted as in the
     * other tests (the app reads its place once). The app's settings outlive a test class.
     */
    @Before
    public void phone() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AppConfigStore.getInstance().putBoolean("save_user_info_first", false);
    }

    @Test
    public void firstStartAsksPermissionsThenOpensProfileWhichSavesAndOpensHome() throws Exception {
        // Both permission prompts are granted; the splash is still open at 2900 and has moved on
        // 100 later.
        Activity splash = UserSteps.launch();
        UserSteps.answerPermissions(splash, true);
        UserSteps.answerPermissions(splash, true);
        UserSteps.waitFor(2900);
        assertFalse(splash.isFinishing());
        UserSteps.waitFor(100);

        // The splash finishes itself once it starts the profile screen.
        Activity profile = UserSteps.next(splash);
        assertTrue(profile instanceof UserInfoActivity);
        assertTrue(splash.isFinishing());
        TextView next = profile.findViewById(R.id.next);
        ((EditText) profile.findViewById(R.id.user_name)).setText("");
        assertFalse(next.isEnabled());
        ((EditText) profile.findViewById(R.id.user_name)).setText("Ana");
        GridView heads = profile.findViewById(R.id.head_group);
        // The fifth avatar cell selects head index 4, which is what gets saved.
        UserSteps.tap(heads.getChildAt(4));
        UserSteps.tap(next);

        assertEquals("Ana", UserIdentity.getUserName());
        assertEquals(4, UserIdentity.getUserHead());
        assertTrue(UserSteps.next(profile) instanceof MainActivity);
    }

    @Test
    public void savedProfileGoesHomeAndRefusedStorageShowsDialog() throws Exception {
        AppConfigStore.getInstance().putBoolean("save_user_info_first", true);
        Activity splash = UserSteps.launch();
        // Refusing storage shows a dialog; its apply button issues a new permission request rather
        // than reusing the first.
        UserSteps.answerPermissions(splash, false);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ShadowActivity.PermissionsRequest first = shadowOf(splash).getLastRequestedPermission();
        UserSteps.tap(dialog.findViewById(R.id.apply));
        assertNotSame(first, shadowOf(splash).getLastRequestedPermission());
        // A second refusal shows a fresh dialog, and choosing refuse there closes the splash.
        UserSteps.answerPermissions(splash, false);
        assertNotSame(dialog, ShadowDialog.getLatestDialog());
        UserSteps.tap(ShadowDialog.getLatestDialog().findViewById(R.id.refuse));
        assertTrue(splash.isFinishing());

        // On the next launch the first prompt is granted and the second refused, and the app still
        // reaches home after 3000.
        Activity again = UserSteps.launch();
        UserSteps.answerPermissions(again, true);
        UserSteps.answerPermissions(again, false);
        UserSteps.waitFor(3000);
        assertTrue(UserSteps.next(again) instanceof MainActivity);
    }

    @Test
    public void drawerHeaderOpensProfileAndShowsTheNewName() throws Exception {
        UserIdentity.saveUser("Ana", 0);
        Activity home = UserSteps.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        UserSteps.tap(home.findViewById(R.id.tool_menu));
        UserSteps.watch(home, 600);
        UserSteps.tap(home.findViewById(R.id.user_group));
        // The drawer header only records the profile intent, so the test starts that screen
        // itself.
        Intent intent = shadowOf(home).getNextStartedActivity();
        Activity profile = UserSteps.start(intent);
        ((EditText) profile.findViewById(R.id.user_name)).setText("Bo");
        UserSteps.tap(((GridView) profile.findViewById(R.id.head_group)).getChildAt(2));
        UserSteps.tap(profile.findViewById(R.id.next));

        // The profile returns RESULT_OK; delivering that result to home by hand makes it refresh
        // the drawer's name and avatar.
        assertTrue(profile.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(profile).getResultCode());
        shadowOf(home).receiveResult(intent, Activity.RESULT_OK, null);
        assertEquals("Bo", ((TextView) home.findViewById(R.id.user_left_name)).getText().toString());
        ImageView head = home.findViewById(R.id.user_left_head);
        assertEquals(UserIdentity.getAvatarResIdAt(2), shadowOf(head.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void homeShowsSixTabsAndBackClosesTheDrawerFirst() throws Exception {
        UserIdentity.saveUser("Ana", 0);
        Activity home = UserSteps.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        TabView tabs = home.findViewById(R.id.tab_view);
        ViewPager pager = home.findViewById(R.id.main_pager);
        // Six tabs match six pager pages, and the pager opens on the third page, index 2.
        assertEquals(6, tabs.getChildCount());
        assertEquals(6, pager.getAdapter().getCount());
        assertEquals(2, pager.getCurrentItem());
        assertTrue(home.findViewById(R.id.no_select_group).isShown());

        SideslipView drawer = home.findViewById(R.id.sideslip_view);
        View drawerView = home.findViewById(R.id.bottom_view);
        UserSteps.tap(home.findViewById(R.id.tool_menu));
        UserSteps.watch(home, 600);
        assertTrue(drawer.isOpen());
        assertTrue(drawerView.isShown());
        // When open, the drawer sits at x 0.
        assertEquals(0f, drawerView.getX(), 0f);

        // Back closes the open drawer and moves it left by its own width, while home stays open.
        home.onBackPressed();
        UserSteps.watch(home, 600);
        assertFalse(drawer.isOpen());
        assertEquals(-drawerView.getWidth(), drawerView.getX(), 0f);
        assertFalse(home.isFinishing());
    }
}
