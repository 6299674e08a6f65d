package com.ixlaren.txzlapp;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Parcel;
import android.provider.MediaStore;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.ixlaren.txzlapp.common.Constants;
import com.ixlaren.txzlapp.common.DatabaseHelper;
import com.ixlaren.txzlapp.common.http.ServerAdaptor;
import com.ixlaren.txzlapp.function.customers.bean.ClickLimitUtil;
import com.ixlaren.txzlapp.login.TeSettingActivity;
import com.ixlaren.txzlapp.login.activity.LoginActivity;
import com.ixlaren.txzlapp.login.activity.TaiXinLoginActivity;
import com.ixlaren.txzlapp.ui.util.DoubleClickUtil;
import com.ixlaren.txzlapp.ui.util.LocationManagerUtil;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests: the stub server on 127.0.0.1 for each test class, and, before each test, the
 * app's static state (singletons, click throttles, background time) forgotten, as in a new process (Robolectric keeps static state between tests).
 * Also the steps the tests share: log in, open an area from its home tile, list rows, the search
 * box, attachment grids and photos, server calls and their replies.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTestBase.PlaceGeocoder.class)
public abstract class AppTestBase {
    protected static StubServer server;

    @BeforeClass
    public static void startServer() {
        server = StubServer.start(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** The server's address as the app's settings take it. */
    protected static String address() {
        return "127.0.0.1:" + server.port() + "/app";
    }

    /**
     * Stops this class's server and starts another whose lists come in pages of rows, so that
     * load more shows (call it from a subclass's @BeforeClass, or its @Before for a fresh server each test).
     */
    protected static void restartServerPagedBy(int rows) {
        server.stop();
        System.setProperty("stubserver.pageSize", String.valueOf(rows));
        try {
            server = StubServer.start(0);
        } finally {
            System.clearProperty("stubserver.pageSize");
        }
    }

    /** How many calls of the action the server has answered so far. */
    protected static int serverCalls(String action) {
        return (int) server.log().stream().filter(line -> line.contains(action + " ->")).count();
    }

    /** Waits until no server call of the app is under way, then runs what the replies posted. */
    protected static void awaitServerReplies() {
        TestSupport.waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> Arrays.stream(
                t.getStackTrace()).anyMatch(f -> f.getClassName().startsWith(ServerAdaptor.class.getName()))));
        TestSupport.idle();
    }

    /** Waits until the server has answered n calls of the action in all and the app has handled the replies. */
    protected static void awaitServerCalls(String action, int n) {
        TestSupport.waitFor(() -> serverCalls(action) >= n);
        awaitServerReplies();
    }

