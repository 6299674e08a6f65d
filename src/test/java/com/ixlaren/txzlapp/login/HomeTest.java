/*
 * Robolectric tests of the screen reached after logging in: which tiles each account sees and
 * which screen each tile opens, the settings and device info sent after login, logging out only
 * after confirming, the report page and its refusal, and location work that stops once a screen is
 * destroyed. Started screens are checked on the shadow application: getNextStartedActivity
 * consumes the intent, while peekNextStartedActivity leaves it in place for startNext and
 * startNextController. Effects on the server side are read from server.log().
 */
package com.ixlaren.txzlapp.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.location.LocationManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;

import com.ixlaren.txzlapp.AppTestBase;
import com.ixlaren.txzlapp.MainActivity;
import com.ixlaren.txzlapp.MainApp;
import com.ixlaren.txzlapp.R;
import com.ixlaren.txzlapp.TestSupport;
import com.ixlaren.txzlapp.common.WebViewActivity;
import com.ixlaren.txzlapp.function.clientvisit.activity.ClientVisitListActivity;
import com.ixlaren.txzlapp.function.customers.activity.CustomersListActivity;
import com.ixlaren.txzlapp.function.equipment.activity.EquipmentListActivity;
import com.ixlaren.txzlapp.function.management.activity.CustomerManagementActivity;
import com.ixlaren.txzlapp.function.visitfactory.activity.VisitFactoryListActivity;
import com.ixlaren.txzlapp.login.activity.LoginActivity;
import com.ixlaren.txzlapp.login.activity.TaiXinLoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The home screen and logging out, the reports. */
public class HomeTest extends AppTestBase {

