package com.peldedex.android.salesforce;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The start: runs the app in Robolectric, its host here, through the manifest's launcher intent,
 * against the server at -Dsalesforce.base_url. It prints each screen's texts and writes a PNG of
 * it to target/screens; with -Dlogin=user:password it logs in and follows the screens that open.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher extends AppHarness {

    @Override
    protected void startServer() {
    }

    @Test
    public void launch() throws Exception {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = open(intent);
        show(screen, 1);
        String login = System.getProperty("login");
        if (login != null) {
            ((EditText) screen.findViewById(R.id.username)).setText(login.substring(0, login.indexOf(':')));
            ((EditText) screen.findViewById(R.id.password)).setText(login.substring(login.indexOf(':') + 1));
            screen.findViewById(R.id.login).performClick();
            intent = nextStarted();
            show(open(intent), 2);
        }
    }

    private static void show(Activity screen, int number) throws IOException {
        System.out.println(screen.getClass().getSimpleName() + ": " + texts(screen));
        View decor = screen.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/screens/" + number + "-" + screen.getClass().getSimpleName() + ".png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to " + png);
    }
}
