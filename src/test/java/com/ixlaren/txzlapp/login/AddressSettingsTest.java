/*
 * Checks how the app chooses its server address: the two region defaults in Constants, the
 * addresses saved on the settings screen, and the address edited on the login screen. setUp grants
 * permissions, accepts the notice, resets both region defaults and clears the current address
 * before each test, because these Constants fields are static and outlive a single test. The tests
 * then read Constants.IP after button taps, and the stored ip preference after saves.
 */
package com.ixlaren.txzlapp.login;

import static com.ixlaren.txzlapp.TestSupport.clickText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.ImageView;

import com.ixlaren.txzlapp.MainActivity;
import com.ixlaren.txzlapp.R;
import com.ixlaren.txzlapp.AppTestBase;
import com.ixlaren.txzlapp.TestSupport;
import com.ixlaren.txzlapp.common.Constants;
import com.ixlaren.txzlapp.login.activity.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Region addresses, the region choice, the login screen's address. */
public class AddressSettingsTest extends AppTestBase {
    /**
     * Region defaults written into Constants before each test and again before the simulated
     * restart.
     */
    private static final String CHINA = "china-app.example:8686/app";
    private static final String TIANJIN = "tianjin-app.example:8686/app";
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        TestSupport.grantAll();
        TestSupport.noticeAccepted();
        prefs = TestSupport.app().getSharedPreferences(Constants.SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
        Constants.IP_ZG = CHINA;
        Constants.IP_TJ = TIANJIN;
        // Clears the current address so each test sees only what its own taps set.
        Constants.IP = "";
    }

    @Test
    public void savedRegionAddressesAreUsedAfterRestart() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.settingBtn).performClick();
        TeSettingActivity settings = startNext();
        ((EditText) settings.findViewById(R.id.tosetip)).setText(" 127.0.0.1:1/app ");
        ((EditText) settings.findViewById(R.id.member_edit)).setText("127.0.0.2:2/app");
        // The first address is saved without its surrounding spaces, as the asserts after the
        // restart show.
        settings.findViewById(R.id.right_btn).performClick();
        assertTrue(settings.isFinishing());

        // A new process: the static defaults come back, then the app starts.
        Constants.IP_ZG = CHINA;
        Constants.IP_TJ = TIANJIN;
        // Running the application's onCreate again must load the saved addresses over the defaults
        // just put back.
        TestSupport.app().onCreate();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.china).performClick();
        assertEquals("127.0.0.1:1/app", Constants.IP);
        main.findViewById(R.id.tianjin).performClick();
        assertEquals("127.0.0.2:2/app", Constants.IP);
    }

    @Test
    public void regionButtonSetsAddressAndLoginShowsItsLogo() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.china).performClick();
        assertEquals(CHINA, Constants.IP);
        LoginActivity login = startNext();
        ImageView logo = login.findViewById(R.id.logo);
        // The login logo is the drawable of the region chosen.
        assertEquals(R.drawable.chinalogo, shadowOf(logo.getBackground()).getCreatedFromResId());

        main.findViewById(R.id.tianjin).performClick();
        assertEquals(TIANJIN, Constants.IP);
        login = startNext();
        logo = login.findViewById(R.id.logo);
        assertEquals(R.drawable.tianjinlogo, shadowOf(logo.getBackground()).getCreatedFromResId());
    }

    @Test
    public void loginScreenAddressIsStoredAndEmptyIsRefused() {
        Constants.IP = CHINA;
        // The address dialog starts filled with the current address.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.set).performClick();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        EditText address = TestSupport.find(dialog.getWindow().getDecorView(), EditText.class);
        assertEquals(CHINA, address.getText().toString());

        address.setText("");
        clickText(dialog.getWindow().getDecorView(), "保存");
        assertEquals("IP地址不能为空！", ShadowToast.getTextOfLatestToast());
        // The empty address is refused and nothing is stored under the ip key.
        assertEquals(null, prefs.getString("ip", null));

        address.setText("127.0.0.1:3/app");
        clickText(dialog.getWindow().getDecorView(), "保存");
        assertEquals("127.0.0.1:3/app", prefs.getString("ip", null));
        // A valid address is both stored and made current.
        assertEquals("127.0.0.1:3/app", Constants.IP);
    }
}
