/*
 * Tests PromptCounter, ConfirmDialog, ActivityLaunchCounter and ServiceInitializer against a bare
 * Activity. JUnit makes a new test instance for every method, so that Activity is rebuilt for each
 * test, and each test starts with nothing counted. Counts are worked with items 1 to n at 30
 * percent. confirm presses a SweetAlertDialog's confirm button, then runs the main looper for a
 * second so the work that the click posts has run before the asserts.
 */
package com.belvelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import cn.pedant.SweetAlert.SweetAlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class CountersTest {
    /** Has the same simple name as the app's CameraActivity. */
    public static class CameraActivity extends Activity {
    }

    private final Activity activity = Robolectric.setupActivity(Activity.class);

    private static List<Integer> items(int count) {
        List<Integer> items = new ArrayList<>();
        for (int i = 1; i <= count; i++) {
            items.add(i);
        }
        return items;
    }

    private static void confirm(SweetAlertDialog dialog) {
        dialog.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    @Test
    public void applyStoresCountsAndRatingPromptOpensStorePage() {
        PromptCounter<Integer> counter = new PromptCounter<Integer>(activity).setItems(items(10));
        // With nothing stored, 10 items at 30 percent give a count of 10 and a stored count of 7,
        // and the current item is the seventh, 7.
        counter.setPercent(30).apply();
        assertEquals(10, PromptCounter.getCount(activity));
        assertEquals(7, PromptCounter.getStoredCount(activity));
        assertEquals(Integer.valueOf(7), counter.getCurrent());

        SweetAlertDialog dialog = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.confirm_text), dialog.getTitleText());
        assertEquals(activity.getString(R.string.confirm_button_text), dialog.getConfirmText());
        confirm(dialog);
        assertEquals("market://details?id=com.belvelor",
                Shadows.shadowOf(activity).getNextStartedActivity().getDataString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void confirmWithoutCallbackClosesDialog() {
        // With a null callback, confirming must still close the dialog.
        ConfirmDialog.show(activity, R.drawable.rating_image, null);
        SweetAlertDialog dialog = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        confirm(dialog);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void applyKeepsStoredCountAndPromptsOnlyOnDifference() {
        new PromptCounter<Integer>(activity).setItems(items(10)).setPercent(30).applyCounts(false);
        PromptCounter.addCount(activity, 2);
        new PromptCounter<Integer>(activity).setItems(items(10)).setPercent(30).apply();
        // The stored 7 plus 2 is 9, and apply must keep it rather than reset it to 7; with 9 of 10
        // stored, it prompts once.
        assertEquals(9, PromptCounter.getStoredCount(activity));
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        new PromptCounter<Integer>(activity).setItems(items(12)).setPercent(30).applyCounts(false);
        // More items raise the count to 12 but leave the stored count at 9.
        assertEquals(12, PromptCounter.getCount(activity));
        assertEquals(9, PromptCounter.getStoredCount(activity));

        PromptCounter.addCount(activity, 5);
        new PromptCounter<Integer>(activity).setItems(items(12)).setPercent(30).apply();
        // 9 + 5 = 14 is capped at the count, 12; with the two equal, apply shows no second prompt.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void addCountIsCappedSetsFlagOnceAndKeepsSuffixesApart() {
        new PromptCounter<Integer>(activity).setItems(items(10)).setPercent(30).applyCounts(false);
        PromptCounter.incrementCount(activity);
        // Incrementing takes the stored 7 to 8; adding 5 would give 13 but stops at the count, 10.
        assertEquals(8, PromptCounter.getStoredCount(activity));
        PromptCounter.addCount(activity, 5);
        assertEquals(10, PromptCounter.getStoredCount(activity));
        // By this point the flag is set: consumeFlag returns true once, then false.
        assertTrue(PromptCounter.consumeFlag(activity));
        assertFalse(PromptCounter.consumeFlag(activity));

        PromptCounter.incrementCountFor(activity, "other");
        // The "other" suffix keeps its own counts. It has no count of its own, so its stored count
        // stays 0 after incrementing, while the plain counter keeps 10.
        assertEquals(0, PromptCounter.getStoredCountFor(activity, "other"));
        assertEquals(10, PromptCounter.getStoredCount(activity));
    }

    @Test
    public void launchCountsBySimpleClassName() {
        assertEquals(0, ActivityLaunchCounter.getStoredCount(activity));
        // getLaunchCount counts a launch and returns the new total; getStoredCount only reads the
        // total.
        assertEquals(1, ActivityLaunchCounter.getLaunchCount(activity));
        assertEquals(2, ActivityLaunchCounter.getLaunchCount(activity));
        assertEquals(2, ActivityLaunchCounter.getStoredCount(activity));

        ActivityLaunchCounter.getLaunchCountFor(activity, com.belvelor.CameraActivity.class);
        // Counted for the app's CameraActivity but read back for this file's nested
        // CameraActivity, so two classes with the same simple name share one count.
        assertEquals(1, ActivityLaunchCounter.getStoredCountFor(activity, CameraActivity.class));
    }

    @Test
    public void startupTasksLogTheConditionState() throws Exception {
        new ServiceInitializer().initialize(activity);
        Context flagged = new ContextWrapper(activity) {
            @Override
            public Resources getResources() {
                Resources base = super.getResources();
                return new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
                    @Override
                    public int getInteger(int id) {
                        // Only condition_flag is overridden, as 1; every other id resolves from
                        // the activity's resources.
                        return id == R.integer.condition_flag ? 1 : super.getInteger(id);
                    }
                };
            }
        };
        new ServiceInitializer().initialize(flagged);
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("StartupTasks");
        // With the default resources the condition is logged as disabled, and with condition_flag
        // 1 it is logged as unsupported, in call order.
        assertEquals("ConfigCondition is disabled in config", logs.get(0).msg);
        assertEquals("ConfigCondition is unsupported", logs.get(1).msg);
    }
}
