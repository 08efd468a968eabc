/*
 * Obtains an image from the gallery or the camera, optionally crops it, and hands the final Uri to
 * pictureCallback. startAlbum stores the crop flag and aspect ratio in fields, then launches a
 * pick intent. startCamera asks for camera and storage permissions through RxPermissions, and if
 * all are granted, startSystemCamera points the camera at a timestamped file in DCIM and remembers
 * its path. onActivityResult routes by request code: camera photos are always sent to cropping,
 * gallery picks are cropped only when cropFlag is set, and crop results go to the callback. The
 * camera path is kept across recreation through the saved instance state.
 */
package com.zennora.mask.comm.mvp.presenter;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.widget.Toast;

import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.zennora.mask.comm.R;
import com.zennora.mask.comm.mvp.contract.IViewDelegate;
import com.zennora.mask.comm.page.CropActivity;
import com.zennora.mask.comm.util.AlbumUtils;
import com.zennora.mask.comm.util.StringUtil;

import io.reactivex.Single;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.List;

public abstract class BaseAlbumActivity<V extends IViewDelegate> extends BaseActivity<V> {

    /**
     * Request code checked in onRequestPermissionsResult; results with any other code are ignored
     * there.
     */
    private static final int PERMISSION_REQUEST_CAMERA = 201;
    /**
     * The request codes are distinct so onActivityResult can tell camera, crop and gallery results
     * apart.
     */
    private final int CAMERA_REQUEST_CODE = 10001;
    private final int CROP_REQUEST_CODE = 10002;

    private final int GALLERY_INTENT_CALLED = 20000;
    private final int GALLERY_KITKAT_INTENT_CALLED = 20001;

