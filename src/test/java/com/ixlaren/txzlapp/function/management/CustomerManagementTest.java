package com.ixlaren.txzlapp.function.management;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ixlaren.txzlapp.AppTestBase;
import com.ixlaren.txzlapp.R;
import com.ixlaren.txzlapp.TestSupport;
import com.ixlaren.txzlapp.common.http.ServerAdaptor;
import com.ixlaren.txzlapp.function.management.activity.CustomerManagementActivity;
import com.ixlaren.txzlapp.function.management.activity.EnterpriseAddActivity;
import com.ixlaren.txzlapp.function.management.activity.EnterpriseDetActivity;
import com.ixlaren.txzlapp.function.management.activity.PersonAddActivity;
import com.ixlaren.txzlapp.function.management.activity.PersonDetActivity;
import com.ixlaren.txzlapp.function.management.fragment.EnterpriseFragment;
import com.ixlaren.txzlapp.function.management.fragment.PersonageFragment;
import com.ixlaren.txzlapp.login.activity.TaiXinLoginActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** J9 personal customers, J10 enterprise customers, J11 add a person, J12 add an enterprise. */
public class CustomerManagementTest extends AppTestBase {

    /** Logs in, taps the 客户管理 tile and waits for the first tab's list. */
    private static CustomerManagementActivity open(String loginName, String secret) {
        TaiXinLoginActivity home = logIn(loginName, secret);
        GridView grid = home.findViewById(R.id.contact_top_grid);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        CustomerManagementActivity screen = startNext();
        settle();
        return screen;
    }

