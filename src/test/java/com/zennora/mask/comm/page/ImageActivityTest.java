/*
 * Opens ImageActivity through its ARouter path in preview mode with an HTTP URL, serves a 12x8 red
 * PNG from a MockWebServer, and waits for the picture to reach the screen's ImageView. The loop
 * idles the main looper until the view holds a bitmap, taking the second layer of a
 * TransitionDrawable when there is one. It then checks the request path, the shown size and
 * colour, and that the app's image disk cache directory exists. The server is shut down in
 * finally, even when an assertion fails.
 */
package com.zennora.mask.comm.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.zennora.mask.comm.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageActivityTest {

    @Test
    public void routeOpensScreenThatShowsTheImageFromItsUrl() throws Exception {
        // 12x8 gives the 3:2 shape that the size check relies on.
        Bitmap png = Bitmap.createBitmap(12, 8, Bitmap.Config.ARGB_8888);
        png.eraseColor(Color.RED);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        png.compress(Bitmap.CompressFormat.PNG, 100, bytes);
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setHeader("Content-Type", "image/png")
                .setBody(new Buffer().write(bytes.toByteArray())));
        server.start();
        try {
            Application app = RuntimeEnvironment.getApplication();
            String url = server.url("/picture.png").toString();
            // The mode and path extras go through the route; with an application context,
            // Robolectric records the started intent instead of running it.
            ARouter.getInstance().build("/comm/image").withInt("mode", ImageActivity.MODE_PREVIEW)
                    .withString("path", url).navigation(app);
            Intent started = shadowOf(app).getNextStartedActivity();
            assertEquals(ImageActivity.class.getName(), started.getComponent().getClassName());

            // The recorded intent is built into a real activity here, so it keeps the extras the
            // route set.
            ImageActivity activity = Robolectric.buildActivity(ImageActivity.class, started).setup().get();
            ImageView image = activity.findViewById(R.id.image);
            Bitmap shown = null;
            // Up to 500 passes, sleeping 10 ms only when no bitmap has arrived yet.
            for (int i = 0; i < 500 && shown == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Drawable d = image.getDrawable();
                if (d instanceof TransitionDrawable) {
                    // A cross-fade keeps the new image at layer 1, so that layer is the one
                    // checked.
                    d = ((TransitionDrawable) d).getDrawable(1);
                }
                if (d instanceof BitmapDrawable) {
                    shown = ((BitmapDrawable) d).getBitmap();
                } else {
                    Thread.sleep(10);
                }
            }
            assertEquals("/picture.png", server.takeRequest().getPath());
            assertTrue("no image shown", shown != null);
            // drawn at the screen width, in the picture's 3:2 shape
            assertEquals(shown.getWidth() * 2 / 3, shown.getHeight(), 1);
            assertEquals(Color.RED, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
            // the app's Glide module is in force: its disk cache is named "image"
            assertTrue(new File(app.getExternalCacheDir(), "image").isDirectory()
                    || new File(app.getCacheDir(), "image").isDirectory());
        } finally {
            server.shutdown();
        }
    }
}
