/*
 * Runs CropActivity end to end with Robolectric's native graphics. It writes a three-band PNG to
 * app storage, opens the crop screen on it with a 1:1 aspect, presses the crop menu item and waits
 * for the screen to finish with a result. The returned file is decoded and must be square, with
 * the middle band's green at its centre.
 */
package com.zennora.mask.comm.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Looper;

import com.zennora.mask.comm.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

/**
 * NATIVE graphics mode makes drawing, encoding and decoding produce real pixels, which the colour
 * check depends on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropActivityTest {

    @Test
    public void cropsThePickedImageToTheAskedAspectAndReturnsIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Both storage permissions are granted before the screen starts, so any runtime check for
        // them passes.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        // a 300x100 picture: red left third, green middle, blue right third
        Bitmap picked = Bitmap.createBitmap(300, 100, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(picked);
        Paint paint = new Paint();
        int[] colors = {Color.RED, Color.GREEN, Color.BLUE};
        for (int i = 0; i < 3; i++) {
            paint.setColor(colors[i]);
            // Band i covers x from i*100 to i*100+100, so green fills x 100 to 200.
            canvas.drawRect(i * 100, 0, i * 100 + 100, 100, paint);
        }
        File file = new File(app.getFilesDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Written into the app's files directory; try-with-resources closes the stream before
            // the screen reads the file.
            picked.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        // The last two arguments are the asked aspect, 1 by 1.
        CropActivity activity = Robolectric.buildActivity(CropActivity.class,
                CropActivity.createIntent(app, Uri.fromFile(file), 1, 1)).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        // clickMenuItem returns true only if a menu item with this id was found and handled.
        assertTrue(shadow.clickMenuItem(R.id.crop_menu));
        // Polls up to 500 times, idling the main looper between 10 ms sleeps, so work that ends on
        // the main thread can run until the screen finishes.
        for (int i = 0; i < 500 && !activity.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        assertTrue("crop screen did not finish", activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        Uri result = shadow.getResultIntent().getData();
        Bitmap cropped = BitmapFactory.decodeFile(result.getPath());
        assertTrue(cropped.getWidth() > 0);
        assertEquals(cropped.getWidth(), cropped.getHeight());
        // the 1:1 frame covers the middle of the picture
        int center = cropped.getPixel(cropped.getWidth() / 2, cropped.getHeight() / 2);
        // A square frame centred on a 300x100 picture spans x 100 to 200, the green band. The
        // loose thresholds allow for blending from scaling.
        assertTrue(Color.green(center) > 200 && Color.red(center) < 60 && Color.blue(center) < 60);
    }
}
