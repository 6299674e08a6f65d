/*
 * Drives the customer-management area end to end under Robolectric against the test server. Each
 * test logs in through open, which also waits for the first tab's list, then works the 个人 and 企业
 * tabs by tapping their labels and reading row texts from the fragment that tab finds. The list
 * tests check page size, load-more after a failed page, the page-1 reload on returning to a tab,
 * search, and a row's detail screen. The add tests fill a form started from the screen's right
 * button, and submit passes the form's result code back to the customer screen so the list reloads
 * with the new row first.
 */
package com.ixlaren.txzlapp.function.management;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ixlaren.txzlapp.AppTestBase;
import com.ixlaren.txzlapp.R;
import com.ixlaren.txzlapp.TestSupport;
import com.ixlaren.txzlapp.function.management.activity.CustomerManagementActivity;
import com.ixlaren.txzlapp.function.management.activity.EnterpriseAddActivity;
import com.ixlaren.txzlapp.function.management.activity.EnterpriseDetActivity;
import com.ixlaren.txzlapp.function.management.activity.PersonAddActivity;
import com.ixlaren.txzlapp.function.management.activity.PersonDetActivity;
import com.ixlaren.txzlapp.function.management.fragment.EnterpriseFragment;
import com.ixlaren.txzlapp.function.management.fragment.PersonageFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/** Personal customers, enterprise customers, adding a person, adding an enterprise. */
public class CustomerManagementTest extends AppTestBase {

    /** Logs in, taps the 客户管理 tile and waits for the first tab's list. */
    private static CustomerManagementActivity open(String loginName, String secret) {
        // openArea logs in and taps the tile; the wait lets the first tab's list request answer,
        // so callers can read rows at once.
        CustomerManagementActivity screen = openArea(loginName, secret, "客户管理");
        awaitServerReplies();
        return screen;
    }

    private static View tab(CustomerManagementActivity screen, Class<? extends Fragment> type) {
        // Returns the view of the first fragment of the asked type, and throws an AssertionError
        // naming the type when none matches instead of returning null.
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError("no tab " + type);
    }

    /** Submits the form, and hands its result to the customer screen as the system would. */
    private static void submit(CustomerManagementActivity screen, Activity form) {
        form.findViewById(R.id.right_btn).performClick();
        awaitServerReplies();
        // The form has to close itself after the add request answers; if it stays open, the test
        // fails here.
        assertTrue(form.isFinishing());
        // Robolectric records the customer screen's request for a result but never delivers one,
        // so its intent is fed back with the form's result code; the second wait lets the reload
        // that follows finish.
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        shadowOf(screen).receiveResult(request.intent, shadowOf(form).getResultCode(), null);
        awaitServerReplies();
    }

    /** Taps the tab showing name and waits for its list. */
    private static void showTab(CustomerManagementActivity screen, String name) {
        // Taps whatever view in the window shows the label; the wait lets the newly shown tab's
        // list answer.
        TestSupport.clickText(screen.getWindow().getDecorView(), name);
        awaitServerReplies();
    }

