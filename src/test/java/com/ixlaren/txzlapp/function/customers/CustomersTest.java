/*
 * Robolectric tests that drive the customer return-visit screens (task list, questionnaire,
 * history, older-format record and revise) against a stub HTTP server, which is restarted before
 * each test so that lists come back two rows per page. The small helpers find a block by its title
 * text inside R.id.ll_whole, then reach the radio buttons, explanation field, exception checkboxes
 * or photo grid inside that block. Tests move from screen to screen with the AppTestBase helpers
 * openAreaList, openRow, startNext and launch, and check the results through toasts, dialogs and
 * started intents recorded by Robolectric shadows. State carries between the steps of a test
 * through the static server, the drafts kept in SharedPreferences and the local photo table. Call
 * loaded() on a screen before any block or grid lookup, because the photo grids appear only after
 * the screen's own calls finish.
 */
package com.ixlaren.txzlapp.function.customers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;

import com.ixlaren.txzlapp.AppTestBase;
import com.ixlaren.txzlapp.R;
import com.ixlaren.txzlapp.TestSupport;
import com.ixlaren.txzlapp.common.Constants;
import com.ixlaren.txzlapp.function.clientvisit.adapter.PhotoGridAdapter;
import com.ixlaren.txzlapp.function.clientvisit.bean.BankPhoto;
import com.ixlaren.txzlapp.function.clientvisit.service.PhotoListSQLiteDAOImpl;
import com.ixlaren.txzlapp.function.customers.activity.CustomersDetActivity;
import com.ixlaren.txzlapp.function.customers.activity.CustomersHistoryActivity;
import com.ixlaren.txzlapp.function.customers.activity.CustomersHistoryDetActivity;
import com.ixlaren.txzlapp.function.customers.activity.CustomersHistoryDetActivity1;
import com.ixlaren.txzlapp.function.customers.activity.CustomersListActivity;
import com.ixlaren.txzlapp.function.customers.activity.CustomersReviseActivity;
import com.ixlaren.txzlapp.function.customers.adapter.CustomersHistoryAdapter;
import com.ixlaren.txzlapp.function.customers.bean.CustomersBean;
import com.ixlaren.txzlapp.function.customers.bean.CustomersHistoryBean;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

