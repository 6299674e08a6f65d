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
import android.widget.EditText;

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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests: the stub server on 127.0.0.1 for each test class, and, before each test, the
 * app's static state (singletons, click throttles, background time) forgotten, as in a new process (Robolectric keeps static state between tests).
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
     * The next activity the app started, created and shown as the system would: its intent
     * crosses a Parcel, so the extras arrive as copies.
     */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T startNext() {
        Intent sent = shadowOf(TestSupport.app()).getNextStartedActivity();
        Parcel parcel = Parcel.obtain();
        sent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent received = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        received.setExtrasClassLoader(AppTestBase.class.getClassLoader());
        try {
            Class<T> type = (Class<T>) Class.forName(received.getComponent().getClassName());
            return Robolectric.buildActivity(type, received).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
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

    /** The phone's geocoder: it names every fix with the places set here, whichever Geocoder asks. */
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
        forget(DoubleClickUtil.class, "lastClickTime");
        forget(ClickLimitUtil.class, "lastClickTime");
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