    /** Waits until no server call of the app is under way, then runs what the replies posted. */
    private static void settle() {
        TestSupport.waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> Arrays.stream(
                t.getStackTrace()).anyMatch(f -> f.getClassName().startsWith(ServerAdaptor.class.getName()))));
        TestSupport.idle();
    }

    private static View tab(CustomerManagementActivity screen, Class<? extends Fragment> type) {
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError("no tab " + type);
    }

    private static List<List<String>> rows(View tab) {
        ListView list = tab.findViewById(R.id.relief_charge_list);
        List<List<String>> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            out.add(TestSupport.texts(list.getAdapter().getView(i, null, list)));
        }
        return out;
    }

    private static <T extends Activity> T tapRow(View tab, int position) {
        ListView list = tab.findViewById(R.id.relief_charge_list);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        return startNext();
    }

    private static void search(View tab, String name) {
        ((EditText) tab.findViewById(R.id.notice_search)).setText(name);
        settle();
    }

    private static List<String> shown(Activity activity) {
        return TestSupport.texts(activity.getWindow().getDecorView());
    }

    private static long calls(String action) {
        return server.log().stream().filter(line -> line.contains(action)).count();
    }

    /** Submits the form, and hands its result to the customer screen as the system would. */
    private static void submit(CustomerManagementActivity screen, Activity form) {
        form.findViewById(R.id.right_btn).performClick();
        settle();
        assertTrue(form.isFinishing());
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        shadowOf(screen).receiveResult(request.intent, shadowOf(form).getResultCode(), null);
        settle();
    }

    @Test
    public void personalTabPagesSearchesAndOpensACustomer() {
        CustomerManagementActivity screen = open("A1234", "123456");
        View tab = tab(screen, PersonageFragment.class);
        List<List<String>> rows = rows(tab);
        assertEquals(10, rows.size());
        assertEquals(Arrays.asList("陈建国", "证件类型：身份证", "证件号码：330100198001010011"), rows.get(0));
        assertEquals(Arrays.asList("孙丽", "证件类型：护照", "证件号码：E12345678"), rows.get(3));

        tab.findViewById(R.id.loadMoreTv).performClick();
        settle();
        assertEquals(12, rows(tab).size());
        assertEquals("卫东", rows(tab).get(11).get(0));

        search(tab, "陈");
        assertEquals(Arrays.asList("陈建国", "陈静"), Arrays.asList(rows(tab).get(0).get(0), rows(tab).get(1).get(0)));
        assertEquals(2, rows(tab).size());
        PersonDetActivity detail = tapRow(tab, 1);
        assertTrue(shown(detail).containsAll(Arrays.asList("客户详情", "陈静", "身份证", "330100198708080088")));

        // A name nobody has empties the list.
        search(tab, "无此人");
        assertEquals(0, rows(tab).size());
    }

    @Test
    public void enterpriseTabPagesSearchesAndShowsLicenceDates() {
        CustomerManagementActivity screen = open("A1234", "123456");
        TestSupport.clickText(screen.getWindow().getDecorView(), "企业");
        settle();
        View tab = tab(screen, EnterpriseFragment.class);
        assertEquals(10, rows(tab).size());
        assertEquals(Arrays.asList("宁波恒达机械有限公司", "证件号码：330100198001010011", "地址：宁波市鄞州区创业路1号"),
                rows(tab).get(0));
        tab.findViewById(R.id.loadMoreTv).performClick();
        settle();
        assertEquals(11, rows(tab).size());

        search(tab, "州");
        assertEquals(5, rows(tab).size());
        EnterpriseDetActivity detail = tapRow(tab, 1);
        assertTrue(shown(detail).containsAll(Arrays.asList("企业详情", "温州瑞丰五金制品厂", "330100199003030033",
                "J3330003", "L003", "温州市龙湾区五金街3号", "91330300MA0003", "2019-03-15 至 2039-03-15")));

        search(tab, "无此企业");
        assertEquals(0, rows(tab).size());
    }

    @Test
    public void addPersonReloadsTheListAndEmptyNameOrQuickClickSendsNothing() throws Exception {
        CustomerManagementActivity screen = open("A1234", "123456");
        assertEquals("新增", ((TextView) screen.findViewById(R.id.right_btn_label)).getText().toString());
        screen.findViewById(R.id.right_btn).performClick();
        PersonAddActivity form = startNext();
        settle();
        TextView type = form.findViewById(R.id.idtype);
        assertEquals("身份证", type.getText().toString());

        form.findViewById(R.id.right_btn).performClick();
        assertEquals("姓名不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.custName)).setText("钱多多");
        type.performClick();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        assertEquals("护照", type.getText().toString());
        ((EditText) form.findViewById(R.id.idcard)).setText("E55550000");
        // The refused click counts for the 2 s click throttle (on the real clock).
        form.findViewById(R.id.right_btn).performClick();
        assertEquals("请勿点击太频繁！", ShadowToast.getTextOfLatestToast());
        settle();
        assertEquals(0, calls("addCupeCustomer"));

        Thread.sleep(2100);
        submit(screen, form);
        assertEquals(1, calls("addCupeCustomer"));

        View tab = tab(screen, PersonageFragment.class);
        assertEquals(10, rows(tab).size());
        assertEquals(Arrays.asList("钱多多", "证件类型：护照", "证件号码：E55550000"), rows(tab).get(0));
    }

    private static DatePicker datePicker(View view) {
        if (view instanceof DatePicker) {
            return (DatePicker) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                DatePicker found = datePicker(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void pickDate(TextView field, int year, int month, int day) {
        field.performClick();
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        datePicker(dialog.getWindow().getDecorView()).updateDate(year, month, day);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
    }

    @Test
    public void addEnterpriseWithDatesReloadsTheListAndEmptyNameSendsNothing() {
        CustomerManagementActivity screen = open("A1234", "123456");
        TestSupport.clickText(screen.getWindow().getDecorView(), "企业");
        settle();
        screen.findViewById(R.id.right_btn).performClick();
        EnterpriseAddActivity form = startNext();

        form.findViewById(R.id.right_btn).performClick();
        assertEquals("企业名称不能为空", ShadowToast.getTextOfLatestToast());
        settle();
        assertEquals(0, calls("addCucoCustomer"));

        ((EditText) form.findViewById(R.id.custName)).setText("天津新港物流有限公司");
        ((EditText) form.findViewById(R.id.idcard)).setText("91120000MA0099");
        ((EditText) form.findViewById(R.id.address)).setText("天津市河西区友谊路9号");
        pickDate(form.findViewById(R.id.startDate), 2022, 0, 1);
        pickDate(form.findViewById(R.id.endDate), 2042, 11, 31);
        assertEquals("2022-01-01", ((TextView) form.findViewById(R.id.startDate)).getText().toString());
        submit(screen, form);

        View tab = tab(screen, EnterpriseFragment.class);
        assertEquals(Arrays.asList("天津新港物流有限公司", "证件号码：91120000MA0099", "地址：天津市河西区友谊路9号"),
                rows(tab).get(0));
        EnterpriseDetActivity detail = tapRow(tab, 0);
        assertTrue(shown(detail).contains("2022-01-01 至 2042-12-31"));
    }

    @Test
    public void readOnlyUserSeesOwnCustomersAndNoAdd() {
        CustomerManagementActivity screen = open("B5678", "654321");
        assertEquals(Arrays.asList(Arrays.asList("蒋红", "证件类型：身份证", "证件号码：330100198310100101")),
                rows(tab(screen, PersonageFragment.class)));
        TestSupport.clickText(screen.getWindow().getDecorView(), "企业");
        settle();
        assertEquals("义乌博远小商品有限公司", rows(tab(screen, EnterpriseFragment.class)).get(0).get(0));
        assertEquals(View.GONE, screen.findViewById(R.id.right_btn).getVisibility());
    }
}