    @Test
    public void personalTabPagesSearchesKeepsTheSearchAcrossTabsAndOpensACustomer() {
        CustomerManagementActivity screen = open("A1234", "123456");
        View tab = tab(screen, PersonageFragment.class);
        List<List<String>> rows = rowTexts(tab);
        // A full first page is 10 rows; row 0 and row 3 fix the order and the three texts each
        // personal row shows.
        assertEquals(10, rows.size());
        assertEquals(Arrays.asList("陈建国", "证件类型：身份证", "证件号码：330100198001010011"), rows.get(0));
        assertEquals(Arrays.asList("孙丽", "证件类型：护照", "证件号码：E12345678"), rows.get(3));

        // A failed page is asked for again by the next tap.
        failLoadMore(tab);
        tab.findViewById(R.id.loadMoreTv).performClick();
        awaitServerReplies();
        // 10 rows from page 1 plus 2 from page 2 make 12, and row 11 is the last of them.
        assertEquals(12, rowTexts(tab).size());
        assertEquals("卫东", rowTexts(tab).get(11).get(0));
        // Back from the 企业 tab, page 1 shows again, once.
        showTab(screen, "企业");
        showTab(screen, "个人");
        // 10 rather than 12 shows the list was replaced, not kept; 20 would mean page 1 had been
        // added on top of itself.
        assertEquals(10, rowTexts(tab).size());

        search(tab, "陈");
        awaitServerReplies();
        // Searching 陈 leaves 陈建国 then 陈静, and the size check below confirms nothing else matched.
        assertEquals(Arrays.asList("陈建国", "陈静"), Arrays.asList(rowTexts(tab).get(0).get(0), rowTexts(tab).get(1).get(0)));
        assertEquals(2, rowTexts(tab).size());
        // Back from the 企业 tab, page 1 for the search text shows again.
        showTab(screen, "企业");
        showTab(screen, "个人");
        // Still 2, because the search text outlives the tab switch and the reload asks for that
        // text's page 1.
        assertEquals(2, rowTexts(tab).size());
        // Row 1 is 陈静; its detail shows the ID type and number as bare texts, without the row's
        // labels.
        PersonDetActivity detail = openRow(tab, 1);
        assertTrue(TestSupport.texts(detail).containsAll(Arrays.asList("客户详情", "陈静", "身份证", "330100198708080088")));

        // A name nobody has empties the list.
        search(tab, "无此人");
        awaitServerReplies();
        assertEquals(0, rowTexts(tab).size());
    }

    @Test
    public void enterpriseTabPagesSearchesAndShowsLicenceDates() {
        CustomerManagementActivity screen = open("A1234", "123456");
        // Switches to 企业 and waits for its list before the fragment's view is read.
        showTab(screen, "企业");
        View tab = tab(screen, EnterpriseFragment.class);
        assertEquals(10, rowTexts(tab).size());
        // Enterprise rows show the name, the ID number and the address, with no ID type.
        assertEquals(Arrays.asList("宁波恒达机械有限公司", "证件号码：330100198001010011", "地址：宁波市鄞州区创业路1号"),
                rowTexts(tab).get(0));
        failLoadMore(tab);
        tab.findViewById(R.id.loadMoreTv).performClick();
        awaitServerReplies();
        // Page 2 adds a single row here, 11 in all.
        assertEquals(11, rowTexts(tab).size());
        // Back from the 个人 tab, page 1 shows again, once.
        showTab(screen, "个人");
        showTab(screen, "企业");
        assertEquals(10, rowTexts(tab).size());

        search(tab, "州");
        awaitServerReplies();
        // 州 matches 5 companies, and row 1 is 温州瑞丰五金制品厂.
        assertEquals(5, rowTexts(tab).size());
        EnterpriseDetActivity detail = openRow(tab, 1);
        // The licence period is shown as start 至 end in one text.
        assertTrue(TestSupport.texts(detail).containsAll(Arrays.asList("企业详情", "温州瑞丰五金制品厂", "330100199003030033",
                "J3330003", "L003", "温州市龙湾区五金街3号", "91330300MA0003", "2019-03-15 至 2039-03-15")));

        search(tab, "无此企业");
        awaitServerReplies();
        assertEquals(0, rowTexts(tab).size());
    }

