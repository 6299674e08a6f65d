package com.ixlaren.txzlapp.function.visitfactory;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.ixlaren.txzlapp.AppTestBase;
import com.ixlaren.txzlapp.R;
import com.ixlaren.txzlapp.TestSupport;
import com.ixlaren.txzlapp.function.visitfactory.activity.VisitFactoryHistoryActivity;
import com.ixlaren.txzlapp.function.visitfactory.activity.VisitFactoryListActivity;
import com.ixlaren.txzlapp.login.activity.TaiXinLoginActivity;

import org.junit.BeforeClass;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Steps of the factory-review tests (area helper): the server pages by 2 rows so paging shows. */
public abstract class FactoryTestBase extends AppTestBase {

    @BeforeClass
    public static void serverPagedByTwo() {
        restartServerPagedBy(2);
    }

    /** Logs in as A1234 and taps the home tile 审查访厂; the list screen once both its page-1 requests are answered. */
    static ActivityController<VisitFactoryListActivity> openArea() {
        TaiXinLoginActivity home = logIn("A1234", "123456");
        int base = serverCalls("getReTaskList");
        tapHomeTile(home, "审查访厂");
        ActivityController<VisitFactoryListActivity> list = startNextController();
        awaitServerCalls("getReTaskList", base + 2);
        return list;
    }

    /** 历史 on the list screen; the history screen once both its page-1 requests are answered. */
    static VisitFactoryHistoryActivity openHistory(VisitFactoryListActivity list) {
        return openHistoryController(list).get();
    }

    /** As openHistory, with the controller that drives the screen's lifecycle. */
    static ActivityController<VisitFactoryHistoryActivity> openHistoryController(VisitFactoryListActivity list) {
        int before = serverCalls("getReTaskHistoryList");
        list.findViewById(R.id.right_btn).performClick();
        ActivityController<VisitFactoryHistoryActivity> history = startNextController();
        awaitServerCalls("getReTaskHistoryList", before + 2);
        return history;
    }

    /** Waits until the list shows these rows (fails showing the rows it has). */
    static void assertRows(Activity screen, String... expected) {
        try {
            TestSupport.waitFor(() -> rowTitles(screen).equals(Arrays.asList(expected)));
        } catch (AssertionError e) {
            assertEquals(Arrays.asList(expected), rowTitles(screen));
        }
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

    static void assertShows(Activity screen, int id, String text) {
        assertEquals(text, ((TextView) screen.findViewById(id)).getText().toString());
    }
}
