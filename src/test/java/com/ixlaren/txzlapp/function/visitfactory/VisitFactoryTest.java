/*
 * Checks the factory-review task list and history screens against the server's seeded data without
 * changing it. The task-list test works through 2-row pages, a retried load-more, the page-1
 * reload on resume, search, and a task's detail fields. The history test searches, clears the
 * search, and opens a detail with its categories and photo names. It then checks that a tapped
 * photo is downloaded byte for byte into the local image folder and opened, and that a detail
 * opened offline reports no internet.
 */
package com.ixlaren.txzlapp.function.visitfactory;

import static java.util.Arrays.asList;
import static java.util.Collections.emptyList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.ixlaren.txzlapp.R;
import com.ixlaren.txzlapp.TestSupport;
import com.ixlaren.txzlapp.common.Constants;
import com.ixlaren.txzlapp.function.visitfactory.activity.VisitFactoryDetActivity;
import com.ixlaren.txzlapp.function.visitfactory.activity.VisitFactoryHistoryActivity;
import com.ixlaren.txzlapp.function.visitfactory.activity.VisitFactoryListActivity;
import com.ixlaren.txzlapp.function.visitfactory.activity.VisitFactoryListDetActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;

/** Finding a factory-review task, and the factory-review history (these only read the server's data). */
public class VisitFactoryTest extends FactoryTestBase {

    @Test
    public void taskListPagesSearchesAndOpensTheTask() {
        ActivityController<VisitFactoryListActivity> screen = openArea();
        VisitFactoryListActivity list = screen.get();
        // Page 1 holds 2 rows, the page size set by restartServerPagedBy(2).
        assertRows(list, "宁波恒达机械有限公司", "杭州鑫源纺织有限公司");
        failLoadMore(list);
        afterServerCall("getReTaskList", () -> list.findViewById(R.id.loadMoreTv).performClick());
        // The retried load-more appends the third task after the first two.
        assertRows(list, "宁波恒达机械有限公司", "杭州鑫源纺织有限公司", "温州瑞丰五金制品厂");
        // Back on the screen, page 1 shows again, once.
        afterServerCall("getReTaskList", () -> screen.pause().resume());
        // Resuming drops page 2 and shows page 1 only.
        assertRows(list, "宁波恒达机械有限公司", "杭州鑫源纺织有限公司");

        afterServerCall("getReTaskList", () -> search(list, "没有这家厂"));
        // With no names given, the list must end up empty.
        assertRows(list);
        afterServerCall("getReTaskList", () -> search(list, "杭州"));
        // 杭州 leaves one task, which row 0 then opens.
        assertRows(list, "杭州鑫源纺织有限公司");

        VisitFactoryListDetActivity task = openRow(list, 0);
        assertShows(task, R.id.prjtCode, "XM-2024-002");
        assertShows(task, R.id.custName, "杭州鑫源纺织有限公司");
        assertShows(task, R.id.prjtDate, "2024-03-22");
        assertShows(task, R.id.idcard, "330100198502020022");
        assertShows(task, R.id.accountLicense, "J3310002");
        assertShows(task, R.id.licenseKey, "L002");
        assertShows(task, R.id.address, "杭州市萧山区纺织路8号");
    }

    @Test
    public void historyListsReviewsAndItsDetailDownloadsAndOpensAFile() throws Exception {
        VisitFactoryListActivity list = openArea().get();
        VisitFactoryHistoryActivity history = openHistory(list);
        assertRows(history, "宁波恒达机械有限公司", "杭州鑫源纺织有限公司");
        afterServerCall("getReTaskHistoryList", () -> search(history, "没有这家厂"));
        assertRows(history);
        // An empty search brings back the unfiltered page 1.
        afterServerCall("getReTaskHistoryList", () -> search(history, ""));
        assertRows(history, "宁波恒达机械有限公司", "杭州鑫源纺织有限公司");

        VisitFactoryDetActivity det = openRow(history, 0);
        assertCategories(det);
        assertEquals("审查访厂历史", det.titleTv.getText().toString());
        assertShows(det, R.id.prjtCode, "XM-2023-018");
        assertShows(det, R.id.custName, "宁波恒达机械有限公司");
        assertShows(det, R.id.prjtDate, "2023-11-20");
        assertShows(det, R.id.address, "宁波市鄞州区创业路1号");
        assertEquals(asList("B01_F21_00120231120100000.png"), tileNames(grid(det, "访厂照片")));
        assertEquals(asList("B01_F22_00120231120100100.png"), tileNames(grid(det, "(1)所有权标签")));
        // A category with no files shows no tiles.
        assertEquals(emptyList(), tileNames(grid(det, "生产现场")));

        tapTile(grid(det, "访厂照片"), 0);
        // The file is downloaded before the viewer starts, so the test waits until an activity
        // start is recorded.
        TestSupport.waitFor(() -> shadowOf(TestSupport.app()).peekNextStartedActivity() != null);
        Intent open = shadowOf(TestSupport.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("image/*", open.getType());
        assertTrue(open.getData().toString().endsWith("/B01_F21_00120231120100000.png"));
        byte[] kept;
        // Reads the server's copy over HTTP and compares it with the file saved under
        // SAVE_IMAGE_PATH.
        try (InputStream in = new URL("http://" + address() + "/files/202311/seed_a02/B01_F21_00120231120100000.png").openStream()) {
            kept = in.readAllBytes();
        }
        assertArrayEquals(kept, Files.readAllBytes(Paths.get(Constants.SAVE_IMAGE_PATH, "B01_F21_00120231120100000.png")));

        // Offline, the detail screen says so and is not left behind its loading dialog.
        shadowOf((ConnectivityManager) TestSupport.app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        openRow(history, 1);
        assertEquals(TestSupport.app().getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
        // The loading dialog is closed after the no-internet toast.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
