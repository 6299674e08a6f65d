/*
 * Robolectric tests drive the equipment handover screens against a stub HTTP server: task list
 * search and paging, per-device handover photos with save and submit checks, guarantee-paper
 * categories, history records with resubmit, and offline and failing-zip paths. Each test reaches
 * its screen by logging in and tapping through, with startNext building whichever activity the
 * last click asked for. Camera results come from shoot, and tile state is read from view tags and
 * grid adapter counts. The static server and the serverChanged flag are shared across tests; a
 * test that swaps the server sets the flag so the @After hook can put a default server back.
 */
package com.ixlaren.txzlapp.function.equipment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixlaren.txzlapp.AppTestBase;
import com.ixlaren.txzlapp.R;
import com.ixlaren.txzlapp.TestSupport;
import com.ixlaren.txzlapp.common.Constants;
import com.ixlaren.txzlapp.common.view.loading.LoadingDialog;
import com.ixlaren.txzlapp.function.clientvisit.activity.ImgPreviewActivity;
import com.ixlaren.txzlapp.function.clientvisit.service.PhotoListSQLiteDAOImpl;
import com.ixlaren.txzlapp.function.equipment.activity.AcPhotoListActivity;
import com.ixlaren.txzlapp.function.equipment.activity.EquipmentDataDetActivity;
import com.ixlaren.txzlapp.function.equipment.activity.EquipmentDetActivity;
import com.ixlaren.txzlapp.function.equipment.activity.EquipmentHistoryActivity;
import com.ixlaren.txzlapp.function.equipment.activity.EquipmentHistoryDetailActivity;
import com.ixlaren.txzlapp.function.equipment.activity.EquipmentListActivity;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Handover tasks, handover photos per device, guarantee papers, history and resubmit. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EquipmentTest extends AppTestBase {

    /** Logs in as A1234 and opens the 设备交机 tile; waits for the task list. */
    private static EquipmentListActivity openList() {
        return openAreaList("A1234", "123456", "设备交机");
    }

    /**
     * Looks a row up by its title and delegates to the index-based openRow; if two rows share a
     * title, indexOf picks the first.
     */
    private static <T extends Activity> T openRow(Activity screen, String customer) {
        // The list fills asynchronously from the server, so the row may not exist yet when the
        // screen first shows.
        TestSupport.waitFor(() -> rowTitles(screen).contains(customer));
        return openRow(screen, rowTitles(screen).indexOf(customer));
    }

    /** From the task list: the row's detail screen, then one of its two entries. */
    private static <T extends Activity> T openEntry(EquipmentListActivity list, String customer, int entry) {
        EquipmentDetActivity det = openRow(list, customer);
        det.findViewById(entry).performClick();
        // The activity type is inferred from the caller's variable, e.g. AcPhotoListActivity for
        // R.id.startcollect and EquipmentDataDetActivity for R.id.startcollect1.
        return startNext();
    }

    /** tap opens the camera, which answers; then the app's compression and watermark finish. */
    private static void shoot(Activity screen, Runnable tap, BooleanSupplier done) throws Exception {
        // Clears launches queued by earlier clicks, so answerCamera sees the camera intent this
        // tap started.
        shadowOf(TestSupport.app()).clearNextStartedActivities();
        tap.run();
        answerCamera(screen);
        // The longer timeout leaves room for background compression and watermarking; done is
        // polled until it turns true.
        TestSupport.waitFor(done, Duration.ofSeconds(30));
    }

    @Test
    public void taskListSearchAndDetailWithTwoEntries() {
        EquipmentListActivity list = openList();
        assertEquals(Arrays.asList("宁波恒达机械有限公司", "杭州鑫源纺织有限公司", "温州瑞丰五金制品厂", "绍兴华宇印染有限公司"),
                rowTitles(list));
        search(list, "杭州");
        // The search request is asynchronous, so the row titles are polled instead of read at
        // once.
        TestSupport.waitFor(() -> rowTitles(list).equals(Arrays.asList("杭州鑫源纺织有限公司")));
        search(list, "不存在的客户", 0);
        // An empty query brings back all four rows, so a cleared search is not left filtered.
        search(list, "", 4);

        EquipmentDetActivity det = openRow(list, "宁波恒达机械有限公司");
        List<String> shown = TestSupport.texts(det);
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("数控机床租赁", "ZL-2024-001", "2024-04-08")));
        // Only the queued intents are checked here; neither target screen is built.
        det.findViewById(R.id.startcollect).performClick();
        assertEquals(AcPhotoListActivity.class.getName(),
                shadowOf(TestSupport.app()).getNextStartedActivity().getComponent().getClassName());
        det.findViewById(R.id.startcollect1).performClick();
        assertEquals(EquipmentDataDetActivity.class.getName(),
                shadowOf(TestSupport.app()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void handoverPhotosPerDeviceSavedSubmittedThenRefusedAgain() throws Exception {
        EquipmentListActivity list = openList();
        AcPhotoListActivity photos = openEntry(list, "宁波恒达机械有限公司", R.id.startcollect);
        RadioGroup tabs = photos.findViewById(R.id.tabs_group);
        LinearLayout slots = photos.findViewById(R.id.ll_whole);
        fixLocation();
        // One radio tab per device of the task; the tabs appear once the server reply has been
        // handled.
        TestSupport.waitFor(() -> tabs.getChildCount() == 2);
        assertEquals("数控车床", ((TextView) tabs.getChildAt(0)).getText().toString());
        assertEquals("加工中心", ((TextView) tabs.getChildAt(1)).getText().toString());
        // Three required photo slots are built for the selected device.
        assertEquals(3, slots.getChildCount());
        GridView spare = photos.findViewById(R.id.field_attachment_grid);

        tapAfterClickThrottle(photos.findViewById(R.id.submit));
        assertTrue(TestSupport.dialogTexts().contains("您还没有拍摄照片/影像"));

        // One slot of the first device, then submit: that device is partly shot.
        shoot(photos, () -> slots.getChildAt(0).performClick(), () -> slots.getChildAt(0).getTag() != null);
        tapAfterClickThrottle(photos.findViewById(R.id.submit));
        assertTrue(TestSupport.dialogTexts().contains("\"数控车床\"有照片没有拍摄完成!"));

        for (int i = 1; i < 3; i++) {
            final int slot = i;
            shoot(photos, () -> slots.getChildAt(slot).performClick(), () -> slots.getChildAt(slot).getTag() != null);
        }
        // The spare grid starts with one add tile; after one shot its count is 2, and the photo
        // sits at position 0 ahead of the add tile.
        shoot(photos, () -> tapTile(spare, 0), () -> spare.getAdapter().getCount() == 2);

        // The second device shows its own fields and empty slots.
        tabs.getChildAt(1).performClick();
        assertEquals("加工中心", ((TextView) photos.findViewById(R.id.eqmtName)).getText().toString());
        assertEquals(null, slots.getChildAt(0).getTag());
        assertEquals(1, spare.getAdapter().getCount());
        // Switching back to the first device comes before saving; the draft count below is taken
        // for that device's photos.
        tabs.getChildAt(0).performClick();

        photos.findViewById(R.id.save).performClick();
        TestSupport.waitFor(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
        PhotoListSQLiteDAOImpl drafts = new PhotoListSQLiteDAOImpl(TestSupport.app());
        // Four draft rows: three slot photos plus one spare, stored under this task's keys.
        assertEquals(4, drafts.findTaskAttach("R5001", "A03", "B01", "", "").size());

        // The second device has no photos: the user confirms, the zip goes up and the task is submitted.
        tapAfterClickThrottle(photos.findViewById(R.id.submit));
        assertTrue(TestSupport.dialogTexts().contains("该案有其他设备未拍摄完成，请确认是否提交"));
        // Cleared so the only queued launch afterwards is the return to the list that a successful
        // submit starts.
        shadowOf(TestSupport.app()).clearNextStartedActivities();
        TestSupport.clickInDialog("是");
        TestSupport.waitFor(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()), Duration.ofSeconds(30));
        assertEquals(EquipmentListActivity.class.getName(),
                shadowOf(TestSupport.app()).getNextStartedActivity().getComponent().getClassName());
        // A successful submit removes both the drafts and the task's image folder.
        assertEquals(0, drafts.findTaskAttach("R5001", "A03", "B01", "", "").size());
        assertFalse(new File(Constants.SAVE_IMAGE_PATH + "R5001A03").exists());

        list.findViewById(R.id.right_btn).performClick();
        EquipmentHistoryActivity history = startNext();
        // The history has three rows, and the task just submitted comes first.
        TestSupport.waitFor(() -> rowTitles(history).size() == 3);
        assertEquals("宁波恒达机械有限公司", rowTitles(history).get(0));

        // Saving the same task again: the server says it was submitted.
        AcPhotoListActivity again = openEntry(list, "宁波恒达机械有限公司", R.id.startcollect);
        TestSupport.waitFor(() -> ((RadioGroup) again.findViewById(R.id.tabs_group)).getChildCount() == 2);
        again.findViewById(R.id.save).performClick();
        // The same task is refused once the server holds its submission; this happens on save, not
        // only on submit.
        TestSupport.waitFor(() -> TestSupport.dialogTexts().contains("交机照已提交过，请在历史交机中确认！"));
    }

    @Test
    public void submitOfATaskTheServerHasAlreadyIsRefused() throws Exception {
        EquipmentListActivity list = openList();
        AcPhotoListActivity photos = openEntry(list, "温州瑞丰五金制品厂", R.id.startcollect);
        fixLocation();
        LinearLayout slots = photos.findViewById(R.id.ll_whole);
        TestSupport.waitFor(() -> slots.getChildCount() == 3);
        for (int i = 0; i < 3; i++) {
            final int slot = i;
            shoot(photos, () -> slots.getChildAt(slot).performClick(), () -> slots.getChildAt(slot).getTag() != null);
        }
        tapAfterClickThrottle(photos.findViewById(R.id.submit));
        // Confirms the submit dialog; the upload then runs and the server reply arrives
        // asynchronously.
        TestSupport.clickInDialog("是");
        TestSupport.waitFor(() -> TestSupport.dialogTexts().contains("交机照已提交过，请在历史交机中确认！"), Duration.ofSeconds(30));
        shadowOf(TestSupport.app()).clearNextStartedActivities();
        // Acknowledging the refusal sends the user back to the task list.
        TestSupport.clickInDialog("确定");
        assertEquals(EquipmentListActivity.class.getName(),
                shadowOf(TestSupport.app()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void taskWithoutDevicesClosesThePhotoScreen() throws Exception {
        // A second user whose two tasks include one without any devices.
        EquipmentListActivity list = openAreaList("C9012", "888888", "设备交机");
        TestSupport.waitFor(() -> rowTitles(list).size() == 2);
        EquipmentDetActivity det = openRow(list, 1);
        assertTrue(TestSupport.texts(det).contains("ZL-2024-007"));
        det.findViewById(R.id.startcollect).performClick();
        AcPhotoListActivity photos = startNext();
        // The photo screen closes itself instead of showing an empty tab bar.
        TestSupport.waitFor(photos::isFinishing);
        assertEquals("未获取到租赁物相关信息！", ShadowToast.getTextOfLatestToast());
    }

    /** The category grids of the guarantee screen. */
    private static List<GridView> grids(EquipmentDataDetActivity papers) {
        // Each child of ll_whole is one category block holding its own grid, in screen order.
        LinearLayout all = papers.findViewById(R.id.ll_whole);
        List<GridView> out = new ArrayList<>();
        for (int i = 0; i < all.getChildCount(); i++) {
            out.add(all.getChildAt(i).findViewById(R.id.field_attachment_grid));
        }
        return out;
    }

    /** The guarantee papers of 绍兴华宇印染有限公司, once their three category grids show. */
    private static EquipmentDataDetActivity openPapers(EquipmentListActivity list) {
        EquipmentDataDetActivity papers = openEntry(list, "绍兴华宇印染有限公司", R.id.startcollect1);
        // Waits until all three category blocks are built, since they come from a server reply.
        TestSupport.waitFor(() -> grids(papers).size() == 3);
        return papers;
    }

    /**
     * Counts include the add tile, so a category with no files counts 1 and one with a single file
     * counts 2.
     */
    private static List<Integer> counts(List<GridView> grids) {
        List<Integer> out = new ArrayList<>();
        for (GridView g : grids) {
            out.add(g.getAdapter().getCount());
        }
        return out;
    }

    @Test
    public void guaranteePapersNeedAFileInEveryCategory() throws Exception {
        EquipmentListActivity list = openList();
        EquipmentDataDetActivity papers = openPapers(list);
        fixLocation();
        // The server's file of 对保签字照片, then the add tiles.
        assertEquals(Arrays.asList(2, 1, 1), counts(grids(papers)));

        tapAfterClickThrottle(papers.findViewById(R.id.submit));
        // With no new photo at all, submit stops at this toast before any per-category check.
        assertEquals("你还没有进行任何作业", ShadowToast.getTextOfLatestToast());

        takePhoto(papers, grids(papers).get(1));
        tapAfterClickThrottle(papers.findViewById(R.id.submit));
        // The first category already holds a server file, so the third category is the first one
        // found empty.
        assertEquals("其他资料没有拍摄照片，请拍摄", ShadowToast.getTextOfLatestToast());

        takePhoto(papers, grids(papers).get(2));
        papers.findViewById(R.id.look).performClick();
        // The preview intent carries the file list as one string extra, which must name the photo
        // just taken.
        Intent look = shadowOf(TestSupport.app()).getNextStartedActivity();
        assertEquals(ImgPreviewActivity.class.getName(), look.getComponent().getClassName());
        assertTrue(look.getStringExtra("list").contains("B01_F53_001"));
        papers.findViewById(R.id.save).performClick();
        // Save writes locally, so its toast is checked at once without waiting.
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());

        tapAfterClickThrottle(papers.findViewById(R.id.submit));
        TestSupport.waitFor(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()), Duration.ofSeconds(30));
        assertEquals(EquipmentListActivity.class.getName(),
                shadowOf(TestSupport.app()).getNextStartedActivity().getComponent().getClassName());

        // The list, asked again, carries the server's three files of this task.
        search(list, "绍兴", 1);
        EquipmentDataDetActivity later = openPapers(list);
        // Each category now counts 2: one server file plus the add tile.
        assertEquals(Arrays.asList(2, 2, 2), counts(grids(later)));
        GridView other = grids(later).get(2);
        tapTile(other, 0);
        TestSupport.pickOption("删除");
        // Files already on the server cannot be removed from this screen; only the toast shows the
        // refusal.
        assertEquals("该文件已经提交，无法删除", ShadowToast.getTextOfLatestToast());
        tapTile(other, 0);
        shadowOf(TestSupport.app()).clearNextStartedActivities();
        // Cleared so the viewer launch that follows the download is the next started activity.
        TestSupport.pickOption("预览");
        assertServedPhoto("B01_F53_001");
    }

    /** The app downloaded a server file and opened it in a viewer: an 800 px wide photo of that name. */
    private static void assertServedPhoto(String namePrefix) {
        // The file is downloaded before the viewer opens, so the launch is awaited with peek,
        // which leaves the intent queued for getNextStartedActivity.
        TestSupport.waitFor(() -> shadowOf(TestSupport.app()).peekNextStartedActivity() != null);
        Intent view = shadowOf(TestSupport.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        String name = view.getData().getLastPathSegment();
        assertTrue(name, name.startsWith(namePrefix));
        // Decoding the local copy under SAVE_IMAGE_PATH checks that the downloaded bytes form a
        // real image.
        assertEquals(800, BitmapFactory.decodeFile(Constants.SAVE_IMAGE_PATH + name).getWidth());
    }

    /** Per category strip: the tiles' tags ("add" or "noAdd" for a photo). */
    private static List<List<Object>> strips(Activity screen) {
        // RecyclerView children exist only after a layout pass; only children that are laid out
        // are read, and each category item holds its own nested strip with the same id.
        TestSupport.layOut(screen);
        RecyclerView categories = screen.findViewById(R.id.rv_pic);
        List<List<Object>> out = new ArrayList<>();
        for (int i = 0; i < categories.getChildCount(); i++) {
            RecyclerView strip = categories.getChildAt(i).findViewById(R.id.rv_pic);
            List<Object> tiles = new ArrayList<>();
            for (int j = 0; j < strip.getChildCount(); j++) {
                tiles.add(strip.getChildAt(j).findViewById(R.id.fileDefaultImage).getTag());
            }
            out.add(tiles);
        }
        return out;
    }

    private static void tapTile(Activity screen, int category, int tile) {
        // Layout first, or the category and tile children would not exist yet to be clicked.
        TestSupport.layOut(screen);
        RecyclerView categories = screen.findViewById(R.id.rv_pic);
        RecyclerView strip = categories.getChildAt(category).findViewById(R.id.rv_pic);
        strip.getChildAt(tile).findViewById(R.id.fileDefaultImage).performClick();
        // Runs the work the click posted to the main looper before the caller checks the result.
        TestSupport.idle();
    }

    private static void tapDevice(Activity screen, int device) {
        TestSupport.layOut(screen);
        // rv_category holds one tab per device; clicking its label switches the device shown.
        RecyclerView tabs = screen.findViewById(R.id.rv_category);
        tabs.getChildAt(device).findViewById(R.id.tv_category).performClick();
        TestSupport.idle();
    }

    @Test
    public void historyShowsServerPhotosAndResubmitAddsNewOnes() throws Exception {
        EquipmentListActivity list = openList();
        list.findViewById(R.id.right_btn).performClick();
        EquipmentHistoryActivity history = startNext();
        TestSupport.waitFor(() -> rowTitles(history).containsAll(Arrays.asList("温州瑞丰五金制品厂", "绍兴华宇印染有限公司")));

        // A closed record (status 0): the server's photos, nothing to add.
        EquipmentHistoryDetailActivity closed = openRow(history, "绍兴华宇印染有限公司");
        List<Object> one = Arrays.asList("noAdd");
        // A closed record shows one served photo in each of the first three categories, an empty
        // fourth strip and no add tiles.
        assertEquals(Arrays.asList(one, one, one, Arrays.asList()), strips(closed));

        EquipmentHistoryDetailActivity det = openRow(history, "温州瑞丰五金制品厂");
        fixLocation();
        List<Object> add = Arrays.asList("add");
        // An open record offers an add tile in every category; the first also shows its served
        // photo.
        assertEquals(Arrays.asList(Arrays.asList("noAdd", "add"), add, add, add), strips(det));
        tapAfterClickThrottle(det.findViewById(R.id.submit));
        assertEquals("您还没有拍摄照片！", ShadowToast.getTextOfLatestToast());

        tapDevice(det, 1);
        assertEquals("数控折弯机", ((TextView) det.findViewById(R.id.eqmtName)).getText().toString());
        // The second device has no photos yet, so each of its four strips holds only the add tile.
        assertEquals(Arrays.asList(add, add, add, add), strips(det));
        // The fourth category takes extra photos: shooting adds a tile, so its strip grows from 1
        // to 2.
        shoot(det, () -> tapTile(det, 3, 0), () -> strips(det).get(3).size() == 2);
        tapAfterClickThrottle(det.findViewById(R.id.submit));
        // Spare photos alone are refused before any completeness check.
        assertEquals("不能只提交备用照片", ShadowToast.getTextOfLatestToast());

        // In a required category the shot replaces the add tile, so the strip becomes one noAdd
        // tile: one photo per required category.
        shoot(det, () -> tapTile(det, 0, 0), () -> strips(det).get(0).equals(Arrays.asList("noAdd")));
        tapAfterClickThrottle(det.findViewById(R.id.submit));
        // Categories 1 and 2 of this device are still empty, so the device counts as unfinished.
        assertEquals("数控折弯机没有拍摄完成", ShadowToast.getTextOfLatestToast());

        for (int c = 1; c < 3; c++) {
            final int category = c;
            shoot(det, () -> tapTile(det, category, 0), () -> strips(det).get(category).equals(Arrays.asList("noAdd")));
        }
        tapAfterClickThrottle(det.findViewById(R.id.submit));
        TestSupport.waitFor(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()), Duration.ofSeconds(30));
        // A successful resubmit closes the detail screen.
        assertTrue(det.isFinishing());

        // Asked again, the record holds the new photos of the second device; one opens from the server.
        search(history, "温州", 1);
        EquipmentHistoryDetailActivity later = openRow(history, "温州瑞丰五金制品厂");
        tapDevice(later, 1);
        List<Object> shot = Arrays.asList("noAdd", "add");
        // After resubmit, every strip of the second device shows one served photo followed by an
        // add tile.
        assertEquals(Arrays.asList(shot, shot, shot, Arrays.asList("noAdd", "add")), strips(later));
        shadowOf(TestSupport.app()).clearNextStartedActivities();
        tapTile(later, 0, 0);
        assertServedPhoto("B01_F31_E5008");
    }

    /** Set when a test has put another server in place; the next test gets one as at the start again. */
    private static boolean serverChanged;

    @After
    public void serverAsAtStart() {
        // The server is restarted only when a test changed it, so other tests keep the running
        // one.
        if (serverChanged) {
            server.stop();
            server = StubServer.start(0);
            serverChanged = false;
        }
    }

    /** A server whose lists come in pages of rows, for this test. */
    private static void pagedBy(int rows) {
        // The flag lets the @After hook replace the paged server after this test.
        restartServerPagedBy(rows);
        serverChanged = true;
    }

    /** A server seeded as usual, except that the handover photos (A03) have only the type named, for this test. */
    private static void handoverPhotoTypesOnly(String typeName) throws Exception {
        // Reads the usual seed file so that only the handover photo types differ from the default
        // data.
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/server/data.json")),
                StandardCharsets.UTF_8)).getAsJsonObject();
        JsonObject categories = data.getAsJsonObject("categories");
        JsonArray kept = new JsonArray();
        // Keeps only the A03 entries whose fClassName equals typeName; if none match, the array
        // ends up empty.
        for (JsonElement type : categories.getAsJsonArray("A03")) {
            if (typeName.equals(type.getAsJsonObject().get("fClassName").getAsString())) {
                kept.add(type);
            }
        }
        // Gson's add replaces the existing A03 member with the filtered array.
        categories.add("A03", kept);
        Path file = Files.createTempFile("equipment", ".json");
        // The temp file is removed when the JVM exits, after the new server has read it.
        file.toFile().deleteOnExit();
        Files.write(file, data.toString().getBytes(StandardCharsets.UTF_8));
        server.stop();
        // The new server must be running before the test's first login, or that request would
        // reach the stopped one.
        server = StubServer.start(0, file.toString());
        serverChanged = true;
    }

    /** The back key pressed and let go on the screen. */
    private static void pressBack(Activity screen) {
        // Both events are sent: the Activity begins tracking back on key down and acts on key up.
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        TestSupport.idle();
    }

    /** The loading dialog was shown last and is gone again. */
    private static void assertLoadingGone() {
        // The latest dialog must be the loading dialog, so no other dialog was shown after it, and
        // it must already be dismissed.
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoadingDialog);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** The photos and videos taken for a task are lost from the phone's storage. */
    private static void losePhotos(String folder) {
        // listFiles returns null for a missing folder, so this needs the task's folder to exist;
        // each delete must succeed.
        for (File photo : new File(Constants.SAVE_IMAGE_PATH + folder).listFiles()) {
            assertTrue(photo.delete());
        }
    }

    @Test
    public void listsComeBackOnPage1OfTheirSearch() {
        pagedBy(1);
        tapHomeTile(logIn("A1234", "123456"), "设备交机");
        // The controller is kept so the screen can later be paused and resumed, which makes the
        // list load again.
        ActivityController<EquipmentListActivity> listScreen = startNextController();
        EquipmentListActivity list = listScreen.get();
        TestSupport.waitFor(() -> rowTitles(list).size() == 1);
        // Lets the first page's reply finish before load more, so the two pages cannot overlap.
        awaitServerReplies();
        // With one row per page, load more appends the second row.
        afterServerCall("getEqTaskList", () -> list.findViewById(R.id.loadMoreTv).performClick());
        assertEquals(Arrays.asList("宁波恒达机械有限公司", "杭州鑫源纺织有限公司"), rowTitles(list));
        openRow(list, 1);
        // After a row opens and the screen resumes, the list is fetched again from page 1,
        // dropping the appended row.
        afterServerCall("getEqTaskList", () -> listScreen.pause().resume());
        assertEquals(Arrays.asList("宁波恒达机械有限公司"), rowTitles(list));
        afterServerCall("getEqTaskList", () -> search(list, "温州"));
        // A resume after a search keeps the search term and again shows page 1 of its results.
        afterServerCall("getEqTaskList", () -> listScreen.pause().resume());
        assertEquals(Arrays.asList("温州瑞丰五金制品厂"), rowTitles(list));

        list.findViewById(R.id.right_btn).performClick();
        ActivityController<EquipmentHistoryActivity> historyScreen = startNextController();
        EquipmentHistoryActivity history = historyScreen.get();
        TestSupport.waitFor(() -> rowTitles(history).size() == 1);
        awaitServerReplies();
        afterServerCall("getEqTaskHistoryListV2", () -> history.findViewById(R.id.loadMoreTv).performClick());
        List<String> both = rowTitles(history);
        // The set check means the second page brought a different row, not the first one again.
        assertEquals(2, new HashSet<>(both).size());
        openRow(history, 1);
        afterServerCall("getEqTaskHistoryListV2", () -> historyScreen.pause().resume());
        assertEquals(both.subList(0, 1), rowTitles(history));
        // The first two characters of the second title are used as the query.
        afterServerCall("getEqTaskHistoryListV2", () -> search(history, both.get(1).substring(0, 2)));
        afterServerCall("getEqTaskHistoryListV2", () -> historyScreen.pause().resume());
        assertEquals(both.subList(1, 2), rowTitles(history));
    }

    @Test
    public void aHistoryPageThatFailsCanBeAskedForAgain() {
        pagedBy(1);
        EquipmentListActivity list = openList();
        list.findViewById(R.id.right_btn).performClick();
        EquipmentHistoryActivity history = startNext();
        TestSupport.waitFor(() -> rowTitles(history).size() == 1);
        awaitServerReplies();
        failLoadMore(history);
        // After failLoadMore, another tap on load more must still fetch the second page, so a
        // failed page does not block the next request.
        afterServerCall("getEqTaskHistoryListV2", history.findViewById(R.id.loadMoreTv)::performClick);
        assertEquals(2, new HashSet<>(rowTitles(history)).size());
    }

    @Test
    public void withoutNetworkTheCollectScreensSaySoAndDoNotStayBlocked() {
        EquipmentListActivity list = openList();
        EquipmentDetActivity det = openRow(list, "宁波恒达机械有限公司");
        ConnectivityManager network = (ConnectivityManager) TestSupport.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network makes the screens treat the phone as offline.
        shadowOf(network).setActiveNetworkInfo(null);
        for (int entry : new int[] {R.id.startcollect, R.id.startcollect1}) {
            det.findViewById(entry).performClick();
            Activity collect = startNext();
            // Each collect screen shows the no-internet toast instead of loading.
            assertEquals(collect.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
            // The loading dialog is closed, so the screen does not stay covered.
            assertLoadingGone();
        }
    }

    @Test
    public void backWithUnsavedPhotosAsksFirstAndStays() throws Exception {
        EquipmentListActivity list = openList();
        AcPhotoListActivity photos = openEntry(list, "宁波恒达机械有限公司", R.id.startcollect);
        LinearLayout slots = photos.findViewById(R.id.ll_whole);
        fixLocation();
        TestSupport.waitFor(() -> slots.getChildCount() == 3);
        shoot(photos, () -> slots.getChildAt(0).performClick(), () -> slots.getChildAt(0).getTag() != null);
        pressBack(photos);
        // Back with an unsaved photo does not close the screen; the discard question appears
        // first.
        assertFalse(photos.isFinishing());
        assertTrue(TestSupport.dialogTexts().contains("您的更改还没有保存，确定放弃么？"));

        EquipmentDataDetActivity papers = openPapers(list);
        takePhoto(papers, grids(papers).get(1));
        pressBack(papers);
        assertFalse(papers.isFinishing());
        assertTrue(TestSupport.dialogTexts().contains("您的更改还没有保存，确定放弃么？"));
        // Choosing save in that dialog stores the draft and then closes the screen.
        TestSupport.clickInDialog("保存");
        assertTrue(papers.isFinishing());
        // One draft row is stored for the single photo taken on the papers screen.
        assertEquals(1, new PhotoListSQLiteDAOImpl(TestSupport.app()).findTaskAttach("R5004", "A05", "B01", "", "").size());
    }

    @Test
    public void withOnlyTheSparePhotoTypeItsPhotosOpenAndDelete() throws Exception {
        handoverPhotoTypesOnly("备用照片");
        EquipmentListActivity list = openList();
        AcPhotoListActivity photos = openEntry(list, "宁波恒达机械有限公司", R.id.startcollect);
        fixLocation();
        TestSupport.waitFor(() -> ((RadioGroup) photos.findViewById(R.id.tabs_group)).getChildCount() == 2);
        // With only the spare type left, no required slots are built; the spare grid remains.
        assertEquals(0, ((LinearLayout) photos.findViewById(R.id.ll_whole)).getChildCount());
        GridView spare = photos.findViewById(R.id.field_attachment_grid);
        shoot(photos, () -> tapTile(spare, 0), () -> spare.getAdapter().getCount() == 2);
        tapTile(spare, 0);
        shadowOf(TestSupport.app()).clearNextStartedActivities();
        TestSupport.pickOption("预览");
        // The preview option opens the photo with an ACTION_VIEW intent.
        assertEquals(Intent.ACTION_VIEW, shadowOf(TestSupport.app()).getNextStartedActivity().getAction());
        tapTile(spare, 0);
        TestSupport.pickOption("删除");
        // Deleting drops the photo, leaving only the add tile.
        assertEquals(1, spare.getAdapter().getCount());
    }

    @Test
    public void papersWhoseZipCannotBeMadeEndTheSubmitWithAMessage() throws Exception {
        EquipmentListActivity list = openList();
        EquipmentDataDetActivity papers = openPapers(list);
        fixLocation();
        takePhoto(papers, grids(papers).get(1));
        takePhoto(papers, grids(papers).get(2));
        // Removing the photo files before submit means the zip cannot be built.
        losePhotos("R5004A05");
        tapAfterClickThrottle(papers.findViewById(R.id.submit));
        // The submit ends with this toast, and the loading dialog is closed afterwards.
        assertEquals("提交失败", ShadowToast.getTextOfLatestToast());
        assertLoadingGone();
    }

    @Test
    public void photosWhoseZipCannotBeMadeEndTheResubmitWithAMessage() throws Exception {
        EquipmentListActivity list = openList();
        list.findViewById(R.id.right_btn).performClick();
        EquipmentHistoryActivity history = startNext();
        EquipmentHistoryDetailActivity det = openRow(history, "温州瑞丰五金制品厂");
        fixLocation();
        // One required photo is enough to reach the confirm dialog; the other categories stay
        // empty.
        shoot(det, () -> tapTile(det, 1, 0), () -> strips(det).get(1).equals(Arrays.asList("noAdd")));
        losePhotos("R5003A03");
        tapAfterClickThrottle(det.findViewById(R.id.submit));
        // The confirm dialog appears because the record is not complete; answering yes starts the
        // zip, which then fails.
        TestSupport.clickInDialog("是");
        assertEquals("提交失败", ShadowToast.getTextOfLatestToast());
        assertLoadingGone();
    }
}