    private static final String KEY_CAMERA_FILE_PATH = "camera_file_path";
    /**
     * Absolute path of the file the camera writes to; it is set before the camera is launched and
     * read back when its result arrives.
     */
    private String mCameraFilePath;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved because the activity may be recreated while the camera app is in front, and the
        // path would otherwise be lost.
        outState.putString(KEY_CAMERA_FILE_PATH, mCameraFilePath);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the path so the camera result after recreation can still find the photo.
        mCameraFilePath = savedInstanceState.getString(KEY_CAMERA_FILE_PATH);
    }

    /**
     * 打开相册时，是否需要裁剪
     */
    private boolean cropFlag;
    /**
     * Aspect ratio handed to CropActivity; it starts at 1:1 and each startAlbum call replaces it,
     * so camera crops use the ratio from the last startAlbum call.
     */
    private int widthSize = 1;
    private int heightSize = 1;

    /**
     * 选定图片的回调
     * @param soureUri
     */
    protected abstract void pictureCallback(Uri soureUri);


    /**
     * 打开相册，使用默认裁剪比例
     */
    public final void startAlbum(boolean cropFlag){
        // Same as the full overload with a 1:1 crop ratio.
        startAlbum(cropFlag, 1, 1);
    }

    /**
     * 打开相册，设置是否裁剪及裁剪比例
     * @param cropFlag
     * @param widthSize
     * @param heightSize
     */
    protected final void startAlbum(boolean cropFlag, int widthSize, int heightSize){
        // Stored in fields because the picked image comes back later in onActivityResult, which
        // reads them to decide whether and how to crop.
        this.cropFlag = cropFlag;
        this.widthSize = widthSize;
        this.heightSize = heightSize;
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        startActivityForResult(intent, GALLERY_INTENT_CALLED);
    }

    public final void startCamera(){
        // RxPermissions is bound to this activity, so the permission dialogs are shown over it.
        RxPermissions rxPermission = new RxPermissions(this);
        String[] permissionNames = {Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // 逐个请求权限，并把结果汇总成列表
        Single<List<Permission>> single = rxPermission.requestEach(permissionNames)
                .toList();
        // Walks the results in order and stops at the first entry not granted. Its rationale flag
        // picks the plain message or the settings message, and its name picks camera or storage
        // wording. The toast shows only if such an entry exists; otherwise the camera opens.
        Consumer<List<Permission>> onSuccess = new Consumer<List<Permission>>() {
                    @Override
                    public void accept(List<Permission> permissions) throws Exception {
                        boolean isReject = false;
                        String msg = "";
                        for (Permission per : permissions){
                            if(!per.granted){
                                if(per.shouldShowRequestPermissionRationale){
                                    if(per.name.equalsIgnoreCase(Manifest.permission.CAMERA)){
                                        msg = getString(R.string.album_permission_camera);
                                    }else if(per.name.equalsIgnoreCase(Manifest.permission.READ_EXTERNAL_STORAGE)
                                            ||per.name.equalsIgnoreCase(Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                                        msg = getString(R.string.album_permission_storage);
                                    }
                                }else{
                                    if(per.name.equalsIgnoreCase(Manifest.permission.CAMERA)){
                                        msg = getString(R.string.album_permission_camera_setting);
                                    }else if(per.name.equalsIgnoreCase(Manifest.permission.READ_EXTERNAL_STORAGE)
                                            ||per.name.equalsIgnoreCase(Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                                        msg = getString(R.string.album_permission_storage_setting);
                                    }
                                }
                                isReject = true;
                                break;
                            }
                        }
                        if(isReject){
                            Toast.makeText(BaseAlbumActivity.this, msg, Toast.LENGTH_SHORT).show();
                        }else {
                            startSystemCamera();
                        }
                    }
                };
        single.subscribe(onSuccess);
    }

    private void startSystemCamera(){
        // The photo goes in the public DCIM directory, and the millisecond timestamp gives each
        // shot its own file name.
        String sampleDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath();
        String fileName = AlbumUtils.getNowDateTime("yyyyMMdd_HHmmssSSS") + ".jpg";
        File tmpFile = new File(sampleDir, fileName);
        // The result handler opens the photo from this path, not from the returned intent.
        mCameraFilePath = tmpFile.getAbsolutePath();
        AlbumUtils.startCamera(this, CAMERA_REQUEST_CODE, tmpFile);
    }



    /**
     * 跳转裁剪页, 子类可以重写
     * @param soureUri
     */
    protected void startCropActivity(Uri soureUri) {
        // Uses the widthSize and heightSize fields, so the ratio is whatever was set last.
        Intent intent = CropActivity.createIntent(this, soureUri, widthSize, heightSize);
        startActivityForResult(intent, CROP_REQUEST_CODE);
    }

    /**
     * Marked for KitKat because takePersistableUriPermission exists only from API 19.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that are not RESULT_OK, such as a cancel, match no branch and are dropped.
        if(CAMERA_REQUEST_CODE == requestCode && Activity.RESULT_OK == resultCode){
            if(!StringUtil.isEmpty(mCameraFilePath)){
                // Camera photos are always cropped, whatever cropFlag says; nothing happens if the
                // stored path is empty.
                startCropActivity(Uri.fromFile(new File(mCameraFilePath)));
            }
        }
        else if(CROP_REQUEST_CODE == requestCode && Activity.RESULT_OK == resultCode){
            // The crop page returns the cropped image's Uri as the intent data.
            pictureCallback(data.getData());
        }
        else if(GALLERY_INTENT_CALLED == requestCode && Activity.RESULT_OK == resultCode){
            Uri sourceUri = data.getData();
            if(cropFlag) {
                startCropActivity(sourceUri);
            }else {
                pictureCallback(data.getData());
            }
        }
        else if(GALLERY_KITKAT_INTENT_CALLED == requestCode && Activity.RESULT_OK == resultCode){
            Uri sourceUri = data.getData();
            // Keeps only the read and write grant bits from the returned flags and makes them
            // persistable, so access to the Uri lasts beyond this session.
            final int takeFlags = data.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            this.getContentResolver().takePersistableUriPermission(sourceUri, takeFlags);
            if(cropFlag) {
                startCropActivity(sourceUri);
            }else {
                pictureCallback(data.getData());
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_REQUEST_CAMERA) {
            // Only the first grant result decides whether the camera opens.
            if(grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startSystemCamera();
            }else{
                Toast.makeText(this, getString(R.string.permission_camera), Toast.LENGTH_SHORT).show();
            }
        }
    }

}
