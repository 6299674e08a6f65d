package com.ixlaren.txzlapp.function.visitfactory;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.ixlaren.txzlapp.AppTestBase;
import com.ixlaren.txzlapp.MainApp;
import com.ixlaren.txzlapp.R;
import com.ixlaren.txzlapp.TestSupport;
import com.ixlaren.txzlapp.common.Constants;
import com.ixlaren.txzlapp.function.visitfactory.activity.VisitFactoryListActivity;
import com.ixlaren.txzlapp.login.activity.TaiXinLoginActivity;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Steps of the factory-review tests (area helper): the server pages by 2 rows so paging shows; the
 * device has its storage card in, and its geocoder answers every Geocoder the app makes.
 */
@Config(shadows = FactoryTestBase.DeviceGeocoder.class)
public abstract class FactoryTestBase extends AppTestBase {
    /**
     * The device's geocoder. Robolectric 4.18's own keeps setFromLocation per Geocoder object, and
     * the app makes a new one for each fix, so AppTestBase.fixLocation's address never reaches it.
     */
    @Implements(Geocoder.class)
    public static class DeviceGeocoder {
        static List<Address> places = new ArrayList<>();

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            return new ArrayList<>(places.subList(0, Math.min(maxResults, places.size())));
        }

        @Resetter
        public static void forget() {
            places = new ArrayList<>();
        }
    }

    /** As AppTestBase.fixLocation: a network fix at Tianjin that the device's geocoder names. */
    static void fixPlace() {
        Address place = new Address(Locale.SIMPLIFIED_CHINESE);
        place.setAdminArea("天津市");
        place.setLocality("天津市");
        place.setSubLocality("河西区");
        place.setFeatureName("友谊路");
        DeviceGeocoder.places = Collections.singletonList(place);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(39.1);
        fix.setLongitude(117.2);
        fix.setTime(System.currentTimeMillis());
        shadowOf(TestSupport.enableLocation()).simulateLocation(fix);
        TestSupport.waitFor(() -> !MainApp.getInstance().getLocationInfo().isEmpty());
    }

    /** Runs around the base class's server start, so this class's server pages by 2. */
    @ClassRule
    public static final ExternalResource PAGE_SIZE = new ExternalResource() {
        @Override
        protected void before() {
            System.setProperty("stubserver.pageSize", "2");
        }

        @Override
        protected void after() {
            System.clearProperty("stubserver.pageSize");
        }
    };

    /** The device has its storage card in, and location on (no fix yet). */
    @Before
    public void cardIn() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        TestSupport.enableLocation();
        // As a new process computes it: Robolectric gives each test its own storage folder.
        Constants.SAVE_IMAGE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separatorChar + "TXZL/" + ".image/";
        // and FileProvider's roots, which it keeps for the process, are looked up again there.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    /** Logs in as A1234 and taps the home tile 审查访厂; the list screen once both its page-1 requests are answered. */
    static ActivityController<VisitFactoryListActivity> openArea() {
        TaiXinLoginActivity home = logIn("A1234", "123456");
        int base = calls("getReTaskList");
        GridView grid = home.findViewById(R.id.contact_top_grid);
        grid.performItemClick(grid.getAdapter().getView(2, null, grid), 2, 2);
        Intent intent = shadowOf(TestSupport.app()).getNextStartedActivity();
        ActivityController<VisitFactoryListActivity> list =
                Robolectric.buildActivity(VisitFactoryListActivity.class, intent).setup();
        await("getReTaskList", base + 2);
        return list;
    }

    /** How many calls of the action the server has answered so far. */
    static int calls(String action) {
        return (int) server.log().stream().filter(l -> l.contains(action + " ->")).count();
    }

    /** Waits until the server has answered n calls of the action in all and the replies have been handled. */
    static void await(String action, int n) {
        TestSupport.waitFor(() -> calls(action) >= n);
        settle();
    }

    /** Does step, which makes one call of the action, and waits for its reply to be handled. */
    static void act(String action, Runnable step) {
        int n = calls(action);
        step.run();
        await(action, n + 1);
    }

    /** Lets replies already on their way be handled (a list screen asks for page 1 twice on opening). */
    static void settle() {
        for (int i = 0; i < 10; i++) {
            TestSupport.idle();
            pause(30);
        }
        TestSupport.idle();
    }

    /** The first line (title) of each list row. */
    static List<String> rows(Activity screen) {
        ListView list = screen.findViewById(R.id.relief_charge_list);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            out.add(((TextView) row.findViewById(R.id.title)).getText().toString());
        }
        return out;
    }

    /** Waits until the list shows these rows (fails showing the rows it has). */
    static void assertRows(Activity screen, String... expected) {
        try {
            TestSupport.waitFor(() -> rows(screen).equals(Arrays.asList(expected)));
        } catch (AssertionError e) {
            assertEquals(Arrays.asList(expected), rows(screen));
        }
    }

    static void tapRow(Activity screen, int position) {
        ListView list = screen.findViewById(R.id.relief_charge_list);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        TestSupport.idle();
    }

    /** The grid of the category titled name on a review or history detail screen. */
    static GridView grid(Activity screen, String name) {
        ViewGroup whole = screen.findViewById(R.id.ll_whole);
        for (int i = 0; i < whole.getChildCount(); i++) {
            View section = whole.getChildAt(i);
            TextView title = section.findViewById(R.id.tv_ll_prent_debts);
            if (title != null && name.equals(title.getText().toString())) {
                return section.findViewById(R.id.field_attachment_grid);
            }
        }
        throw new AssertionError("no category " + name);
    }

    /** Waits until a detail screen shows the A02 categories the server keeps. */
    static void assertCategories(Activity screen) {
        TestSupport.waitFor(() -> categories(screen).size() == 3);
        assertEquals(Arrays.asList("访厂照片", "(1)所有权标签", "生产现场"), categories(screen));
    }

    static List<String> categories(Activity screen) {
        ViewGroup whole = screen.findViewById(R.id.ll_whole);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < whole.getChildCount(); i++) {
            TextView title = whole.getChildAt(i).findViewById(R.id.tv_ll_prent_debts);
            if (title != null) {
                out.add(title.getText().toString());
            }
        }
        return out;
    }

    /** The file names shown on the tiles of a category ("" for the add tile). */
    static List<String> tiles(Activity screen, String category) {
        GridView grid = grid(screen, category);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            out.add(((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.fileNameView)).getText().toString());
        }
        return out;
    }

    static void tapTile(Activity screen, String category, int position) {
        GridView grid = grid(screen, category);
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        TestSupport.idle();
    }

    /** Picks the option showing text in the latest option dialog. */
    static void pick(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView options = find(dialog.getWindow().getDecorView(), ListView.class);
        for (int i = 0; i < options.getAdapter().getCount(); i++) {
            View item = options.getAdapter().getView(i, null, options);
            if (TestSupport.texts(item).contains(text)) {
                options.performItemClick(item, i, i);
                TestSupport.idle();
                return;
            }
        }
        throw new AssertionError("no option " + text);
    }

    static <V extends View> V find(View view, Class<V> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                V found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static void assertShows(Activity screen, int id, String text) {
        assertEquals(text, ((TextView) screen.findViewById(id)).getText().toString());
    }

    static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
