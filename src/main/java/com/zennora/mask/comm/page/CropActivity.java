/*
 * Lets the user crop an image given by a Uri and returns the saved JPEG's Uri as the activity
 * result. Callers build the launch Intent with createIntent, which packs the source Uri and an
 * aspect ratio. onCreate requests storage permissions, and once they are granted initImage decodes
 * a downsampled, rotated bitmap into the CropView. The crop menu item runs doCrop, which reads the
 * CropView output and writes it on an IO thread, then finishes on the main thread. cropDisposable
 * is the shared in-flight marker: it blocks a second crop while one runs, is cleared on success or
 * error, and is disposed in onDestroy.
 */
package com.zennora.mask.comm.page;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.orhanobut.logger.Logger;
import com.oginotihiro.cropview.CropView;
import com.oginotihiro.cropview.CropUtil;
import com.oginotihiro.cropview.RotateBitmap;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.zennora.mask.comm.R;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.reactivestreams.Publisher;
import org.reactivestreams.Subscriber;

public class CropActivity extends AppCompatActivity {
    private CropView mCropView;
    private Toolbar mToolbar;
    private TextView title;

    /**
     * Extra keys shared by createIntent, which writes them, and initImage, which reads them;
     * changing one side alone breaks the handoff.
     */
    private static final String CROP_URI = "crop_uri";
    private static final String CROP_INIT_WIDTH = "crop_width";
    private static final String CROP_INIT_HEIGHT = "crop_height";

    /**
     * Non-null only while a crop save is pending; doCrop uses it as a re-entry guard and onDestroy
     * disposes it.
     */
    private Disposable cropDisposable;

    /**
     * Written on the IO thread inside doCrop's publisher with the latest CropView output.
     */
    private Bitmap croppedBitmap;

    /**
     * width and height form an aspect ratio, not a pixel size: initImage falls back to 1:1 when
     * either is 0.
     */
    public static Intent createIntent(Context context, Uri uri, int width, int height) {
        Intent intent = new Intent(context, CropActivity.class);
        intent.putExtra(CROP_URI, uri);
        intent.putExtra(CROP_INIT_WIDTH, width);
        intent.putExtra(CROP_INIT_HEIGHT, height);

        // A non-Activity context such as the Application has no task to start into, so the
        // new-task flag is needed there.
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        return intent;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, so this call cannot move below
        // it.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.avatar_crop_activity);

        mCropView = findViewById(R.id.cv_avatar);
        mToolbar = findViewById(R.id.comm_toolbar);
        title = findViewById(R.id.comm_toolbar_title);
        RxPermissions rxPermissions = new RxPermissions(this);
        final boolean storageGranted = rxPermissions.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The emitted value is true only when every requested permission is granted; on denial the
        // CropView stays empty and only the toast is shown.
        rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean granted) throws Exception {
                if (granted) {
                    initImage();
                    if (!storageGranted)
                    return;
                } else {
                    Toast.makeText(CropActivity.this, getString(R.string.permission_storage), Toast.LENGTH_SHORT).show();
                }
            }
        });
        mToolbar.setTitle("");
        title.setText("图片裁剪");
        mToolbar.setNavigationIcon(R.drawable.comm_back_icon);
        // The toolbar becomes the action bar only if the theme did not already supply one; either
        // way the up arrow is enabled, and onOptionsItemSelected maps it to android.R.id.home.
        if (getSupportActionBar() == null) {
            setSupportActionBar(mToolbar);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }
        // Listener without any handling of the layout change
        mToolbar.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
            }
        });
    }

    private void initImage() {
        Uri uri = getIntent().getParcelableExtra(CROP_URI);
        int width = getIntent().getIntExtra(CROP_INIT_WIDTH, 0);
        int height = getIntent().getIntExtra(CROP_INIT_HEIGHT, 0);

        mCropView.sourceUri = uri;
        // Example: extras 300 and 200 give a 300:200 crop frame, while a missing height (read as
        // 0) gives 1:1.
        if (width != 0 && height != 0) {
            mCropView.aspectX = width;
            mCropView.aspectY = height;
        } else {
            mCropView.aspectX = 1;
            mCropView.aspectY = 1;
        }

        Uri mSourceUri = mCropView.sourceUri;

        // Without a source Uri the method returns silently, with no bitmap and no toast.
        if (mSourceUri == null) {
            return;
        }

        File file = CropUtil.getFromMediaUri(this, mSourceUri);
        mCropView.exifRotation = CropUtil.getExifRotation(this, mSourceUri);
        Bitmap bitmap = null;
        InputStream inputStream = null;
        try {
            // CropUtil picks the sample size, so a large photo loads at a fraction of full
            // resolution; with inSampleSize 4, a 4000x3000 image decodes as 1000x750.
            mCropView.sampleSize = CropUtil.calculateBitmapSampleSize(this, mSourceUri);
            inputStream = getContentResolver().openInputStream(mSourceUri);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = mCropView.sampleSize;

            bitmap = BitmapFactory.decodeStream(inputStream, null, options);
            // The angle given to RotateBitmap is read from the resolved file, separately from the
            // Uri-based exifRotation stored on the view above.
            int angle = CropUtil.getExifRotation(file);
            mCropView.setImageRotateBitmap(new RotateBitmap(bitmap, angle));
        } catch (IOException e) {
            e.getMessage();
            Toast.makeText(this, "图片加载失败", Toast.LENGTH_SHORT).show();
        } catch (OutOfMemoryError e) {
            e.getMessage();
            Toast.makeText(this, "图片加载失败", Toast.LENGTH_SHORT).show();
        } finally {
            CropUtil.closeSilently(inputStream);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_crop, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        // Disposing stops the main-thread consumer from calling setResult and finish on an already
        // destroyed activity.
        if (cropDisposable != null) {
            cropDisposable.dispose();
            cropDisposable = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        if (id == R.id.crop_menu) {
            doCrop();
            return true;
        } else if (android.R.id.home == id) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void doCrop() {
        // Extra taps on the crop item are ignored while a save is pending.
        if (cropDisposable != null)
            return;

        cropDisposable = Observable.fromPublisher(new Publisher<Uri>() {
            @Override
            public void subscribe(Subscriber<? super Uri> s) {
                Logger.d((Object) "save data");
                croppedBitmap = mCropView.getOutput();
                // A null or recycled output becomes an error, which routes to the toast consumer
                // and clears cropDisposable so the user can retry.
                if (croppedBitmap == null || croppedBitmap.isRecycled()) {
                    s.onError(new Throwable("bitmap is null!"));
                    return;
                }
                // The cache file name is fixed, so each crop replaces the previous result; a
                // caller that must keep an image has to copy it before the next crop.
                File file = new File(getCacheDir(), "cropped.jpg");
                file.delete();
                Uri uri = Uri.fromFile(file);
                Logger.d(file.getAbsoluteFile());
                CropUtil.saveOutput(CropActivity.this, uri, croppedBitmap);
                s.onNext(uri);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Uri>() {
                    @Override
                    public void accept(Uri uri) throws Exception {
                        Logger.d((Object) "close the activity");
                        Intent intent = new Intent();
                        intent.setData(uri);
                        // -1 is Activity.RESULT_OK; the saved file's Uri is carried as the result
                        // intent's data.
                        setResult(-1, intent);
                        cropDisposable = null;
                        finish();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        // The error path keeps the activity open, so the user can adjust the crop
                        // and try again.
                        Toast.makeText(CropActivity.this, "错误！", Toast.LENGTH_SHORT).show();
                        cropDisposable = null;
                    }
                });
    }
}
