package com.elrino;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.elrino.activity.StartActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start, as the host does it: creates the app as the manifest says, starts StartActivity,
 * follows the activity that it starts, prints the texts of that screen and writes a PNG of it to
 * target/. Run with -Dscreen=tablet for a large screen. Not one of the tests (surefire skips it).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    @Test
    public void start() throws Exception {
        // Launch does not extend AppTest, so it starts the server itself.
        ContentServer.start();
        boolean tablet = "tablet".equals(System.getProperty("screen"));
        // mdpi makes one dp one pixel, so the PNG is 1280x800 on a tablet and 360x640 on a phone.
        RuntimeEnvironment.setQualifiers(tablet ? "w1280dp-h800dp-xlarge-land-mdpi" : "w360dp-h640dp-normal-port-mdpi");

        Activity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // The next activity is built from the intent StartActivity sent, so its extras arrive too.
        Intent next = shadowOf(start).getNextStartedActivity();
        Class<? extends Activity> homeClass = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        Activity home = Robolectric.buildActivity(homeClass, next).setup().get();

        // the content server's answers reach the screen through the main looper
        long until = System.currentTimeMillis() + 3000;
        // A fixed 3 seconds with no condition. Content that arrives later is missing from both the
        // texts and the picture.
        while (System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }

        View screen = home.getWindow().getDecorView();
        System.out.println(homeClass.getSimpleName() + ":");
        for (String text : AppTest.texts(screen)) {
            System.out.println("  " + text);
        }
        // The decor view has its laid-out size here. NATIVE graphics mode makes draw() produce
        // real pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target", "home-" + (tablet ? "tablet" : "phone") + ".png");
        FileOutputStream out = new FileOutputStream(png);
        // PNG is lossless, so the quality argument is ignored.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("screenshot: " + png.getPath());
    }
}
