package com.ixlaren.txzlapp;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command (not part of the test run): the stub server on 127.0.0.1, then the
 * app under Robolectric from its launcher, MainActivity, pointed at that server through its
 * settings screen, then logged in as the seed user A1234. Each screen is saved as a PNG under target/screens/ and its texts are printed.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTestBase {

    static void show(View root, String name) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== " + name + " (" + file + "): " + TestSupport.texts(root));
    }

    @Test
    public void start() throws Exception {
        TestSupport.grantAll();
        TestSupport.enableLocation();
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        show(main.getWindow().getDecorView(), "1-main");
        Dialog notice = ShadowDialog.getLatestDialog();
        show(notice.getWindow().getDecorView(), "2-privacy-notice");
        TestSupport.clickText(notice.getWindow().getDecorView(), "同意");

        main.findViewById(R.id.settingBtn).performClick();
        Activity settings = startNext();
        ((EditText) settings.findViewById(R.id.tosetip)).setText(address());
        ((EditText) settings.findViewById(R.id.member_edit)).setText(address());
        show(settings.getWindow().getDecorView(), "3-settings");
        settings.findViewById(R.id.right_btn).performClick();

        main.findViewById(R.id.china).performClick();
        Activity login = startNext();
        show(login.getWindow().getDecorView(), "4-login");

        ((EditText) login.findViewById(R.id.username)).setText("A1234");
        ((EditText) login.findViewById(R.id.password)).setText("123456");
        login.findViewById(R.id.login_btn).performClick();
        TestSupport.waitFor(() -> shadowOf(TestSupport.app()).peekNextStartedActivity() != null);
        show(startNext().getWindow().getDecorView(), "5-home");
    }
}
