/*
 * Lists png, jpg and jpeg images from MediaStore, newest first, and returns the path of one chosen
 * image (or of a freshly taken camera photo) to the caller under EXTRA_IMAGE_URL. onCreate builds
 * the SQL selection and then starts the external-volume query. When that query finishes, whether
 * it succeeded, failed or gave no cursor, the internal-volume query is started, so the view
 * delegate receives up to two onLoad calls, each tagged with its loader id. Camera photos go
 * through LocalCapturePreviewActivity, and its confirmed path is returned the same way as a picked
 * image.
 */
package com.zennora.mask.publish.page;

import android.Manifest;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.log.core.Logger;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.zennora.mask.comm.mvp.presenter.BaseActivity;
import com.zennora.mask.comm.util.AlbumUtils;
import com.zennora.mask.publish.bean.MediaStoreFileInfo;
import com.zennora.mask.publish.page.contract.LocalAlbumContract;
import com.zennora.mask.publish.page.view.LocalAlbumViewDelegate;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@Route(path = "/publish/album")
public class LocalAlbumActivity extends BaseActivity<LocalAlbumContract.View> implements LoaderManager.LoaderCallbacks<Cursor>, LocalAlbumContract.Presenter {
    /**
     * Request codes that onActivityResult uses to tell the camera result apart from the preview
     * result.
     */
    private final int CAMERA_REQUEST_CODE = 1001;
    private final int PREVIEW_IMAGE_REQUEST_CODE = 1002;

    private static final int LOADER_ID_IMAGES_INTERNAL = 0;
    private static final int LOADER_ID_IMAGES_EXTERNAL = 1;

    /**
     * Absolute path of the file the camera was asked to write; it is set just before the camera
     * starts and is checked again when the camera result arrives.
     */
    private String mCameraFilePath;

    /**
     * The query selection and selection args.
     */
    private String selection;
    /**
     * Filled by initSelection in the same order as the "?" placeholders in selection, then copied
     * into selectionArgs, the array the loaders actually use.
     */
    private ArrayList<String> selectionArgsList = new ArrayList<>();
    private String[] selectionArgs;

    public static final String EXTRA_IMAGE_URL = "image_url";

    private MediaStoreFileInfo selectedMediaStoreFileInfo = null;

    private String[] getSupportedExtensions() {
        // return list of supported extensions
        return new String[]{"png", "jpg", "jpeg"};
    }

    /**
     * Builds selection and selectionArgs; for the three extensions the result is "(((_DATA LIKE ?)
     * OR (_DATA LIKE ?) OR (_DATA LIKE ?))) AND (_DATA NOT LIKE ?)" with args "%.png", "%.jpg",
     * "%.jpeg", "%espeak-data/scratch%".
     */
    private void initSelection() {
        StringBuilder selectionBuilder = new StringBuilder();
        selectionBuilder.append("(");
        for (String extension : getSupportedExtensions()) {
            // add the extensions to the query selection
            selectionArgsList.add("%." + extension);
            // Length 1 means only "(" has been written, so " OR " is placed between terms and
            // never before the first one.
            if (selectionBuilder.length() > 1) {
                selectionBuilder.append(" OR ");
            }
            selectionBuilder.append("(_DATA LIKE ?)");
        }
        selectionBuilder.append(")");
        // exclude the scratch folder from selection
        selection = "(" + selectionBuilder.toString() + ") AND (_DATA NOT LIKE ?)";
        // add scratch path to the selection args
        selectionArgsList.add("%espeak-data/scratch%");
        // The scratch pattern is added after the loop so it lines up with the trailing NOT LIKE
        // placeholder.
        selectionArgs = new String[selectionArgsList.size()];
        selectionArgsList.toArray(selectionArgs);
    }

    /**
     * Columns that will be retrieved from MediaStore for each file.
     */
    private final String[] IMAGE_PROJECTION = {
            MediaStore.Files.FileColumns._ID,
            MediaStore.Files.FileColumns.DATA,
            MediaStore.Files.FileColumns.SIZE,
            MediaStore.Files.FileColumns.DATE_ADDED
    };