    @Test
    public void addPersonReloadsTheListAndEmptyNameOrQuickClickSendsNothing() throws Exception {
        CustomerManagementActivity screen = open("A1234", "123456");
        // A1234 gets a 新增 button; the read-only test checks that B5678 gets none.
        assertEquals("新增", ((TextView) screen.findViewById(R.id.right_btn_label)).getText().toString());
        screen.findViewById(R.id.right_btn).performClick();
        PersonAddActivity form = startNext();
        awaitServerReplies();
        TextView type = form.findViewById(R.id.idtype);
        // The ID type starts at 身份证 before anything is picked.
        assertEquals("身份证", type.getText().toString());

        // An empty name stops at a toast; the call count further down shows nothing was sent.
        form.findViewById(R.id.right_btn).performClick();
        assertEquals("姓名不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.custName)).setText("钱多多");
        type.performClick();
        // Item 1 of the type dialog is 护照.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        assertEquals("护照", type.getText().toString());
        ((EditText) form.findViewById(R.id.idcard)).setText("E55550000");
        // The refused click counts for the 2 s click throttle.
        form.findViewById(R.id.right_btn).performClick();
        // This tap comes within 2 s of the refused one, so the throttle stops it even though the
        // form is now valid.
        assertEquals("请勿点击太频繁！", ShadowToast.getTextOfLatestToast());
        awaitServerReplies();
        // Neither refused tap reached the server.
        assertEquals(0, serverCalls("addCupeCustomer"));

        // Waits out the throttle window so the next tap goes through.
        waitOutClickThrottle();
        submit(screen, form);
        // Three taps, one add request.
        assertEquals(1, serverCalls("addCupeCustomer"));

        View tab = tab(screen, PersonageFragment.class);
        // The reload still shows a 10-row first page, now led by the new customer with the type
        // and number entered.
        assertEquals(10, rowTexts(tab).size());
        assertEquals(Arrays.asList("钱多多", "证件类型：护照", "证件号码：E55550000"), rowTexts(tab).get(0));
    }

    private static void pickDate(TextView field, int year, int month, int day) {
        // Opens the field's date dialog, sets its DatePicker, confirms with the positive button,
        // and idles so the field's text updates.
        field.performClick();
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        TestSupport.find(dialog.getWindow().getDecorView(), DatePicker.class).updateDate(year, month, day);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
    }

    @Test
    public void addEnterpriseWithDatesReloadsTheListAndEmptyNameSendsNothing() {
        CustomerManagementActivity screen = open("A1234", "123456");
        showTab(screen, "企业");
        screen.findViewById(R.id.right_btn).performClick();
        EnterpriseAddActivity form = startNext();

        // Empty company name: a toast, and after the wait no add request has been made.
        form.findViewById(R.id.right_btn).performClick();
        assertEquals("企业名称不能为空", ShadowToast.getTextOfLatestToast());
        awaitServerReplies();
        assertEquals(0, serverCalls("addCucoCustomer"));

        ((EditText) form.findViewById(R.id.custName)).setText("天津新港物流有限公司");
        ((EditText) form.findViewById(R.id.idcard)).setText("91120000MA0099");
        ((EditText) form.findViewById(R.id.address)).setText("天津市河西区友谊路9号");
        // DatePicker months count from 0, so (2022, 0, 1) becomes 2022-01-01 and (2042, 11, 31)
        // becomes 2042-12-31.
        pickDate(form.findViewById(R.id.startDate), 2022, 0, 1);
        pickDate(form.findViewById(R.id.endDate), 2042, 11, 31);
        assertEquals("2022-01-01", ((TextView) form.findViewById(R.id.startDate)).getText().toString());
        submit(screen, form);

        View tab = tab(screen, EnterpriseFragment.class);
        assertEquals(Arrays.asList("天津新港物流有限公司", "证件号码：91120000MA0099", "地址：天津市河西区友谊路9号"),
                rowTexts(tab).get(0));
        // The new company is row 0, and its detail joins the two picked dates with 至.
        EnterpriseDetActivity detail = openRow(tab, 0);
        assertTrue(TestSupport.texts(detail).contains("2022-01-01 至 2042-12-31"));
    }

    @Test
    public void readOnlyUserSeesOwnCustomersAndNoAdd() {
        // B5678 sees one personal customer and other companies, and has no add button.
        CustomerManagementActivity screen = open("B5678", "654321");
        assertEquals(Arrays.asList(Arrays.asList("蒋红", "证件类型：身份证", "证件号码：330100198310100101")),
                rowTexts(tab(screen, PersonageFragment.class)));
        showTab(screen, "企业");
        assertEquals("义乌博远小商品有限公司", rowTexts(tab(screen, EnterpriseFragment.class)).get(0).get(0));
        assertEquals(View.GONE, screen.findViewById(R.id.right_btn).getVisibility());
    }
}