    /** 加载更多 under root while the server cannot be reached: the footer offers it again, with no spinner. */
    protected static void failLoadMore(View root) {
        String ip = Constants.IP;
        Constants.IP = "127.0.0.1:1/app";
        try {
            root.findViewById(R.id.loadMoreTv).performClick();
            awaitServerReplies();
        } finally {
            Constants.IP = ip;
        }
        assertEquals(View.VISIBLE, root.findViewById(R.id.loadMoreTv).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.xlistview_footer_progressbar).getVisibility());
    }

    protected static void failLoadMore(Activity screen) {
        failLoadMore(screen.getWindow().getDecorView());
    }

    /** Does step, which makes one call of the action, and waits until its reply is handled. */
    protected static void afterServerCall(String action, Runnable step) {
        int n = serverCalls(action);
        step.run();
        awaitServerCalls(action, n + 1);
    }

    /**
     * The activity the intent names, created and shown as the system would: the intent crosses
     * a Parcel, so the extras arrive as copies.
     */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> ActivityController<T> launchController(Intent sent) {
        Parcel parcel = Parcel.obtain();
        sent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent received = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        received.setExtrasClassLoader(AppTestBase.class.getClassLoader());
        try {
            Class<T> type = (Class<T>) Class.forName(received.getComponent().getClassName());
            return Robolectric.buildActivity(type, received).setup();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The activity the intent names, created and shown as the system would (see launchController). */
    protected static <T extends Activity> T launch(Intent sent) {
        return AppTestBase.<T>launchController(sent).get();
    }

    /** The next activity the app started, created and shown as the system would (see launch). */
    protected static <T extends Activity> T startNext() {
        return launch(shadowOf(TestSupport.app()).getNextStartedActivity());
    }

    /** As startNext, with the controller that drives the activity's lifecycle. */
    protected static <T extends Activity> ActivityController<T> startNextController() {
        return launchController(shadowOf(TestSupport.app()).getNextStartedActivity());
    }

    /** Both region addresses set to the stub server on the settings screen, then the china region chosen. */
    protected static LoginActivity openLogin() {
        TestSupport.grantAll();
        TestSupport.noticeAccepted();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.settingBtn).performClick();
        TeSettingActivity settings = startNext();
        ((EditText) settings.findViewById(R.id.tosetip)).setText(address());
        ((EditText) settings.findViewById(R.id.member_edit)).setText(address());
        settings.findViewById(R.id.right_btn).performClick();
        main.findViewById(R.id.china).performClick();
        return startNext();
    }

    /** Logs in through the login screen and returns the home screen. */
    protected static TaiXinLoginActivity logIn(String loginName, String secret) {
        LoginActivity login = openLogin();
        ((EditText) login.findViewById(R.id.username)).setText(loginName);
        ((EditText) login.findViewById(R.id.password)).setText(secret);
        login.findViewById(R.id.login_btn).performClick();
        TestSupport.waitFor(() -> shadowOf(TestSupport.app()).peekNextStartedActivity() != null);
        return startNext();
    }

    /** Taps the home screen's tile showing name. */
    protected static void tapHomeTile(TaiXinLoginActivity home, String name) {
        GridView grid = home.findViewById(R.id.contact_top_grid);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View tile = grid.getAdapter().getView(i, null, grid);
            if (TestSupport.texts(tile).contains(name)) {
                grid.performItemClick(tile, i, i);
                TestSupport.idle();
                return;
            }
        }
        throw new AssertionError("no tile " + name);
    }

    /** Logs in, taps the home tile showing tileName and returns the area's first screen. */
    protected static <T extends Activity> T openArea(String loginName, String secret, String tileName) {
        tapHomeTile(logIn(loginName, secret), tileName);
        return startNext();
    }

    /** As openArea, for an area whose first screen is a list: returns it once its first rows show. */
    protected static <T extends Activity> T openAreaList(String loginName, String secret, String tileName) {
        T list = openArea(loginName, secret, tileName);
        TestSupport.waitFor(() -> rowTexts(list).size() > 0);
        return list;
    }

    /** The list (R.id.relief_charge_list) of a list screen or tab under root. */
    private static ListView rowList(View root) {
        return root.findViewById(R.id.relief_charge_list);
    }

    /** The texts of each row of the list under root. */
    protected static List<List<String>> rowTexts(View root) {
        ListView list = rowList(root);
        List<List<String>> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            out.add(TestSupport.texts(list.getAdapter().getView(i, null, list)));
        }
        return out;
    }

    protected static List<List<String>> rowTexts(Activity screen) {
        return rowTexts(screen.getWindow().getDecorView());
    }

    /** The first text (the title) of each row of the list screen. */
    protected static List<String> rowTitles(Activity screen) {
        List<String> out = new ArrayList<>();
        for (List<String> row : rowTexts(screen)) {
            out.add(row.get(0));
        }
        return out;
    }

    /** Taps the row at position of the list under root; returns the screen it opens. */
    protected static <T extends Activity> T openRow(View root, int position) {
        ListView list = rowList(root);
        shadowOf(TestSupport.app()).clearNextStartedActivities();
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        TestSupport.idle();
        return startNext();
    }

    protected static <T extends Activity> T openRow(Activity screen, int position) {
        return openRow(screen.getWindow().getDecorView(), position);
    }

    /** Types text into the search box (R.id.notice_search) under root. */
    protected static void search(View root, String text) {
        ((EditText) root.findViewById(R.id.notice_search)).setText(text);
    }

    protected static void search(Activity screen, String text) {
        search(screen.getWindow().getDecorView(), text);
    }

    /** Types text into the screen's search box and waits until the list shows rowsExpected rows. */
    protected static void search(Activity screen, String text, int rowsExpected) {
        search(screen, text);
        TestSupport.waitFor(() -> rowTexts(screen).size() == rowsExpected);
    }

    /** Taps the tile at position of an attachment grid. */
    protected static void tapTile(GridView grid, int position) {
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        TestSupport.idle();
    }

    /** The file names shown on the tiles of an attachment grid ("" for the add tile). */
    protected static List<String> tileNames(GridView grid) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            names.add(((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.fileNameView)).getText().toString());
        }
        return names;
    }

    /**
     * 拍照 on the add tile (the last) of an attachment grid of screen, the camera answers, and
     * the photo's tile shows once the app has compressed and marked it.
     */
    protected static void takePhoto(Activity screen, GridView grid) throws Exception {
        int before = grid.getAdapter().getCount();
        tapTile(grid, before - 1);
        TestSupport.pickOption("拍照");
        answerCamera(screen);
        TestSupport.waitFor(() -> grid.getAdapter().getCount() == before + 1, Duration.ofSeconds(30));
    }

    /** The user waits out the click throttles (2 s between taps of a submit, 1 s in its confirm dialog). */
    protected static void waitOutClickThrottle() throws Exception {
        forget(DoubleClickUtil.class, "lastClickTime");
        forget(ClickLimitUtil.class, "lastClickTime");
    }

    /** Taps the view after the user has waited out the click throttles, then runs what was posted. */
    protected static void tapAfterClickThrottle(View view) throws Exception {
        waitOutClickThrottle();
        view.performClick();
        TestSupport.idle();
    }

    /**
     * The phone's geocoder: it names every fix with the places set here, whichever Geocoder asks
     * (Robolectric's own keeps its addresses per Geocoder object, and the app makes one for each fix).
     */
    @Implements(Geocoder.class)
    public static class PlaceGeocoder {
        static volatile List<Address> places = Collections.emptyList();

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            return places;
        }
    }

    /** The device reports a network fix at Tianjin and the geocoder names the place. */
    protected static void fixLocation() {
        Address place = new Address(Locale.SIMPLIFIED_CHINESE);
        place.setAdminArea("天津市");
        place.setLocality("天津市");
        place.setSubLocality("河西区");
        place.setFeatureName("友谊路");
        PlaceGeocoder.places = Collections.singletonList(place);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(39.1);
        fix.setLongitude(117.2);
        fix.setTime(System.currentTimeMillis());
        shadowOf(TestSupport.enableLocation()).simulateLocation(fix);
        TestSupport.waitFor(() -> !MainApp.getInstance().getLocationInfo().isEmpty());
    }

    /**
     * Plays the camera app that the activity asked for a picture: writes a photo to the content
     * URI the app handed over (EXTRA_OUTPUT) and answers RESULT_OK.
     */
    protected static void answerCamera(Activity activity) throws Exception {
        ShadowActivity.IntentForResult request = null;
        for (ShadowActivity.IntentForResult started; (started = shadowOf(activity).getNextStartedActivityForResult()) != null; ) {
            if (MediaStore.ACTION_IMAGE_CAPTURE.equals(started.intent.getAction())) {
                request = started;
            }
        }
        Uri out = request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Bitmap picture = Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.rgb(70, 130, 180));
        try (OutputStream file = TestSupport.app().getContentResolver().openOutputStream(out)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 95, file);
        }
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);
    }

    @Before
    public void newProcess() throws Exception {
        forget(LocationManagerUtil.class, "mInstance");
        forget(ServerAdaptor.class, "instance");
        forget(DatabaseHelper.class, "instance");
        waitOutClickThrottle();
        PlaceGeocoder.places = Collections.emptyList();
        Constants.starttime = "";
        Constants.endtime = "";
        // Each test has its own external storage: the photo folder and the FileProvider's roots
        // (both kept in statics) lie under it. It is mounted and location is on, with no fix yet.
        Constants.SAVE_IMAGE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()
                + File.separatorChar + "TXZL/" + ".image/";
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        TestSupport.enableLocation();
    }

    private static void forget(Class<?> type, String field) throws Exception {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, f.getType() == long.class ? (Object) 0L : null);
    }
}
