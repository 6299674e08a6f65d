/*
 * Robolectric tests, run with native graphics so bitmaps hold real pixels, go through the
 * client-visit feature against a local test server that pages the task list by two. They cover the
 * task list with load more and search, the detail screen, and the collect screen, whose category
 * blocks each hold a grid of files ending in an add tile. They also take watermarked photos, save
 * drafts to the tb_photo table, submit them to the server, record videos with a shadow camera and
 * recorder, and preview downloaded and local files. The private helpers at the end perform single
 * app steps, such as opening a row, tapping a tile or handing back a recorder result, which the
 * tests chain together.
 */
package com.ixlaren.txzlapp.function.clientvisit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.ixlaren.txzlapp.AppTestBase;
import com.ixlaren.txzlapp.R;
import com.ixlaren.txzlapp.TestSupport;
import com.ixlaren.txzlapp.common.Constants;
import com.ixlaren.txzlapp.common.DatabaseHelper;
import com.ixlaren.txzlapp.common.utils.attach.GetFileWithProgress;
import com.ixlaren.txzlapp.function.clientvisit.activity.ClientVisitDetActivity;
import com.ixlaren.txzlapp.function.clientvisit.activity.ClientVisitListActivity;
import com.ixlaren.txzlapp.function.clientvisit.activity.CollectListActivity;
import com.ixlaren.txzlapp.function.clientvisit.activity.ImgPreviewActivity;
import com.ixlaren.txzlapp.function.clientvisit.activity.VideoActivity;
import com.ixlaren.txzlapp.function.clientvisit.bean.BankPhoto;
import com.ixlaren.txzlapp.function.clientvisit.service.PhotoListSQLiteDAOImpl;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;


