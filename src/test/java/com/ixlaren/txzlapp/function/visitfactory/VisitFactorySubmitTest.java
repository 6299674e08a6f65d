/*
 * Walks one factory-review task through capture, preview, delete, draft save, reopening and
 * submit, then checks where the task ends up. openTask opens a row and waits for its three
 * categories. photos copies a category's attachments out of the grid's adapter, and submit taps 提交
 * after waiting out the click throttle. After submitting, the test checks that the photo files,
 * the zip and the stored photo rows are gone, that the server logged the upload, and that the task
 * has left the list and leads the history with the same photos.
 */
package com.ixlaren.txzlapp.function.visitfactory;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;

import com.ixlaren.txzlapp.R;
import com.ixlaren.txzlapp.TestSupport;
import com.ixlaren.txzlapp.common.Constants;
import com.ixlaren.txzlapp.function.clientvisit.adapter.PhotoGridAdapter;
import com.ixlaren.txzlapp.function.clientvisit.bean.BankPhoto;
import com.ixlaren.txzlapp.function.clientvisit.service.PhotoListSQLiteDAOImpl;
import com.ixlaren.txzlapp.function.visitfactory.activity.VisitFactoryDetActivity;
import com.ixlaren.txzlapp.function.visitfactory.activity.VisitFactoryHistoryActivity;
import com.ixlaren.txzlapp.function.visitfactory.activity.VisitFactoryListActivity;
import com.ixlaren.txzlapp.function.visitfactory.activity.VisitFactoryListDetActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Reviewing a factory: capture, preview, delete, save a draft, submit; the task moves to the history. */
public class VisitFactorySubmitTest extends FactoryTestBase {

    private static VisitFactoryListDetActivity openTask(VisitFactoryListActivity list, int row) {
        VisitFactoryListDetActivity task = openRow(list, row);
        // Waits until the categories are drawn, so later grid lookups don't run before the layout.
        assertCategories(task);
        return task;
    }

    /** 提交, after the 2 s the screen's throttle asks between taps. */
    private static void submit(VisitFactoryListDetActivity task) throws Exception {
        tapAfterClickThrottle(task.findViewById(R.id.submit));
    }

    private static List<BankPhoto> photos(VisitFactoryListDetActivity task, String category) {
        // A copy: the test adds the 生产现场 photos to it without touching the adapter's list.
        return new ArrayList<>(((PhotoGridAdapter) grid(task, category).getAdapter()).getAttachList());
    }