    /**
     * Collects the visible texts of every grid cell in adapter order, so the list's order is the
     * order of the tiles on screen.
     */
    private static List<String> tiles(TaiXinLoginActivity home) {
        GridView grid = home.findViewById(R.id.contact_top_grid);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Each cell view is built fresh from the adapter with no recycled view, so its texts
            // are the ones the adapter binds for that position.
            names.addAll(TestSupport.texts(grid.getAdapter().getView(i, null, grid)));
        }
        // removeAll drops every empty string, not just the first, so cells or labels without text
        // do not shift the tile positions.
        names.removeAll(Arrays.asList(""));
        return names;
    }

    @Test
    public void homeShowsUserAndTilesOpensAreasSendsConfigAndDeviceInfo() {
        TaiXinLoginActivity home = logIn("A1234", "123456");
        assertTrue(TestSupport.texts(home).contains("张伟"));
        // Account A1234 sees all six tiles; the two-argument list equality checks both the names
        // and their order.
        assertEquals(Arrays.asList("客户管理", "客户拜访", "审查访厂", "设备交机", "客户回访", "报表管理"), tiles(home));
        // Only the first five tiles are mapped to screens here; the sixth, 报表管理, opens a web page
        // and is tested in its own test.
        Class<?>[] areas = {CustomerManagementActivity.class, ClientVisitListActivity.class,
                VisitFactoryListActivity.class, EquipmentListActivity.class, CustomersListActivity.class};
        for (int i = 0; i < areas.length; i++) {
            // The tiles are read again on each pass rather than cached, so a redrawn grid cannot
            // leave the loop using stale labels.
            tapHomeTile(home, tiles(home).get(i));
            // getNextStartedActivity removes the intent it returns, so each pass sees only the
            // screen opened by the tile it just tapped.
            assertEquals(areas[i].getName(),
                    shadowOf(TestSupport.app()).getNextStartedActivity().getComponent().getClassName());
        }
        // The picture compression setting arrives after login without blocking, so the test polls
        // until it reads 60 instead of asserting at once.
        TestSupport.waitFor(() -> MainApp.getInstance().getPictureCompress() == 60);
        // The device information upload is matched by its SAVEINFO log line and the JSON fragment
        // naming the account that logged in.
        TestSupport.waitFor(() -> server.log().stream().anyMatch(line ->
                line.startsWith("SAVEINFO") && line.contains("\"loginAccount\":\"A1234\"")));

        TaiXinLoginActivity other = logIn("C9012", "888888");
        // Account C9012 gets only three tiles, in the same relative order as for A1234.
        assertEquals(Arrays.asList("客户管理", "客户拜访", "设备交机"), tiles(other));
    }

    @Test
    public void logOutAsksAndReturnsToRegionChoice() {
        TaiXinLoginActivity home = logIn("A1234", "123456");
        home.findViewById(R.id.right_btn).performClick();
        // Keeps the confirmation dialog so that the test can check afterwards that 取消 closed it.
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(TestSupport.dialogTexts().contains("确定要退出登录？"));
        TestSupport.clickInDialog("取消");
        assertFalse(ask.isShowing());
        // Cancelling starts no activity at all, so the next started intent is null.
        assertEquals(null, shadowOf(TestSupport.app()).getNextStartedActivity());

        home.findViewById(R.id.right_btn).performClick();
        TestSupport.clickInDialog("确定");
        Intent back = shadowOf(TestSupport.app()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        // The flag is tested with a bit mask because the intent may carry other flags as well.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void reportTileShowsTheUsersPageAndServerErrorIsToasted() throws Exception {
        TaiXinLoginActivity home = logIn("A1234", "123456");
        tapHomeTile(home, "报表管理");
        // Peeking leaves the intent in the queue, so startNext can still start the WebViewActivity
        // from it.
        TestSupport.waitFor(() -> shadowOf(TestSupport.app()).peekNextStartedActivity() != null);
        WebViewActivity report = startNext();
        assertTrue(TestSupport.texts(report).contains("报表管理"));
        String url = shadowOf(TestSupport.find(report.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl();
        // The report URL is the server base address plus /report/ and the user id, as getReportUrl
        // in Actions builds it.
        assertEquals("http://" + address() + "/report/u1001", url);
        // Fetches the page over real HTTP; reportPage puts the user's full name in the heading, so
        // 张伟 must appear in it.
        try (InputStream page = new URL(url).openStream()) {
            assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("张伟"));
        }

        // A user without reports asks all the same: the server refuses.
        TaiXinLoginActivity other = logIn("C9012", "888888");
        // getReportList is called directly because C9012 has no report tile to tap; getReportUrl
        // then fails with 无报表权限, which the app shows as a toast.
        other.getReportList();
        TestSupport.waitFor(() -> "无报表权限".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void closedScreensStopTheirLocationWork() throws Exception {
        TestSupport.grantAll();
        TestSupport.noticeAccepted();
        LocationManager locations = TestSupport.enableLocation();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Setting up MainActivity registers exactly one location listener, and destroying the
        // activity must remove it.
        assertEquals(1, shadowOf(locations).getLocationUpdateListeners().size());
        main.pause().stop().destroy();
        assertTrue(shadowOf(locations).getLocationUpdateListeners().isEmpty());

        // The home screen retries location every 5 s while there is none, and no more once closed.
        LoginActivity login = openLogin();
        ((EditText) login.findViewById(R.id.username)).setText("A1234");
        ((EditText) login.findViewById(R.id.password)).setText("123456");
        login.findViewById(R.id.login_btn).performClick();
        TestSupport.waitFor(() -> shadowOf(TestSupport.app()).peekNextStartedActivity() != null);
        ActivityController<TaiXinLoginActivity> home = startNextController();
        // Turning off both location and the network provider leaves the home screen without a
        // location, which starts its retries.
        shadowOf(locations).setLocationEnabled(false);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        // Clearing the toasts first makes sure the next assertion sees only toasts shown after
        // location was turned off.
        ShadowToast.reset();
        // Six seconds is more than one 5 s retry, so at least one retry has run and shown its
        // toast.
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        assertEquals("请打开手机定位服务！", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        home.pause().stop().destroy();
        // Eleven seconds spans two retry periods, so a timer still running after destroy would
        // have shown a toast and failed the null check.
        ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS);
        assertEquals(null, ShadowToast.getTextOfLatestToast());
    }
}
