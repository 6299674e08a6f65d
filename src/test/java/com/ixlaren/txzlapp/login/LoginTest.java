/*
 * Robolectric tests of the login screen: asking for a verification code, the 60-second countdown
 * on the code button, refusal of an empty or unknown work number, and a login with a wrong and
 * then the right code. The codes are not taken from a phone. smsCode reads them from the server
 * log, which has a line "SMS <name> <code>" for each code that getVerificationCode in Actions
 * issues. A successful login is checked by the intent that opens the home screen and by the user
 * fields copied into Constants.
 */
package com.ixlaren.txzlapp.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.TextView;

import com.ixlaren.txzlapp.AppTestBase;
import com.ixlaren.txzlapp.R;
import com.ixlaren.txzlapp.TestSupport;
import com.ixlaren.txzlapp.common.Constants;
import com.ixlaren.txzlapp.login.activity.LoginActivity;
import com.ixlaren.txzlapp.login.activity.TaiXinLoginActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

/** The verification code, logging in. */
public class LoginTest extends AppTestBase {

    /**
     * Scans the log from its newest line backwards, so after repeated requests it returns the
     * latest code, and it returns null when no code was ever issued for that name.
     */
    private static String smsCode(String loginName) {
        List<String> log = server.log();
        for (int i = log.size() - 1; i >= 0; i--) {
            // The trailing space in the prefix keeps one name from matching another name that
            // starts with it, for example A1234 against A12345.
            if (log.get(i).startsWith("SMS " + loginName + " ")) {
                return log.get(i).substring(("SMS " + loginName + " ").length());
            }
        }
        return null;
    }

    @Test
    public void codeIsSentCountdownRunsAndUnknownOrEmptyNameIsRefused() {
        LoginActivity login = openLogin();
        TextView gain = login.findViewById(R.id.gain_code_btn);
        EditText name = login.findViewById(R.id.username);

        gain.performClick();
        // With the name field empty, the screen refuses with a toast before any request reaches
        // the server.
        assertEquals("请输入工号", ShadowToast.getTextOfLatestToast());

        name.setText("A1234");
        gain.performClick();
        TestSupport.waitFor(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        // The server formats the code with %06d, so it is always six digits, with leading zeros
        // when needed.
        assertTrue(smsCode("A1234").matches("\\d{6}"));
        TestSupport.waitFor(() -> gain.getText().toString().equals("60秒后重新获取"));
        // While the countdown runs the button is not clickable.
        assertTrue(!gain.isClickable());

        name.setText("Z0000");
        // Clickability is turned back on by hand, since the countdown started above has switched
        // it off.
        gain.setClickable(true);
        gain.performClick();
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertTrue(TestSupport.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("工号不存在"));
        // An unknown name is refused with code 7 before a code is stored or logged, so no SMS line
        // exists for Z0000.
        assertNull(smsCode("Z0000"));
    }

    @Test
    public void countdownEndsAfterSixtySeconds() throws Exception {
        LoginActivity login = openLogin();
        TextView gain = login.findViewById(R.id.gain_code_btn);
        ((EditText) login.findViewById(R.id.username)).setText("A1234");
        gain.performClick();
        TestSupport.waitFor(() -> gain.getText().toString().endsWith("秒后重新获取"));
        // The countdown ticks on a java.util.Timer: real seconds.
        TestSupport.waitFor(() -> gain.getText().toString().equals("获取验证码"), Duration.ofSeconds(70));
        // The 70 s wait gives the 60 s countdown some slack; once it ends, the label is reset and
        // the button can be clicked again.
        assertTrue(gain.isClickable());
    }

    @Test
    public void codeLogsInAndWrongCodeShowsServerMessage() {
        LoginActivity login = openLogin();
        ((EditText) login.findViewById(R.id.username)).setText("");
        login.findViewById(R.id.login_btn).performClick();
        // The login button's own empty-name check shows a toast that ends with ！, unlike the one
        // from the code button.
        assertEquals("请输入工号！", ShadowToast.getTextOfLatestToast());

        ((EditText) login.findViewById(R.id.username)).setText("C9012");
        login.findViewById(R.id.gain_code_btn).performClick();
        TestSupport.waitFor(() -> smsCode("C9012") != null);
        ((EditText) login.findViewById(R.id.password)).setText("000000".equals(smsCode("C9012")) ? "111111" : "000000");
        login.findViewById(R.id.login_btn).performClick();
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && TestSupport.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("工号或验证码错误"));

        ((EditText) login.findViewById(R.id.password)).setText(smsCode("C9012"));
        login.findViewById(R.id.login_btn).performClick();
        TestSupport.waitFor(() -> shadowOf(TestSupport.app()).peekNextStartedActivity() != null);
        assertEquals(TaiXinLoginActivity.class.getName(),
                shadowOf(TestSupport.app()).peekNextStartedActivity().getComponent().getClassName());
        // The home screen gets the login name as the string extra usernameStr, and reading it
        // consumes the intent.
        assertEquals("C9012", shadowOf(TestSupport.app()).getNextStartedActivity().getStringExtra("usernameStr"));
        // These values come from the record of user C9012 in the server's reply; note that
        // videoTimeLimit, visitFactory and machineHand are compared as numbers.
        assertEquals("u1003", Constants.userId);
        assertEquals("王强", Constants.userName);
        assertEquals(300, Constants.videoTimeLimit);
        assertEquals(0, Constants.visitFactory);
        assertEquals(1, Constants.machineHand);
    }
}