    @Test
    public void reviewIsCapturedSavedAndSubmittedIntoTheHistory() throws Exception {
        ActivityController<VisitFactoryListActivity> listScreen = openArea();
        VisitFactoryListActivity list = listScreen.get();
        VisitFactoryListDetActivity task = openTask(list, 0);
        fixLocation();
        submit(task);
        // With no photo at all, submit stops at this toast.
        assertEquals("你还没有进行任何作业", ShadowToast.getTextOfLatestToast());

        takePhoto(task, grid(task, "生产现场"));
        submit(task);
        // A photo in 生产现场 alone is refused, and the toast names the empty 访厂照片.
        assertEquals("访厂照片没有拍摄照片，请拍摄", ShadowToast.getTextOfLatestToast());

        takePhoto(task, grid(task, "访厂照片"));
        takePhoto(task, grid(task, "访厂照片"));
        // Tile 0 opens an options dialog; 预览 starts an image VIEW intent whose data ends with that
        // photo's name.
        tapTile(grid(task, "访厂照片"), 0);
        TestSupport.pickOption("预览");
        Intent view = shadowOf(TestSupport.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("image/*", view.getType());
        assertTrue(view.getData().toString().endsWith("/" + photos(task, "访厂照片").get(0).getPhotoname()));
        tapTile(grid(task, "访厂照片"), 1);
        TestSupport.pickOption("删除");
        // Deleting tile 1 leaves one of the two photos.
        assertEquals(1, photos(task, "访厂照片").size());
        // The back key asks about the unsaved change and stays; tapping outside the prompt keeps it.
        task.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        task.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        TestSupport.idle();
        assertFalse(task.isFinishing());
        assertTrue(TestSupport.dialogTexts().contains("您的更改还没有保存，确定放弃么？"));
        ShadowDialog.getLatestDialog().cancel();
        // Saving the draft lets left_btn then close the screen without a prompt.
        task.findViewById(R.id.save).performClick();
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        task.findViewById(R.id.left_btn).performClick();
        assertTrue(task.isFinishing());

        // The draft comes back when the task is opened again.
        task = openTask(list, 0);
        List<BankPhoto> sent = photos(task, "访厂照片");
        sent.addAll(photos(task, "生产现场"));
        // One photo remains in each of the two categories used.
        assertEquals(2, sent.size());
        // The grid lists the photo's name followed by an empty one, while photos returns just the
        // one photo.
        assertEquals(asList(sent.get(0).getPhotoname(), ""), tileNames(grid(task, "访厂照片")));
        for (BankPhoto photo : sent) {
            // Both draft photos exist as files; after the submit the same paths must be gone.
            assertTrue(new File(photo.getPhotopath()).isFile());
        }
        // The category tapped last has no photo (the user backs out of its camera): all are checked.
        tapTile(grid(task, "(1)所有权标签"), 0);
        TestSupport.pickOption("拍照");
        submit(task);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // Once every check passes, a confirm dialog shows this reminder, and its positive button
        // sends the task.
        assertEquals("视讯访厂专案①～⑧项照片都必须拍摄，如为“70专案”至少须10张，请注意！",
                shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        VisitFactoryListDetActivity submitted = task;
        // The send finishes in the background, so the test waits for the screen to close before
        // reading the toast.
        TestSupport.waitFor(submitted::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        for (BankPhoto photo : sent) {
            assertFalse(new File(photo.getPhotopath()).exists());
        }
        // No zip is left in the C2001A02 folder, and no photo rows remain for C2001.
        assertEquals(0, new File(Constants.SAVE_IMAGE_PATH + "C2001A02").list((dir, name) -> name.endsWith(".zip")).length);
        assertEquals(0, new PhotoListSQLiteDAOImpl(task).findAll("C2001").size());
        // The server log must hold a line for A02 and P3001 with +2 files from a reviewfactory_
        // zip with a digit-only suffix.
        assertTrue(server.log().stream().anyMatch(l -> l.matches("FILES A02 P3001 \\+2 from reviewfactory_\\d+\\.zip")));

        // Back on the list the task is gone; the history shows it first, with the files sent.
        afterServerCall("getReTaskList", () -> listScreen.pause().resume());
        // With 2-row pages, the two tasks left fill page 1.
        assertRows(list, "杭州鑫源纺织有限公司", "温州瑞丰五金制品厂");
        ActivityController<VisitFactoryHistoryActivity> historyScreen = openHistoryController(list);
        VisitFactoryHistoryActivity history = historyScreen.get();
        // The new history entry comes first, ahead of an older entry for the same company.
        assertRows(history, "宁波恒达机械有限公司", "宁波恒达机械有限公司");
        afterServerCall("getReTaskHistoryList", () -> history.findViewById(R.id.loadMoreTv).performClick());
        assertRows(history, "宁波恒达机械有限公司", "宁波恒达机械有限公司", "杭州鑫源纺织有限公司");
        // Back on the screen, page 1 shows again, once.
        afterServerCall("getReTaskHistoryList", () -> historyScreen.pause().resume());
        // Resuming replaces the three rows with page 1 alone.
        assertRows(history, "宁波恒达机械有限公司", "宁波恒达机械有限公司");
        VisitFactoryDetActivity det = openRow(history, 0);
        assertCategories(det);
        assertShows(det, R.id.prjtCode, "XM-2024-001");
        // The history detail shows exactly the photos sent, each in the category it was taken in.
        assertEquals(asList(sent.get(0).getPhotoname()), tileNames(grid(det, "访厂照片")));
        assertEquals(asList(sent.get(1).getPhotoname()), tileNames(grid(det, "生产现场")));
    }
}