/** Finding a client-visit task, recording a visit, recording a video, the preview. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ClientVisitTest extends AppTestBase {

    /** The server pages the task list by two here, so the three tasks of A1234 need load more. */
    @BeforeClass
    public static void serverPagedByTwo() {
        // Test 625 stops this server and calls this again in its finally block, so every test
        // starts against the same two-per-page server.
        restartServerPagedBy(2);
    }

    @Test
    public void taskListPagesFiltersAndOpensTheTaskAndKeepsTheSearchOnReturn() {
        // The list is kept as a controller so the test can later pause and resume it as if
        // returning from the detail screen.
        tapHomeTile(logIn("A1234", "123456"), "客户拜访");
        ActivityController<ClientVisitListActivity> screen = startNextController();
        ClientVisitListActivity list = loaded(screen.get());
        ListView rows = list.findViewById(R.id.relief_charge_list);
        // Two rows make up the first server page, and the third task arrives only through load
        // more.
        assertEquals(2, rows.getAdapter().getCount());
        list.findViewById(R.id.loadMoreTv).performClick();
        // Loading runs off the main thread and posts back, so the count is polled rather than read
        // at once.
        TestSupport.waitFor(() -> rows.getAdapter().getCount() == 3);
        assertEquals("温州瑞丰五金制品厂", rowTitles(list).get(2));
        // Load more past the end adds nothing.
        list.findViewById(R.id.loadMoreTv).performClick();
        // The load-more view showing again marks the end of the empty request, and only then is
        // the unchanged count of 3 meaningful.
        TestSupport.waitFor(() -> list.findViewById(R.id.loadMoreTv).getVisibility() == View.VISIBLE);
        assertEquals(3, rows.getAdapter().getCount());

        search(list, "鑫源", 1);
        assertEquals("杭州鑫源纺织有限公司", rowTitles(list).get(0));

        ClientVisitDetActivity det = openRow(list, 0);
        List<String> shown = TestSupport.texts(det.getWindow().getDecorView());
        // The list of all shown texts is the failure message, so a missing value shows what the
        // screen had instead.
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("杭州鑫源纺织有限公司", "KH2002", "2024-04-05")));

        // Back on the list, page 1 for the search text shows again.
        afterServerCall("getTaskListV2", () -> screen.pause().resume());
        // Only the single search match comes back, not all three tasks, so the search text
        // survived the pause.
        assertEquals(Arrays.asList("杭州鑫源纺织有限公司"), rowTitles(list));
    }

    @Test
    public void loadMoreThatFailedAsksForTheSamePageAgain() {
        ClientVisitListActivity list = openList();
        ListView rows = list.findViewById(R.id.relief_charge_list);
        // The failed next-page request leaves the list at two rows. Clicking again must still
        // fetch the third task, which only happens if the failure did not advance the page number.
        failLoadMore(list);
        assertEquals(TestSupport.app().getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
        list.findViewById(R.id.loadMoreTv).performClick();
        TestSupport.waitFor(() -> rows.getAdapter().getCount() == 3);
        assertEquals("温州瑞丰五金制品厂", rowTitles(list).get(2));
    }

    @Test
    public void visitPhotosAreSavedAsDraftThenSubmittedToTheTask() throws Exception {
        ClientVisitListActivity list = openList();
        CollectListActivity collect = openCollect(openRow(list, 0));
        // Task C2001 shows three category blocks.
        assertEquals(3, ((ViewGroup) collect.findViewById(R.id.ll_whole)).getChildCount());
        // Category 0 already holds one file from the server, followed by the add tile, whose name
        // is empty.
        assertEquals(Arrays.asList("B01_F11_00120240402100000.png", ""), tileNames(grid(collect, 0)));
        assertEquals(1, grid(collect, 1).getCount());

        // Submit sits behind a click throttle. With only server files present it refuses with a
        // toast instead of sending.
        tapAfterClickThrottle(collect.findViewById(R.id.submit));
        assertEquals("你还没有进行任何作业", ShadowToast.getTextOfLatestToast());
        tapTile(grid(collect, 0), 0);
        TestSupport.pickOption("删除");
        // Files that already came from the server cannot be deleted from the tile menu.
        assertEquals("该文件已经提交，无法删除", ShadowToast.getTextOfLatestToast());
        // Clears the start queue so that the null check below concerns only the photo attempt.
        forgetStarts(collect);
        tapTile(grid(collect, 1), 0);
        TestSupport.pickOption("拍照");
        // showedToast searches every toast shown, since the location failure need not be the
        // latest one.
        assertTrue(ShadowToast.showedToast("获取位置信息失败，请稍后重试"));
        assertNull(shadowOf(collect).getNextStartedActivityForResult());

        // With a fixed location the photo gets its coordinates and the camera step can go on.
        fixLocation();
        takePhoto(collect, grid(collect, 1));
        takePhoto(collect, grid(collect, 2));
        File photo = new File(localPath(collect, 1, 0));
        Bitmap taken = BitmapFactory.decodeFile(photo.getPath());
        // The captured photo keeps its 800 x 600 size after the watermark is drawn.
        assertEquals(800, taken.getWidth());
        assertEquals(600, taken.getHeight());
        // The watermark: logo top left, three white lines at the bottom right (user and time,
        // address, coordinates, one text height apart), plain picture elsewhere.
        assertNotEquals(taken.getPixel(400, 300), taken.getPixel(80, 80));
        for (int line = 0; line < 3; line++) {
            assertTrue(whitePixels(taken, 400, 565 - 35 * line, 800, 600 - 35 * line) > 50);
        }
        // The central 400 x 200 box must hold no white text at all.
        assertEquals(0, whitePixels(taken, 200, 200, 600, 400));

        collect.findViewById(R.id.save).performClick();
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        collect.finish();
        // Reopening rebuilds the grids from the saved draft plus the server files, so each
        // category holds one file and the add tile.
        collect = openCollect(openRow(list, 0));
        assertEquals(2, grid(collect, 0).getCount());
        assertEquals(2, grid(collect, 1).getCount());
        assertEquals(2, grid(collect, 2).getCount());
        // The draft points at the same file on disk rather than a copy.
        assertEquals(photo.getPath(), localPath(collect, 1, 0));

        tapAfterClickThrottle(collect.findViewById(R.id.submit));
        // The upload goes over real sockets to the test server, so the wait is longer than the
        // usual ten seconds.
        TestSupport.waitFor(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()), Duration.ofSeconds(30));
        Intent back = shadowOf(collect).getNextStartedActivity();
        assertEquals(ClientVisitListActivity.class.getName(), back.getComponent().getClassName());
        // A successful submit removes both the local photo file and the draft rows for task C2001.
        assertFalse(photo.exists());
        assertTrue(new PhotoListSQLiteDAOImpl(collect).findAll("C2001").isEmpty());

        // The list the app goes back to shows the task with its three files on the server.
        list = loaded(launch(back));
        collect = openCollect(openRow(list, 0));
        assertEquals(2, grid(collect, 0).getCount());
        BankPhoto sent = (BankPhoto) grid(collect, 1).getItemAtPosition(0);
        assertEquals(photo.getName(), sent.getPhotoname());
        // The file now carries a server URL under the test server's /files/ path instead of a
        // local path.
        assertTrue(sent.getServicePath().startsWith("http://" + address() + "/files/"));
        assertEquals(2, grid(collect, 1).getCount());
        assertEquals(2, grid(collect, 2).getCount());
        // Downloading it back and decoding it to a width of 800 shows that the whole image was
        // uploaded.
        try (InputStream in = new URL(sent.getServicePath()).openStream()) {
            assertEquals(800, BitmapFactory.decodeStream(in).getWidth());
        }
    }

    @Test
    public void tileOptionsPreviewServerAndLocalFilesAndDeleteOnlyLocalOnes() throws Exception {
        CollectListActivity collect = openCollect(openRow(openList(), 0));
        tapTile(grid(collect, 0), 0);
        TestSupport.pickOption("预览");
        // A server file is downloaded before the viewer opens, so the test waits for the start
        // instead of expecting it at once.
        TestSupport.waitFor(() -> shadowOf(TestSupport.app()).peekNextStartedActivity() != null);
        // The server's sample image is 160 pixels wide and is saved under SAVE_IMAGE_PATH by its
        // own name.
        assertEquals(160, viewedImage(Constants.SAVE_IMAGE_PATH + "B01_F11_00120240402100000.png").getWidth());

        fixLocation();
        takePhoto(collect, grid(collect, 1));
        tapTile(grid(collect, 1), 0);
        TestSupport.pickOption("预览");
        // A local photo is shown straight from its own path, at its full width of 800.
        assertEquals(800, viewedImage(localPath(collect, 1, 0)).getWidth());
        tapTile(grid(collect, 1), 0);
        TestSupport.pickOption("删除");
        // Deleting the local photo leaves only the add tile.
        assertEquals(1, grid(collect, 1).getCount());
    }

    @Test
    public void videoIsRecordedUntilTappedOrTheLimitAndBackCancels() throws Exception {
        // Row 1 is the task without files, so each video lands at position 0 of category 0.
        CollectListActivity collect = openCollect(openRow(openList(), 1));
        VideoActivity video = openVideo(collect, 0);
        TextView timer = video.findViewById(R.id.video_time);
        video.findViewById(R.id.video_control_btn).performClick();
        MediaRecorder recorder = recorder(video);
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(recorder).getState());
        // The recorder writes to the path the collect screen passed in the PATH extra.
        assertEquals(video.getIntent().getStringExtra(VideoActivity.PATH), shadowOf(recorder).getOutputPath());
        // The timer ticks on real time, so one second has to pass before it shows 00:01.
        TestSupport.waitFor(() -> "00:01".equals(timer.getText().toString()));
        video.findViewById(R.id.video_control_btn).performClick();
        String first = returnVideo(collect, video);
        assertEquals(first, localPath(collect, 0, 0));
        assertTrue(first.endsWith(".mp4"));

        video = openVideo(collect, 0);
        video.findViewById(R.id.video_control_btn).performClick();
        recorder = recorder(video);
        // The limit is passed in seconds and the recorder takes milliseconds, hence the factor of
        // 1000.
        assertEquals(Constants.videoTimeLimit * 1000, shadowOf(recorder).getMaxDuration());
        // Reaching the limit is simulated through the recorder's info listener, and the screen
        // must then finish with a result on its own.
        shadowOf(recorder).getInfoListener().onInfo(recorder, MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED, 0);
        returnVideo(collect, video);
        // Two videos plus the add tile make three tiles.
        assertEquals(3, grid(collect, 0).getCount());

        video = openVideo(collect, 0);
        // The left action leaves without a result, so the grid keeps its three tiles.
        video.findViewById(R.id.img_action_left).performClick();
        assertTrue(video.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(video).getResultCode());
        assertEquals(3, grid(collect, 0).getCount());

        // Sent to the background while recording: its surface goes, and the recording so far is
        // finished and returned.
        video = openVideo(collect, 0);
        video.findViewById(R.id.video_control_btn).performClick();
        SurfaceView surface = video.findViewById(R.id.capture_surfaceview);
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(surface)).getFakeSurfaceHolder();
        // The callbacks are copied first so that a callback removing itself cannot disturb the
        // loop.
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceDestroyed(holder);
        }
        returnVideo(collect, video);
        assertEquals(4, grid(collect, 0).getCount());
    }

    @Test
    public void previewDownloadsServerFilesShowsVideoFrameAndCounts() throws Exception {
        // A read-only user's grids have no add tile: with nothing collected, preview says so too.
        CollectListActivity readOnly = openCollect(openRow(openAreaList("B5678", "654321", "客户拜访"), 0));
        readOnly.findViewById(R.id.look).performClick();
        assertEquals("请先采集信息", ShadowToast.getTextOfLatestToast());
        // Clearing toasts makes sure the next assertion sees a new toast and not the one above.
        ShadowToast.reset();
        ClientVisitListActivity list = openList();
        CollectListActivity empty = openCollect(openRow(list, 1));
        empty.findViewById(R.id.look).performClick();
        assertEquals("请先采集信息", ShadowToast.getTextOfLatestToast());

        CollectListActivity collect = openCollect(openRow(list, 0));
        VideoActivity video = openVideo(collect, 1);
        video.findViewById(R.id.video_control_btn).performClick();
        // Starting and at once stopping gives a finished video to preview.
        video.findViewById(R.id.video_control_btn).performClick();
        String path = returnVideo(collect, video);
        Bitmap frame = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        // Registers a frame at time 1 for the recorded path so that frame extraction for the video
        // page returns a bitmap.
        ShadowMediaMetadataRetriever.addFrame(path, 1, frame);

        collect.findViewById(R.id.look).performClick();
        ImgPreviewActivity preview = startNext();
        TextView counter = preview.findViewById(R.id.right_btn_label);
        // Page 1 of 2: the server image followed by the new video.
        assertEquals("1/2", counter.getText().toString());
        ViewPager pager = preview.findViewById(R.id.preview_main);
        // The ViewPager creates its pages only once it is measured and laid out.
        TestSupport.layOut(preview);
        File downloaded = new File(Constants.SAVE_IMAGE_PATH + "temp/C2001A01/B01_F11_00120240402100000.png");
        // The download runs on another thread, so the test waits for a non-empty file and a
        // drawable on page 0.
        TestSupport.waitFor(() -> downloaded.length() > 0 && ((ImageView) page(pager, 0).findViewById(R.id.img)).getDrawable() != null);

        pager.setCurrentItem(1);
        TestSupport.layOut(preview);
        assertEquals("2/2", counter.getText().toString());
        // The video page shows its play button over the extracted frame.
        assertEquals(View.VISIBLE, page(pager, 1).findViewById(R.id.video_start).getVisibility());
        assertNotNull(((ImageView) page(pager, 1).findViewById(R.id.img)).getDrawable());
    }

    @Test
    public void backWithUnsavedPhotosAsksAndSavesOnlyLocalFilesAndAFailedSaveKeepsTheDraft() throws Exception {
        ClientVisitListActivity list = openList();
        CollectListActivity collect = openCollect(openRow(list, 0));
        fixLocation();
        takePhoto(collect, grid(collect, 1));
        // A full back press is a key down followed by a key up, and the looper runs so the prompt
        // dialog appears.
        collect.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        collect.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        TestSupport.idle();
        assertFalse(collect.isFinishing());
        assertTrue(TestSupport.dialogTexts().contains("您的更改还没有保存，确定放弃么？"));
        TestSupport.clickInDialog("保存");
        // Choosing Save in the prompt stores the draft and closes the screen.
        assertTrue(collect.isFinishing());

        // Only the photo is stored, not the server file of the first category as well.
        collect = openCollect(openRow(list, 0));
        SQLiteDatabase db = DatabaseHelper.getInstance(collect).getWritableDatabase();
        // Exactly one row exists, so the server file of category 0 was not stored as a draft.
        assertEquals(1, DatabaseUtils.longForQuery(db, "select count(*) from tb_photo", null));
        assertEquals(2, grid(collect, 0).getCount());
        assertEquals(2, grid(collect, 1).getCount());
        String kept = localPath(collect, 1, 0);

        // A save whose insert fails (as on a full disk) says so and keeps the draft saved before.
        db.execSQL("create trigger disk_full before insert on tb_photo begin select raise(abort, 'disk full'); end");
        try {
            takePhoto(collect, grid(collect, 2));
            collect.findViewById(R.id.save).performClick();
            assertEquals("保存失败", ShadowToast.getTextOfLatestToast());
        } finally {
            // The trigger is dropped in finally, even if an assertion above fails.
            db.execSQL("drop trigger disk_full");
        }
        List<BankPhoto> saved = new PhotoListSQLiteDAOImpl(collect).findAll("C2001");
        // The failed save left the earlier single row in place, still pointing at the kept photo.
        assertEquals(1, saved.size());
        assertEquals(kept, saved.get(0).getPhotopath());
    }

    @Test
    public void collectScreenOpenedWithoutNetworkSaysSoAndIsNotBlocked() {
        ClientVisitDetActivity det = openRow(openList(), 0);
        ConnectivityManager network = (ConnectivityManager) TestSupport.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline.
        shadowOf(network).setActiveNetworkInfo(null);
        det.findViewById(R.id.startcollect).performClick();
        startNext();
        assertEquals(TestSupport.app().getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
        // Being offline shows a toast, but no dialog stays open to block the screen.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void previewLeftBeforeAFailedDownloadEndsDoesNotCrash() throws Exception {
        CollectListActivity collect = openCollect(openRow(openList(), 0));
        collect.findViewById(R.id.look).performClick();
        // The server's address now takes the download's connection and answers nothing until
        // the user has left the preview; then the connection drops and the download fails.
        int port = server.port();
        // Stops the server and binds a plain socket to its port, so the download connects but
        // never gets an answer.
        server.stop();
        try (ServerSocket silent = new ServerSocket()) {
            silent.setReuseAddress(true);
            // The accept timeout makes the test fail after ten seconds instead of hanging if no
            // download ever connects.
            silent.setSoTimeout(10000);
            silent.bind(new InetSocketAddress("127.0.0.1", port));
            ActivityController<ImgPreviewActivity> preview = startNextController();
            try (Socket download = silent.accept()) {
                // The preview is destroyed while its download still waits. Closing the listener,
                // and then the accepted socket at the end of the try, drops the connection so the
                // download fails.
                preview.pause().stop().destroy();
                silent.close();
            }
            // The download has ended once no thread has a GetFileWithProgress frame on its stack.
            // Running the looper afterwards delivers its failure to the destroyed screen, which
            // must not throw.
            TestSupport.waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> Arrays.stream(
                    t.getStackTrace()).anyMatch(f -> f.getClassName().startsWith(GetFileWithProgress.class.getName()))));
            TestSupport.idle();
        } finally {
            restartServerPagedBy(2);
        }
    }

    // ------------------------------------------------------------------ steps through the app

    private static ClientVisitListActivity openList() {
        return openAreaList("A1234", "123456", "客户拜访");
    }

    /**
     * The first page arrives asynchronously, and callers need rows before they open one.
     */
    private static ClientVisitListActivity loaded(ClientVisitListActivity list) {
        ListView rows = list.findViewById(R.id.relief_charge_list);
        TestSupport.waitFor(() -> rows.getAdapter().getCount() > 0);
        return list;
    }

    private static CollectListActivity openCollect(ClientVisitDetActivity det) {
        det.findViewById(R.id.startcollect).performClick();
        CollectListActivity collect = startNext();
        // The category blocks are built after the task's files load, so the helper waits for the
        // first one.
        TestSupport.waitFor(() -> ((ViewGroup) collect.findViewById(R.id.ll_whole)).getChildCount() > 0);
        return collect;
    }

    private static GridView grid(CollectListActivity collect, int category) {
        // Category n is the nth child of ll_whole, and each block holds its own attachment grid.
        View block = ((ViewGroup) collect.findViewById(R.id.ll_whole)).getChildAt(category);
        return block.findViewById(R.id.field_attachment_grid);
    }

    /** 视频 on the add tile of a category opens the recorder with a back camera whose surface is ready. */
    private static VideoActivity openVideo(CollectListActivity collect, int category) {
        // Registers one back camera with id 0 and a 320 x 240 QVGA profile for it, so the recorder
        // has a camera and a profile to set up from.
        ShadowCamera.clearCameraInfo();
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_QVGA, ShadowCamcorderProfile.createProfile(
                10, 0, CamcorderProfile.QUALITY_QVGA, 15, 320, 240, 2, MediaRecorder.VideoEncoder.H264,
                2, 48000, MediaRecorder.AudioEncoder.AAC, 1));
        GridView grid = grid(collect, category);
        forgetStarts(collect);
        // The add tile is always last in the grid, so it sits at count minus one.
        tapTile(grid, grid.getCount() - 1);
        TestSupport.pickOption("视频");
        ShadowActivity.IntentForResult request = shadowOf(collect).peekNextStartedActivityForResult();
        // The time limit is passed as an extra, and -1 marks it as missing.
        assertEquals(Constants.videoTimeLimit, request.intent.getIntExtra(VideoActivity.TIME_LIMIT, -1));
        VideoActivity video = launch(request.intent);
        SurfaceView surface = video.findViewById(R.id.capture_surfaceview);
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(surface)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            // Calling surfaceCreated on every callback stands in for the surface becoming ready,
            // which the recorder needs before it starts.
            callback.surfaceCreated(holder);
        }
        return video;
    }

    /** The recorder screen closed with a result, delivered back to the collect screen; returns the video's path. */
    private static String returnVideo(CollectListActivity collect, VideoActivity video) {
        assertTrue(video.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(video).getResultCode());
        // Takes the pending request and hands RESULT_OK back with no data, so the path is read
        // from the request's own PATH extra.
        ShadowActivity.IntentForResult request = shadowOf(collect).getNextStartedActivityForResult();
        shadowOf(collect).receiveResult(request.intent, Activity.RESULT_OK, null);
        TestSupport.idle();
        return request.intent.getStringExtra(VideoActivity.PATH);
    }

    private static MediaRecorder recorder(VideoActivity video) throws Exception {
        // mRecorder is private, so the recorder is read by reflection.
        Field f = VideoActivity.class.getDeclaredField("mRecorder");
        f.setAccessible(true);
        return (MediaRecorder) f.get(video);
    }

    /** The viewer the app opened shows the image file at path, through the FileProvider. */
    private static Bitmap viewedImage(String path) throws Exception {
        Intent view = shadowOf(TestSupport.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("image/*", view.getType());
        // The content URI ends with the file's name, and the image is read back through the
        // content resolver as the viewer would read it.
        assertEquals(new File(path).getName(), view.getData().getLastPathSegment());
        try (InputStream in = TestSupport.app().getContentResolver().openInputStream(view.getData())) {
            return BitmapFactory.decodeStream(in);
        }
    }

    private static String localPath(CollectListActivity collect, int category, int position) {
        return ((BankPhoto) grid(collect, category).getItemAtPosition(position)).getPhotopath();
    }

    /**
     * Counts the pixels in the half-open box [left, right) x [top, bottom) whose red, green and
     * blue values are all above 230.
     */
    private static int whitePixels(Bitmap b, int left, int top, int right, int bottom) {
        int n = 0;
        for (int x = left; x < right; x++) {
            for (int y = top; y < bottom; y++) {
                int c = b.getPixel(x, y);
                if (Color.red(c) > 230 && Color.green(c) > 230 && Color.blue(c) > 230) {
                    n++;
                }
            }
        }
        return n;
    }

    private static View page(ViewPager pager, int position) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // Child order does not follow page order, so a page is found by its left edge: with a
            // width of 1080, page 1 starts at 1080.
            if (page.getLeft() == position * pager.getWidth()) {
                return page;
            }
        }
        throw new AssertionError("page " + position + " not made");
    }

    /**
     * Forgets the activity starts recorded so far: Robolectric keeps every start (also plain
     * startActivity) in one queue that getNextStartedActivityForResult reads from the oldest.
     */
    private static void forgetStarts(Activity activity) {
        // Drains the queue: each call removes the oldest entry until none is left.
        while (shadowOf(activity).getNextStartedActivityForResult() != null) {
        }
    }

}