    private void loadExternalImage() {
        loadReal(LOADER_ID_IMAGES_EXTERNAL);
    }

    private void loadInternalImage() {
        loadReal(LOADER_ID_IMAGES_INTERNAL);
    }

    /**
     * Uses initLoader when no loader exists for the id, and otherwise restartLoader, which
     * discards the existing loader's data and runs the query again instead of handing back the old
     * cursor.
     */
    private void loadReal(int id) {
        LoaderManager manager = getLoaderManager();
        Loader<Cursor> loader = manager.getLoader(id);
        if (loader == null) {
            manager.initLoader(id, null, this);
        } else {
            manager.restartLoader(id, null, this);
        }
    }


    @Override
    protected LocalAlbumContract.View createView() {
        return new LocalAlbumViewDelegate();
    }

    @Override
    public String getPageKey() {
        return "local_album";
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initSelection must run before load, because onCreateLoader reads selection and
        // selectionArgs when the first loader is created.
        initSelection();
        load();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Logger.debug("cursor loader created id = " + id);
        // Stays null for any id other than the two image loaders.
        CursorLoader cursorLoader = null;
        if (id == LOADER_ID_IMAGES_INTERNAL) {
            // IMAGE_PROJECTION[3] is DATE_ADDED, so rows arrive newest first; both volumes use the
            // same projection, filter and order.
            cursorLoader = new CursorLoader(
                    getApplicationContext(), MediaStore.Images.Media.INTERNAL_CONTENT_URI,
                    IMAGE_PROJECTION, selection, selectionArgs,
                    IMAGE_PROJECTION[3] + " DESC ");
        } else if (LOADER_ID_IMAGES_EXTERNAL == id) {
            cursorLoader = new CursorLoader(getApplicationContext(),
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    IMAGE_PROJECTION,
                    selection,
                    selectionArgs,
                    IMAGE_PROJECTION[3] + " DESC ");
        }
        return cursorLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if (loader == null) {
            return;
        }
        final List<MediaStoreFileInfo> mediaItemList = new ArrayList<>();
        // A null cursor from the external loader still moves the chain on to the internal loader,
        // while a null cursor from the internal loader just ends it.
        if (loader.getId() == LOADER_ID_IMAGES_INTERNAL || LOADER_ID_IMAGES_EXTERNAL == loader.getId()) {
            if (data == null) {
                if (LOADER_ID_IMAGES_EXTERNAL == loader.getId()) {
                    loadInternalImage();
                }
                return;
            }
            // The cursor is read on an io thread and the result is delivered on the main thread;
            // mediaItemList is filled in doOnNext and read in subscribe, and the observeOn hop
            // keeps those two steps in order.
            Observable.just(data)
                    .subscribeOn(Schedulers.io())
                    .doOnNext(new Consumer<Cursor>() {
                        @Override
                        public void accept(@NonNull Cursor cursor) throws Exception {
                            // An empty cursor produces an empty list, which is still delivered to
                            // the view.
                            if (data.getCount() > 0) {
                                cursor.moveToFirst();
                                do {
                                    final MediaStoreFileInfo info = new MediaStoreFileInfo(1);
                                    info.setId(cursor.getLong(cursor
                                            .getColumnIndexOrThrow(MediaStore.Files.FileColumns._ID)));
                                    info.setPath(cursor.getString(cursor
                                            .getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA)));
                                    info.setSize(cursor.getLong(cursor
                                            .getColumnIndexOrThrow(MediaStore.Files.FileColumns.SIZE)));
                                    info.setTime(cursor.getLong(cursor
                                            .getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATE_ADDED)));
                                    info.setLoaderId(loader.getId());
                                    // Rows reporting a size of zero or less are left out and
                                    // logged, so the view sees fewer items than the cursor holds.
                                    if (info.getSize() > 0) {
                                        mediaItemList.add(info);
                                    } else {
                                        Logger.error("file size is zero !!! file path = " + info.getPath());
                                    }
                                } while (cursor.moveToNext() && !cursor.isAfterLast());
                            }
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Cursor>() {
                        @Override
                        public void accept(Cursor cursor) throws Exception {
                            // If the page is already destroyed, the list is not delivered, but the
                            // internal query is still started after the external one.
                            if (!isPageDestroyed()) {
                                getViewDelegate().onLoad(mediaItemList, loader.getId());
                            }
                            if (LOADER_ID_IMAGES_EXTERNAL == loader.getId()) {
                                loadInternalImage();
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            // On a failure the list is not delivered; the error is logged and the
                            // chain still goes on from external to internal.
                            Logger.debug(throwable.getMessage());
                            if (LOADER_ID_IMAGES_EXTERNAL == loader.getId()) {
                                loadInternalImage();
                            }
                        }
                    });
        }
    }

    public void load() {
        loadExternalImage();
    }

    @Override
    public void select(MediaStoreFileInfo info) {
        // Replaces any earlier selection; nothing is returned until confirm.
        selectedMediaStoreFileInfo = info;
    }

    @Override
    public void confirm() {
        // Needs a selection with a non-empty path and a media type of 1; otherwise confirm does
        // nothing and the page stays open.
        if (selectedMediaStoreFileInfo != null && !TextUtils.isEmpty(
                selectedMediaStoreFileInfo.getPath()
        ) && 1 == selectedMediaStoreFileInfo.getMediaType()) {
            Intent intent = new Intent();
            intent.putExtra(EXTRA_IMAGE_URL, selectedMediaStoreFileInfo.getPath());
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void gotoCamera() {
        RxPermissions rxPermissions = new RxPermissions(this);
        register(
                rxPermissions.request(Manifest.permission.CAMERA)
                        .subscribe(new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean success) throws Exception {
                                // When permission is denied, nothing happens and mCameraFilePath
                                // keeps its previous value.
                                if (success) {
                                    File outDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
                                    String cameraPath = outDir.getAbsolutePath();
                                    // The file name is the current time in the pattern
                                    // yyyyMMdd_HHmmssSSS with ".jpg" appended, placed in the
                                    // public DCIM folder.
                                    String cameraName = AlbumUtils.getNowDateTime("yyyyMMdd_HHmmssSSS") + ".jpg";
                                    File outFile = new File(cameraPath, cameraName);
                                    // Stored before the camera starts so onActivityResult can find
                                    // the file after the camera returns.
                                    mCameraFilePath = outFile.getAbsolutePath();
                                    AlbumUtils.startCamera(LocalAlbumActivity.this, CAMERA_REQUEST_CODE, outFile);
                                }
                            }
                        })
        );
    }

    /**
     * 如果是通过拍摄获取的图片，那么调到预览拍照按钮
     *
     * @param inPath
     */
    private void toPreviewImage(String inPath) {
        startActivityForResult(LocalCapturePreviewActivity.createIntent(this, inPath),
                PREVIEW_IMAGE_REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (CAMERA_REQUEST_CODE == requestCode) {
            // The camera's resultCode is not checked; preview opens only when the expected file
            // exists and is not empty, so a cancelled capture that left no file does nothing.
            if (!TextUtils.isEmpty(mCameraFilePath)) {
                File file = new File(mCameraFilePath);
                if (file.exists() && file.isFile() && file.length() > 0) {
                    toPreviewImage(mCameraFilePath);
                }
            }
        } else if (PREVIEW_IMAGE_REQUEST_CODE == requestCode) {
            if (RESULT_OK == resultCode) {
                if (data != null) {
                    // "path" is the key LocalCapturePreviewActivity uses both for its input and
                    // for the path it returns.
                    String path = data.getStringExtra("path");
                    if (!TextUtils.isEmpty(path)) {
                        Intent intent = new Intent();
                        intent.putExtra(EXTRA_IMAGE_URL, path);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Sets the cancel result before the default back handling finishes the page, so the caller
        // receives RESULT_CANCELED.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }
}
