/*
 * Robolectric tests drive MainActivity from a fresh start: the privacy notice, agreeing to it or
 * refusing it, the permission answer given through the RxPermissions request fragment, and
 * location updates that begin once permissions are granted. Another test sends the activity to the
 * background with Constants.starttime far in the past and checks that resuming restarts
 * MainActivity with a code that makes it show a re-login dialog. The last test shows a toast from
 * a thread that has no Looper.
 */
package com.ixlaren.txzlapp;

import static com.ixlaren.txzlapp.TestSupport.clickText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;

import com.ixlaren.txzlapp.common.Constants;
import com.ixlaren.txzlapp.ui.util.ToastUtils;
import com.tbruyelle.rxpermissions2.RxPermissions;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** The first launch, and MainApp's check of the time spent in the background. */
public class MainActivityTest extends AppTestBase {

    /**
     * Plays the system's permission answer: the fragment that RxPermissions adds under its tag
     * gets the same grant value for every permission in TestSupport.PERMISSIONS, and then the main
     * looper runs so the app's subscriber reacts.
     */
    private static void answerPermissions(Activity activity, int grant) {
        RxPermissions.RequestFragment asking = (RxPermissions.RequestFragment)
                activity.getFragmentManager().findFragmentByTag("RxPermissions");
        int[] results = new int[TestSupport.PERMISSIONS.length];
        Arrays.fill(results, grant);
        asking.onRequestPermissionsResult(42, TestSupport.PERMISSIONS, results);
        TestSupport.idle();
    }

    @Test
    public void firstLaunchAgreeAsksPermissionsStartsLocationAndNoticeDoesNotReturn() {
        LocationManager location = TestSupport.enableLocation();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());

        // Agreeing closes the notice and makes the app ask for permissions, which creates the
        // fragment that is answered below.
        clickText(notice.getWindow().getDecorView(), "同意");
        assertFalse(notice.isShowing());
        // Also grants the permissions in the shadow application, so any direct permission check by
        // the app agrees with the fragment's answer.
        TestSupport.grantAll();
        answerPermissions(activity, PackageManager.PERMISSION_GRANTED);
        assertFalse(shadowOf(location).getLocationUpdateListeners().isEmpty());

        // With the dialog record cleared, a null latest dialog shows that the second launch opened
        // no notice because the agreement was kept.
        ShadowDialog.reset();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void disagreeClosesTheApp() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "不同意");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void refusedPermissionGivesToast() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "同意");
        answerPermissions(activity, PackageManager.PERMISSION_DENIED);
        assertEquals("请到‘设置-权限管理’页面，允许本应用所需要的权限", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backThirtyMinutesOrMoreAsksToLogInAgain() {
        TestSupport.grantAll();
        TestSupport.noticeAccepted();
        org.robolectric.android.controller.ActivityController<MainActivity> first =
                Robolectric.buildActivity(MainActivity.class).setup();
        first.pause().stop();
        // A start time in the year 2000 is far more than thirty minutes before now, so the check
        // on resume must treat the stay as too long.
        Constants.starttime = "2000-01-01 00:00:00";
        first.start().resume();
        Intent again = shadowOf(TestSupport.app()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), again.getComponent().getClassName());
        assertEquals(3, again.getIntExtra("code", 0));
        Robolectric.buildActivity(MainActivity.class, again).setup();
        assertTrue(TestSupport.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains("您处于后台时间过长，请重新登录！"));

        // A second background stay right after the restart starts nothing, so the long-absence
        // check does not fire again here.
        first.pause().stop();
        first.start().resume();
        assertNull(shadowOf(TestSupport.app()).getNextStartedActivity());
    }

    @Test
    public void toastFromAThreadWithoutLooperReturnsAndShows() throws Exception {
        Thread worker = new Thread(() -> ToastUtils.showToast(TestSupport.app(), "后台提示"));
        worker.start();
        // The join is bounded: a toast call that blocked on the missing Looper would leave the
        // worker alive after five seconds. The posted toast appears only once the main looper
        // runs.
        worker.join(5000);
        assertFalse(worker.isAlive());
        ShadowLooper.idleMainLooper();
        assertEquals("后台提示", ShadowToast.getTextOfLatestToast());
    }
}