/** Return-visit tasks, questionnaire with photos and submit, history, revise. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CustomersTest extends AppTestBase {

    /** Each test gets a fresh server (a submit moves a task), with lists paged by two rows. */
    @Before
    public void freshServerPagedByTwo() {
        // A new server is started for each test because a submit in one test moves a task into
        // history. With two rows per page, the task list shows two rows first and a third after
        // load-more, which several tests count on.
        restartServerPagedBy(2);
    }

    /** Logs in as A1234 and opens the 客户回访 tile; waits for the first page. */
    private static CustomersListActivity openList() {
        return openAreaList("A1234", "123456", "客户回访");
    }

    /** A questionnaire or photo screen once its chain of calls has built the three photo grids. */
    private static <T extends Activity> T loaded(T screen) {
        // Polls until the 其他照片 block can be found. Only an AssertionError from the lookup means
        // not ready yet; any other exception escapes waitFor.
        TestSupport.waitFor(() -> {
            try {
                grid(screen, "其他照片");
                return true;
            } catch (AssertionError notYet) {
                return false;
            }
        });
        return screen;
    }

    /** The block (question, summary or photo category) whose title is title. */
    private static View block(Activity screen, String title) {
        // The block is the parent of the title's text view. Every question reuses the same ids
        // (rb_true, rb_false, et_explain), so each later findViewById must be scoped to this block
        // to reach the right question's control.
        return (View) TestSupport.findText(screen.findViewById(R.id.ll_whole), title).getParent();
    }

    /**
     * The click may fire listeners that change other blocks, such as the summary flipping to 否.
     * Running idle() afterwards lets those changes settle before the caller asserts.
     */
    private static void tap(Activity screen, String title, int button) {
        block(screen, title).findViewById(button).performClick();
        TestSupport.idle();
    }

    /**
     * Sets the text directly without idling, so only the field's value changes; the screen reads
     * it later, at submit or save.
     */
    private static void explain(Activity screen, String title, String text) {
        ((EditText) block(screen, title).findViewById(R.id.et_explain)).setText(text);
    }

    private static String explanation(Activity screen, String title) {
        return ((EditText) block(screen, title).findViewById(R.id.et_explain)).getText().toString();
    }

    private static boolean checked(Activity screen, String title, int button) {
        // Throws a ClassCastException or NullPointerException if the block has no such button,
        // rather than returning false.
        return ((RadioButton) block(screen, title).findViewById(button)).isChecked();
    }

    /** The exception types shown ticked under the summary. */
    private static List<String> ticked(Activity screen) {
        // Results follow this fixed list, not the order of clicks, so tests compare against lists
        // written in that order. A type missing from the summary is skipped instead of failing,
        // which is why an overdue task with no exception types gives an empty list.
        List<String> out = new ArrayList<>();
        for (String flag : Arrays.asList("租金逾期", "经营异常", "涉诉涉执", "租赁物异常", "其他异常")) {
            View summary = block(screen, "综合评述");
            if (TestSupport.texts(summary).contains(flag)
                    && ((CheckBox) TestSupport.findText(summary, flag)).isChecked()) {
                out.add(flag);
            }
        }
        return out;
    }

    private static GridView grid(Activity screen, String category) {
        return block(screen, category).findViewById(R.id.field_attachment_grid);
    }

    /** The files shown in a category: server URLs, or local names for photos not sent yet. */
    private static List<String> files(Activity screen, String category) {
        // Walks the adapter's items, including the add tile, which the phototype check then skips.
        List<String> out = new ArrayList<>();
        PhotoGridAdapter adapter = (PhotoGridAdapter) grid(screen, category).getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            BankPhoto photo = (BankPhoto) adapter.getItem(i);
            if (!"add".equals(photo.getPhototype())) {
                // A photo already uploaded has a servicePath, so its URL is returned; a photo
                // still local falls back to its file name. Only the URL form can be passed to
                // assertServedImage.
                out.add(photo.getServicePath() != null ? photo.getServicePath() : photo.getPhotoname());
            }
        }
        return out;
    }

    private static void assertServedImage(String url) throws Exception {
        // The URL doubles as the assertion message. The check needs a 200 status and a body longer
        // than 500 bytes, so an empty or error body fails.
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(url, 200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            assertTrue(url, in.readAllBytes().length > 500);
        }
    }

    /** The last AlertDialog shown (loading dialogs may come and go after it). */
    private static AlertDialog latestAlert() {
        // Keeps overwriting last while walking every shown dialog, so loading dialogs in between
        // are ignored. Returns null if no AlertDialog was ever shown.
        AlertDialog last = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            last = d instanceof AlertDialog ? (AlertDialog) d : last;
        }
        return last;
    }

    private static void expectToast(String text) {
        // Compares only the latest toast, so each call must come directly after the action
        // expected to produce that toast.
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    private static boolean draftKept(String key) {
        // Reads only whether the key is present in the app's preferences, not its value.
        return TestSupport.app().getSharedPreferences(Constants.SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE)
                .contains(key);
    }

    @Test
    public void tasksPageByPageSearchAndOpen() {
        // Row 0 is the overdue task and row 1, the task these tests fill in, has fuvbId FV4002.
        CustomersListActivity list = openList();
        assertTrue(rowTexts(list).get(0).containsAll(Arrays.asList("绍兴华宇印染有限公司", "逾期", "2024-04-01", "2024-04-15")));
        assertEquals("台州精工模具有限公司", rowTitles(list).get(1));
        list.findViewById(R.id.loadMoreTv).performClick();
        TestSupport.waitFor(() -> rowTexts(list).size() == 3);
        assertEquals("嘉兴永盛食品有限公司", rowTitles(list).get(2));

        // The count passed with each search is the number of rows expected afterwards. Clearing
        // the search gives back two rows, which is page one only, not the three loaded before.
        search(list, "精工", 1);
        assertEquals(Arrays.asList("台州精工模具有限公司"), rowTitles(list));
        search(list, "无此客户", 0);
        search(list, "", 2);

        CustomersDetActivity det = loaded(openRow(list, 1));
        assertTrue(TestSupport.texts(det).contains("客户回访"));
        assertEquals("FV4002", ((CustomersBean) det.getIntent().getSerializableExtra("bean")).getFuvbId());
    }

    @Test
    public void fillSaveDraftSubmitAndFindInHistory() throws Exception {
        CustomersListActivity list = openList();
        CustomersDetActivity det = loaded(openRow(list, 1));
        // The location is fixed before any photo is taken.
        fixLocation();
        for (String q : Arrays.asList("承租人是否正常经营", "租赁物是否在约定地点", "所有权标签是否完好", "租金是否按时支付",
                "实际控制人是否未变更")) {
            tap(det, q, R.id.rb_true);
        }
        tap(det, "租赁物是否正常使用", R.id.rb_false);
        // Answering 否 on one question has already switched the summary to 否 without a tap on it.
        assertTrue(checked(det, "综合评述", R.id.rb_false));
        explain(det, "前次追踪情形是否未改善", "首次回访");
        TestSupport.clickText(block(det, "综合评述"), "涉诉涉执");
        TestSupport.clickText(block(det, "综合评述"), "其他异常");
        explain(det, "综合评述", "设备闲置一台");
        takePhoto(det, grid(det, "(1)所有权标签"));
        takePhoto(det, grid(det, "客户现场照片"));
        takePhoto(det, grid(det, "客户现场照片"));
        takePhoto(det, grid(det, "其他照片"));

        // The first submit stops at the 否 that has no explanation. The save that follows keeps
        // everything entered so far as a draft.
        tapAfterClickThrottle(det.findViewById(R.id.submit));
        expectToast(" 选否时，必须添加说明！");
        explain(det, "租赁物是否正常使用", "一台设备闲置");
        det.findViewById(R.id.save).performClick();
        expectToast("保存成功");

        // The draft comes back when the task is opened again.
        CustomersDetActivity again = loaded(launch(det.getIntent()));
        assertTrue(checked(again, "租赁物是否正常使用", R.id.rb_false));
        assertEquals("一台设备闲置", explanation(again, "租赁物是否正常使用"));
        assertTrue(checked(again, "承租人是否正常经营", R.id.rb_true));
        assertEquals(Arrays.asList("涉诉涉执", "其他异常"), ticked(again));
        assertEquals("设备闲置一台", explanation(again, "综合评述"));
        // Counts the grid's attachment list directly, rather than using files(), to check that
        // both site photos came back with the draft.
        assertEquals(2, ((PhotoGridAdapter) grid(again, "客户现场照片").getAdapter()).getAttachList().size());

        tapAfterClickThrottle(again.findViewById(R.id.submit));
        // The submit shows a confirmation AlertDialog; only its positive button sends the answers
        // and finishes the screen.
        AlertDialog confirm = latestAlert();
        assertTrue(TestSupport.texts(confirm.getWindow().getDecorView()).contains("请确认是否提交"));
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(again::isFinishing);
        expectToast("提交成功");
        // A successful submit removes both the draft under this key and the task's local photo
        // rows.
        assertFalse(draftKept("FV4002A04"));
        assertTrue(new PhotoListSQLiteDAOImpl(again).findAll("FV4002").isEmpty());

        list.findViewById(R.id.right_btn).performClick();
        CustomersHistoryActivity history = startNext();
        // The record just submitted heads history, ahead of the older one, on a first page of two
        // rows.
        TestSupport.waitFor(() -> rowTexts(history).size() == 2);
        assertEquals("台州精工模具有限公司", rowTitles(history).get(0));
        CustomersHistoryDetActivity record = loaded(openRow(history, 0));
        assertTrue(checked(record, "租赁物是否正常使用", R.id.rb_false));
        assertEquals("一台设备闲置", explanation(record, "租赁物是否正常使用"));
        assertTrue(checked(record, "所有权标签是否完好", R.id.rb_true));
        assertEquals("首次回访", explanation(record, "前次追踪情形是否未改善"));
        assertTrue(checked(record, "综合评述", R.id.rb_false));
        // Codes "3,10": 租金逾期 (code 1) is not ticked.
        assertEquals(Arrays.asList("涉诉涉执", "其他异常"), ticked(record));
        assertEquals("设备闲置一台", explanation(record, "综合评述"));
        assertEquals(2, files(record, "客户现场照片").size());
        assertEquals(1, files(record, "其他照片").size());
        // The label photo was uploaded and can be fetched from the server.
        assertServedImage(files(record, "(1)所有权标签").get(0));
    }

    private static CustomersHistoryActivity openHistory(CustomersListActivity list) {
        list.findViewById(R.id.right_btn).performClick();
        CustomersHistoryActivity history = startNext();
        // Waits for any row rather than a fixed count, so callers with different data can share
        // it.
        TestSupport.waitFor(() -> rowTexts(history).size() > 0);
        return history;
    }

    @Test
    public void historyListsRecordsAndOpensNewAndOlderOnes() throws Exception {
        CustomersHistoryActivity history = openHistory(openList());
        // Row 0 is a new-format record that opens CustomersHistoryDetActivity; row 1 is older and
        // opens CustomersHistoryDetActivity1.
        assertTrue(rowTexts(history).get(0).containsAll(Arrays.asList("湖州金鼎建材有限公司", "常规", "2024-03-01", "2024-03-12")));
        assertEquals("金华宏图电器有限公司", rowTitles(history).get(1));
        search(history, "无此客户", 0);
        search(history, "", 2);

        CustomersHistoryDetActivity record = loaded(openRow(history, 0));
        assertTrue(checked(record, "承租人是否正常经营", R.id.rb_true));
        // A question answered 是 comes back with an empty explanation.
        assertEquals("", explanation(record, "承租人是否正常经营"));
        assertTrue(checked(record, "租赁物是否正常使用", R.id.rb_false));
        assertEquals("一台设备闲置", explanation(record, "租赁物是否正常使用"));
        assertTrue(checked(record, "综合评述", R.id.rb_false));
        assertEquals(Arrays.asList("经营异常", "租赁物异常"), ticked(record));
        assertEquals(1, files(record, "(1)所有权标签").size());
        assertEquals(0, files(record, "其他照片").size());
        assertServedImage(files(record, "客户现场照片").get(0));
        // The new-format record shows the 修改 button for this user; the older record at row 1 hides
        // it.
        assertEquals(View.VISIBLE, record.findViewById(R.id.right_btn).getVisibility());

        CustomersHistoryDetActivity1 older = loaded(openRow(history, 1));
        List<String> shown = TestSupport.texts(older);
        // The texts shown go into the assertion message so a failure lists what the screen showed.
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("经营正常", "租赁物是否正常使用")));
        assertTrue(checked(older, "综合评述", R.id.rb_true));
        assertEquals(0, files(older, "(1)所有权标签").size());
        assertServedImage(files(older, "客户现场照片").get(0));
        assertEquals(View.GONE, older.findViewById(R.id.right_btn).getVisibility());

        // A read-only user (isPer 1) gets no 修改, even on a new record still at statusBpm 10.
        CustomersHistoryDetActivity readOnly = loaded(openRow(openHistory(openAreaList("B5678", "654321", "客户回访")), 0));
        assertEquals(View.GONE, readOnly.findViewById(R.id.right_btn).getVisibility());
    }

    @Test
    public void reviseAnswersAndPhotosThenHistoryShowsTheRevision() throws Exception {
        CustomersHistoryDetActivity record = loaded(openRow(openHistory(openList()), 0));
        // The label URL is kept so that it can be checked as replaced after the revision.
        String sentLabel = files(record, "(1)所有权标签").get(0);
        // 修改 on the record opens the revise screen, filled from the record's answers and photos.
        record.findViewById(R.id.right_btn).performClick();
        CustomersReviseActivity revise = loaded(startNext());
        fixLocation();
        assertTrue(checked(revise, "租赁物是否正常使用", R.id.rb_false));
        assertEquals("一台设备闲置", explanation(revise, "租赁物是否正常使用"));
        assertTrue(checked(revise, "综合评述", R.id.rb_false));
        assertEquals(Arrays.asList("经营异常", "租赁物异常"), ticked(revise));
        assertEquals(Arrays.asList(sentLabel), files(revise, "(1)所有权标签"));

        tap(revise, "租赁物是否正常使用", R.id.rb_true);
        // Changing the only 否 answer to 是 clears the summary's 否.
        assertFalse(checked(revise, "综合评述", R.id.rb_false));
        tap(revise, "综合评述", R.id.rb_true);
        explain(revise, "综合评述", "设备已恢复使用");
        // A photo taken here and deleted again is not reported to the server as removed.
        takePhoto(revise, grid(revise, "其他照片"));
        // Tapping a tile opens an options list; choosing 删除 removes that photo from the grid.
        tapTile(grid(revise, "其他照片"), 0);
        TestSupport.pickOption("删除");
        tapTile(grid(revise, "(1)所有权标签"), 0);
        TestSupport.pickOption("删除");
        assertTrue(files(revise, "(1)所有权标签").isEmpty());
        takePhoto(revise, grid(revise, "其他照片"));
        // On the revise screen right_btn is 提交. It stops here because the label photo was deleted.
        tapAfterClickThrottle(revise.findViewById(R.id.right_btn));
        expectToast("(1)所有权标签没有拍摄照片，请拍摄");
        // That 提交 saved the photo before its checks: 修改 opened again for the record shows it.
        List<String> taken = files(revise, "其他照片");
        assertEquals(1, taken.size());
        assertEquals(taken, files(loaded(launch(revise.getIntent())), "其他照片"));
        takePhoto(revise, grid(revise, "(1)所有权标签"));
        // With a label photo present the submit goes through, and the screen then starts history
        // again.
        tapAfterClickThrottle(revise.findViewById(R.id.right_btn));
        TestSupport.waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
        Intent back = null;
        // Drains every started intent and keeps the last one aimed at CustomersHistoryActivity,
        // since other intents may have been started in between.
        for (Intent i; (i = shadowOf(TestSupport.app()).getNextStartedActivity()) != null; ) {
            back = i.getComponent() != null && i.getComponent().getClassName().equals(CustomersHistoryActivity.class.getName()) ? i : back;
        }
        // The history intent carries FLAG_ACTIVITY_CLEAR_TOP.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        // Launching that intent gives a fresh history whose first row shows the revision.
        CustomersHistoryActivity history = launch(back);
        TestSupport.waitFor(() -> rowTexts(history).size() == 2);
        CustomersHistoryDetActivity revised = loaded(openRow(history, 0));
        assertTrue(checked(revised, "租赁物是否正常使用", R.id.rb_true));
        assertTrue(checked(revised, "综合评述", R.id.rb_true));
        assertEquals("设备已恢复使用", explanation(revised, "综合评述"));
        assertTrue(ticked(revised).isEmpty());
        List<String> label = files(revised, "(1)所有权标签");
        assertEquals(1, label.size());
        // The label is a new upload with a different URL, not the one sent before.
        assertFalse(label.contains(sentLabel));
        assertServedImage(label.get(0));
        assertEquals(1, files(revised, "客户现场照片").size());
        // The photo deleted on the revise screen is not counted; the second photo taken is kept.
        assertEquals(1, files(revised, "其他照片").size());
    }

    @Test
    public void submitChecksComeInTheCodesOrderAndOverdueTasksSkipTheSummaryChoice() throws Exception {
        CustomersListActivity list = openList();
        CustomersDetActivity det = loaded(openRow(list, 1));
        View submit = det.findViewById(R.id.submit);
        // Each submit shows only the first failed check, so the screen is fixed one step at a time
        // to reach each later message in turn.
        tapAfterClickThrottle(submit);
        expectToast("承租人是否正常经营 还没有确认！");
        for (String q : Arrays.asList("承租人是否正常经营", "租赁物是否正常使用", "租赁物是否在约定地点", "所有权标签是否完好",
                "租金是否按时支付", "实际控制人是否未变更")) {
            tap(det, q, R.id.rb_true);
        }
        tapAfterClickThrottle(submit);
        // 前次追踪情形是否未改善 gets no button tap here; the check asks for its explanation instead.
        expectToast("前次追踪情形是否未改善必须添加说明！");
        explain(det, "前次追踪情形是否未改善", "首次回访");
        tapAfterClickThrottle(submit);
        expectToast("综合评述 还没有确认！");
        tap(det, "综合评述", R.id.rb_false);
        tapAfterClickThrottle(submit);
        // A summary of 否 needs at least one exception type ticked, and then an explanation.
        expectToast(" 请选择异常原因！");
        TestSupport.clickText(block(det, "综合评述"), "其他异常");
        tapAfterClickThrottle(submit);
        expectToast(" 请添加综合评述说明！");
        explain(det, "综合评述", "其他");
        tapAfterClickThrottle(submit);
        expectToast("(1)所有权标签没有拍摄照片，请拍摄");

        // An overdue task: no exception types, and neither the summary choice nor the 前次追踪
        // explanation is asked for; a 否 shows the question's own prompt.
        CustomersDetActivity overdue = loaded(openRow(list, 0));
        for (String q : Arrays.asList("承租人是否正常经营", "租赁物是否在约定地点", "承租人是否承诺还款", "担保人是否可以联系",
                "是否已告知逾期后果")) {
            tap(overdue, q, R.id.rb_true);
        }
        tap(overdue, "租赁物是否正常使用", R.id.rb_false);
        assertTrue(TestSupport.texts(block(overdue, "租赁物是否正常使用")).contains("请说明租赁物闲置或损坏情况"));
        // The overdue summary shows no exception types.
        assertFalse(TestSupport.texts(block(overdue, "综合评述")).contains("异常"));
        explain(overdue, "租赁物是否正常使用", "闲置");
        tapAfterClickThrottle(overdue.findViewById(R.id.submit));
        // The first submit on the overdue task goes straight to the summary explanation, skipping
        // the summary choice and the 前次追踪 explanation.
        expectToast(" 请添加综合评述说明！");
        explain(overdue, "综合评述", "承诺月底还款");
        tapAfterClickThrottle(overdue.findViewById(R.id.submit));
        expectToast("(1)所有权标签没有拍摄照片，请拍摄");
    }

    /** Restarts the server, lists paged by two, on the seed data with one text replaced. */
    private static void restartServerWithSeed(String text, String replacement) throws Exception {
        // The seed is read through a relative path, so the tests must run from the directory that
        // holds stubs/server.
        String seed = new String(Files.readAllBytes(Paths.get("stubs/server/data.json")), StandardCharsets.UTF_8);
        // Fails at once if the seed no longer contains the text, instead of silently starting an
        // unchanged server. String.replace changes every occurrence.
        assertTrue(text, seed.contains(text));
        // The edited copy is written to a new temporary directory, leaving the shared seed file
        // unchanged.
        Path data = Files.createTempDirectory("seed").resolve("data.json");
        Files.write(data, seed.replace(text, replacement).getBytes(StandardCharsets.UTF_8));
        server.stop();
        // The page-size property is set only while the server starts, and cleared in finally so it
        // does not affect any later start.
        System.setProperty("stubserver.pageSize", "2");
        try {
            // Port 0 lets the server take any free port.
            server = StubServer.start(0, data.toString());
        } finally {
            System.clearProperty("stubserver.pageSize");
        }
    }


    @Test
    public void listsComeBackOnPageOneOfTheirSearchAndOfferAFailedPageAgain() {
        tapHomeTile(logIn("A1234", "123456"), "客户回访");
        // Controllers are kept so that the test can pause and resume the screens itself.
        ActivityController<CustomersListActivity> tasks = startNextController();
        CustomersListActivity list = tasks.get();
        TestSupport.waitFor(() -> rowTexts(list).size() == 2);
        list.findViewById(R.id.loadMoreTv).performClick();
        TestSupport.waitFor(() -> rowTexts(list).size() == 3);
        // After a resume the list reloads page one of its current search, so the third row loaded
        // before is gone.
        afterServerCall("getRvTaskListV4", () -> tasks.pause().resume());
        assertEquals(Arrays.asList("绍兴华宇印染有限公司", "台州精工模具有限公司"), rowTitles(list));
        search(list, "精工", 1);
        afterServerCall("getRvTaskListV4", () -> tasks.pause().resume());
        assertEquals(Arrays.asList("台州精工模具有限公司"), rowTitles(list));
        search(list, "", 2);
        // When a load-more fails, the same page can be asked for again, and the next tap brings
        // the missing third row.
        failLoadMore(list);
        expectToast(TestSupport.app().getString(R.string.no_internet));
        list.findViewById(R.id.loadMoreTv).performClick();
        TestSupport.waitFor(() -> rowTexts(list).size() == 3);
        assertEquals("嘉兴永盛食品有限公司", rowTitles(list).get(2));

        list.findViewById(R.id.right_btn).performClick();
        ActivityController<CustomersHistoryActivity> records = startNextController();
        CustomersHistoryActivity history = records.get();
        TestSupport.waitFor(() -> rowTexts(history).size() == 2);
        search(history, "无此客户", 0);
        // The history list keeps its empty search across a resume and reloads zero rows.
        afterServerCall("getRvTaskHistoryListV5", () -> records.pause().resume());
        assertEquals(0, rowTexts(history).size());
        search(history, "", 2);
        failLoadMore(history);
        expectToast(TestSupport.app().getString(R.string.no_internet));
    }

    @Test
    public void historyRowsCanBeAskedForInAnyOrder() {
        CustomersHistoryActivity history = openHistory(openList());
        ListView rows = history.findViewById(R.id.relief_charge_list);
        // A new adapter is filled with the two beans already loaded, so its rows can be built
        // apart from the ListView.
        CustomersHistoryAdapter adapter = new CustomersHistoryAdapter(history);
        adapter.setDataChanged(Arrays.asList((CustomersHistoryBean) rows.getAdapter().getItem(0),
                (CustomersHistoryBean) rows.getAdapter().getItem(1)));
        // Views are asked for in the order 1, 0, 1 with no view to reuse, and each call must
        // return the title of its own row whatever was asked before.
        assertEquals("金华宏图电器有限公司", TestSupport.texts(adapter.getView(1, null, rows)).get(0));
        assertEquals("湖州金鼎建材有限公司", TestSupport.texts(adapter.getView(0, null, rows)).get(0));
        assertEquals("金华宏图电器有限公司", TestSupport.texts(adapter.getView(1, null, rows)).get(0));
    }

    @Test
    public void backAfterTakingAPhotoAsksToSaveAndStays() throws Exception {
        CustomersDetActivity det = loaded(openRow(openList(), 1));
        fixLocation();
        takePhoto(det, grid(det, "其他照片"));
        // A full back press is a down event followed by an up event.
        det.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        det.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        TestSupport.idle();
        // An unsaved photo makes back show the discard dialog instead of closing the screen.
        assertFalse(det.isFinishing());
        assertTrue(TestSupport.dialogTexts().contains("您的更改还没有保存，确定放弃么？"));
    }

    /** The screen told the user there is no network and took its loading dialog down. */
    private static void expectNotBlocked(Activity screen) {
        expectToast(screen.getString(R.string.no_internet));
        // Checks that the latest dialog, the screen's loading dialog, is no longer showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void screensOpenedWithoutNetworkSaySoAndDoNotStayBlocked() {
        CustomersListActivity list = openList();
        CustomersHistoryActivity history = openHistory(list);
        CustomersHistoryDetActivity record = loaded(openRow(history, 0));
        ConnectivityManager network = (ConnectivityManager) TestSupport.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network is removed only after the record is loaded, so its 修改 button can still open
        // the revise screen below.
        shadowOf(network).setActiveNetworkInfo(null);
        // Each screen then opened must show the no-network toast and close its loading dialog: the
        // new-format record, the older record, the task questionnaire and the revise screen.
        expectNotBlocked(openRow(history, 0));
        expectNotBlocked(openRow(history, 1));
        expectNotBlocked(openRow(list, 1));
        record.findViewById(R.id.right_btn).performClick();
        expectNotBlocked(startNext());
    }

    @Test
    public void olderRecordPreviewsTheTappedPhoto() throws Exception {
        // Adds a second site photo file ahead of S07, so that the older record shows two tiles in
        // 客户现场照片.
        restartServerWithSeed("{\"fileId\": \"S07\"", "{\"fileId\": \"S08\", \"attv1\": \"A04\", \"taskKey\": \"FV3801\","
                + " \"attv3\": \"F42\", \"relaPath\": \"202309/seed_a04/B01_F42_00220230910100500.png\"},\n    {\"fileId\": \"S07\"");
        CustomersHistoryDetActivity1 older = loaded(openRow(openHistory(openList()), 1));
        List<String> shown = files(older, "客户现场照片");
        assertEquals(2, shown.size());
        for (int i = 0; i < shown.size(); i++) {
            tapTile(grid(older, "客户现场照片"), i);
            // Tapping a tile starts a view intent; the wait allows for it to be started after the
            // tap.
            TestSupport.waitFor(() -> shadowOf(TestSupport.app()).peekNextStartedActivity() != null);
            Intent view = shadowOf(TestSupport.app()).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            // The expected ending is cut from the last '/', slash included, so a whole file name
            // must match rather than any shorter ending.
            assertTrue(view.getData().toString(), view.getData().toString().endsWith(shown.get(i).substring(shown.get(i).lastIndexOf('/'))));
        }
    }

    @Test
    public void reviseTakesANoOnAQuestionPastTheSeventh() throws Exception {
        // The new question is put in ahead of the summary entry in the record's answers, with sort
        // 8.
        String summary = "{\"questionId\": \"Q208\", \"questionTitle\": \"综合评述\", \"option\": \"1\"";
        restartServerWithSeed(summary, "{\"questionId\": \"Q209\", \"questionTitle\": \"担保人是否可以联系\", \"option\": \"0\","
                + " \"desribe\": \"10000\", \"sort\": \"8\", \"questionnaireId\": \"QN02\"},\n      " + summary);
        CustomersHistoryDetActivity record = loaded(openRow(openHistory(openList()), 0));
        record.findViewById(R.id.right_btn).performClick();
        CustomersReviseActivity revise = loaded(startNext());
        // The revise screen must take a 否 on this extra question. Its submit then asks for the
        // explanation that every 否 needs.
        tap(revise, "担保人是否可以联系", R.id.rb_false);
        assertTrue(checked(revise, "担保人是否可以联系", R.id.rb_false));
        tapAfterClickThrottle(revise.findViewById(R.id.right_btn));
        expectToast(" 选否时，必须添加说明！");
    }
}
