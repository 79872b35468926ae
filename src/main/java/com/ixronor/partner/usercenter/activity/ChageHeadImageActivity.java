/*
 * Lets the logged-in user replace their profile picture by taking a photo or picking one from the
 * gallery, cropping it square, previewing it and uploading it. Tapping the avatar or the upload
 * text opens a bottom popup whose buttons route through onClick; the camera and gallery choices
 * each check a runtime permission first and then launch an activity for result. onActivityResult
 * chains the steps by request code: camera (1) and gallery (2) both lead to cropImage, and the
 * crop result (3) sets headImagePath and shows the bitmap. Confirm uploads only after a crop
 * result has set headImagePath, sending an encoded JSON payload plus the file as a multipart part.
 */
package com.ixronor.partner.usercenter.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.ContentUris;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.ixronor.partner.R;
import com.ixronor.partner.Utiils.CommonUtils;
import com.ixronor.partner.Utiils.RequestEncoder;
import com.ixronor.partner.Utiils.ShareUtils;
import com.ixronor.partner.api.ApiClient;
import com.ixronor.partner.application.myapplication;
import com.ixronor.partner.base.BaseActivity;
import com.ixronor.partner.base.BaseBean;
import com.ixronor.partner.base.BaseSubscriber;
import com.ixronor.partner.view.CircleImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ChageHeadImageActivity extends BaseActivity implements View.OnClickListener {
    private View rootView;
    private TextView backText;
    private TextView uploadImageText;
    private PopupWindow popupWindow;
    private TextView cameraText;
    private TextView photoText;
    private TextView saveText;
    private TextView cancelText;
    private CircleImageView headImage;
    /**
     * Set by startCamera just before the capture launches and read back in onActivityResult case
     * 1, so it must still hold the same Uri when the camera returns.
     */
    private Uri cameraUri;
    /**
     * Output target of the crop, recorded in cropImage before launch and read in onActivityResult
     * case 3.
     */
    private Uri cropUri;
    /**
     * Filesystem path resolved from a gallery result; stays null when the Uri kind is not
     * recognised or the DATA column is empty.
     */
    private String selectedPath;
    private boolean useCropUri; // 标志是否使用裁剪后的Uri
    /**
     * Null until a crop result arrives; the confirm button uploads only when this is set.
     */
    private String headImagePath;
    private TextView confirmText;
    private Bitmap headBitmap;

    @Override
    protected View createContentView() {
        rootView = View.inflate(this, R.layout.activity_change_headimag, null);
        return rootView;
    }

    @Override
    protected void initViews() {
        backText = (TextView) findViewById(R.id.back_tv);
        uploadImageText = (TextView) findViewById(R.id.uploadimage);
        headImage = (CircleImageView) findViewById(R.id.circleimag);
        confirmText = (TextView) findViewById(R.id.uploadconfirm);
        Glide.with(this)
                .load(myapplication.loginUser.getUser_head_portrait())
                .asBitmap()
                .centerCrop()
                .into(headImage);
        headImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupWindow(rootView);
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("cropUri", cropUri);
        outState.putParcelable("cameraUri", cameraUri);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        cropUri = savedInstanceState.getParcelable("cropUri");
        cameraUri = savedInstanceState.getParcelable("cameraUri");
    }

    @Override
    protected void initData() {

    }

    /**
     * A new view is inflated on every call, but it is used only when the popup is first built;
     * later calls reuse the existing popup together with its original button listeners.
     */
    private void showPopupWindow(View root) {
        View view = View.inflate(myapplication.getAppContext(), R.layout.popwindow_changeheadview, null);
        if (popupWindow == null) {
            popupWindow = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

            // Gives the popup a white background, which it needs for setOutsideTouchable to close
            // it on outside taps.
            ColorDrawable cd = new ColorDrawable(getResources().getColor(R.color.white));
            popupWindow.setBackgroundDrawable(cd);
            popupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);
            cameraText = (TextView) view.findViewById(R.id.camera);
            photoText = (TextView) view.findViewById(R.id.photo_content);
            saveText = (TextView) view.findViewById(R.id.save_iamge);
            cancelText = (TextView) view.findViewById(R.id.cancel);
            cameraText.setOnClickListener(this);
            photoText.setOnClickListener(this);
            saveText.setOnClickListener(this);
            cancelText.setOnClickListener(this);
        }
        popupWindow.showAtLocation(root, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        // Dims the activity to half opacity while the popup shows; the dismiss listener below
        // restores full opacity however the popup closes.
        ShareUtils.setWindowAlpha(this, 0.5f);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ShareUtils.setWindowAlpha(ChageHeadImageActivity.this, 1.0f);
            }
        });
    }

    @Override
    protected void initListeners() {
        backText.setOnClickListener(this);
        uploadImageText.setOnClickListener(this);
        confirmText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_tv:
                finish();
                break;
            case R.id.uploadimage:
                showPopupWindow(rootView);
                break;
            case R.id.uploadconfirm:
                // Confirm does nothing until a crop has completed and set headImagePath.
                if (headImagePath != null) {
                    uploadHeadImage();
                }
                break;
            case R.id.cancel:
                popupWindow.dismiss();
                break;
            case R.id.camera:
                //打开相机
                checkCameraPermission();
                popupWindow.dismiss();
                break;
            case R.id.photo_content:
                //打开相册
                checkGalleryPermission();
                popupWindow.dismiss();
                break;
            case R.id.save_iamge:
                // The drawing cache must be on to capture the view as drawn, and the bitmap is
                // taken from it before the cache is switched off again.
                headImage.setDrawingCacheEnabled(true);
                headBitmap = Bitmap.createBitmap(headImage.getDrawingCache());
                headImage.setDrawingCacheEnabled(false);
                if (headBitmap != null) {
                    CommonUtils.saveImage(this, headBitmap);
                }
                popupWindow.dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * 上传头像图片
     */
    private void uploadHeadImage() {
        // The request runs on the io scheduler and its callbacks on the main thread; a successful
        // upload closes the activity and a failure only shows a toast.
        ApiClient.getApiService()
                .uploadFile(buildUploadRequest(), buildImagePart())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<BaseBean<Object>>() {
                    @Override
                    public void onFinished() {
                        hideLoading();
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        Toast.makeText(ChageHeadImageActivity.this, "上传头像失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(BaseBean<Object> t) {
                        Toast.makeText(ChageHeadImageActivity.this, "上传头像成功", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                });
    }

    private MultipartBody.Part buildImagePart() {
        File file = new File(headImagePath);
        // The file at headImagePath is sent under the form field "files", using the file's own
        // name.
        RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        MultipartBody.Part fileBody = MultipartBody.Part.createFormData("files", file.getName(), requestBody);
        return fileBody;
    }

    private String buildUploadRequest() {
        JSONObject obj = new JSONObject();
        try {
            // The payload carries the user id and an upload type, and is passed through
            // RequestEncoder before it is sent.
            obj.put("userId", myapplication.loginUser.getUser_id());
            obj.put("uploadType", "USER_FILE");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return RequestEncoder.encode(obj.toString());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // These are activity request codes: 1 camera, 2 gallery, 3 crop. They are separate from
        // the permission request codes in onRequestPermissionsResult, where 1 means storage and 2
        // means camera.
        switch (requestCode) {
            case 1: // 相机拍照回调
                // A cancelled capture returns something other than RESULT_OK, so nothing is
                // cropped and the preview is unchanged.
                if (resultCode == RESULT_OK) {
                    cropImage(cameraUri); // 裁剪相机照片
                }
                break;
            case 2: // 相册选择回调
                // The gallery result is checked by its data rather than by resultCode; a cancel
                // usually returns no data and is ignored.
                if (data != null) {
                    // API 19 and above may return document Uris that need the extra resolution
                    // done in handleKitKatResult.
                    if (Build.VERSION.SDK_INT >= 19) { // Android 4.4及以上
                        handleKitKatResult(data);
                    } else {
                        handleLegacyGalleryResult(data);
                    }
                }
                break;
            case 3: // 裁剪结果回调
                if (resultCode != RESULT_OK) {
                    break;
                }
                useCropUri = true; // 使用裁剪后的Uri
                try {
                    Bitmap headBitmap;
                    if (useCropUri) {
                        // 使用裁剪后的Uri
                        headImagePath = cropUri.getPath();
                        InputStream in = getContentResolver().openInputStream(cropUri);
                        try {
                            headBitmap = BitmapFactory.decodeStream(in);
                        } finally {
                            if (in != null) {
                                in.close();
                            }
                        }
                    } else {
                        // 使用原始文件路径
                        headImagePath = selectedPath;
                        headBitmap = BitmapFactory.decodeFile(selectedPath);
                    }

                    headImage.setImageBitmap(headBitmap);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 启动相机拍照
     */
    private void startCamera() {
        // A fixed file name in the external cache is reused; it is deleted and recreated so each
        // capture starts from an empty file, and an IOException is only logged.
        File cacheFile = new File(getExternalCacheDir(), "output_image.jpg");
        try {
            if (cacheFile.exists()) {
                cacheFile.delete();
            }
            cacheFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Below API 24 a plain file Uri is handed to the camera; from 24 on a FileProvider content
        // Uri is used, and its authority must match a provider declared in the manifest.
        if (Build.VERSION.SDK_INT < 24) {
            cameraUri = Uri.fromFile(cacheFile);
        } else {
            cameraUri = FileProvider.getUriForFile(this, "com.ixronor.partner.fileprovider", cacheFile);
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        startActivityForResult(intent, 1);
    }

    private void checkGalleryPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Request code 1 is mapped back to openGallery in onRequestPermissionsResult once the
            // user grants the permission.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        } else {
            openGallery();
        }
    }

    public void checkCameraPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // Request code 2 is mapped back to startCamera in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 2);
        } else {
            startCamera();
        }
    }

    /**
     * 打开相册
     */
    private void openGallery() {
        // Any image type is accepted; the chosen item returns to onActivityResult under request
        // code 2.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, 2);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                // An empty grantResults array, which occurs when the request is interrupted, is
                // treated as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openGallery();
                } else {
                    Toast.makeText(this, "You denied the permission", Toast.LENGTH_SHORT).show();
                }
                break;
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startCamera();
                } else {
                    Toast.makeText(this, "You denied the permission", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    private void cropImage(Uri uri) {
        // crop_image.jpg is deleted and recreated on every crop, so a new crop overwrites the
        // previous output.
        File cacheDir = new File(getExternalCacheDir(), "crop_image.jpg");
        try {
            if (cacheDir.exists()) {
                cacheDir.delete();
            }
            cacheDir.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Recorded before launch because onActivityResult case 3 reads the crop output from this
        // field and not from the result intent.
        cropUri = Uri.fromFile(cacheDir); // 记录裁剪后的Uri

        Intent intent = new Intent("com.android.camera.action.CROP");
        if (Build.VERSION.SDK_INT >= 24) {
            // From API 24 the source may be a FileProvider content Uri, so the crop activity is
            // granted read access to it.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.setDataAndType(uri, "image/*");
        // An aspect of 1:1 asks for a square crop, and return-data false with EXTRA_OUTPUT asks
        // for the result to be written to cropUri instead of being returned in the result intent.
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("crop", "true");
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cropUri); // 输出到指定Uri
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        startActivityForResult(intent, 3);
    }

    /**
     * Android 4.4及以上版本处理相册返回结果
     */
    @TargetApi(19)
    private void handleKitKatResult(Intent data) {
        // Reset first so a Uri of an unrecognised kind leaves selectedPath null rather than a
        // value from an earlier pick.
        selectedPath = null;
        Uri uri = data.getData();
        Log.d("TAG", "handleImageOnKitKat: uri is " + uri);
        if (DocumentsContract.isDocumentUri(this, uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                // A media document id has the form type:id; for example "image:42" splits to "42",
                // giving the selection "_id=42" against the external images table.
                String id = docId.split(":")[1]; // 解析图片ID
                String selection = MediaStore.Images.Media._ID + "=" + id;
                selectedPath = getDataColumn(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection);
            } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                // A downloads document id is parsed as a long and appended to the public downloads
                // Uri before the DATA column is queried; a non-numeric id leaves selectedPath null.
                try {
                    Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId));
                    selectedPath = getDataColumn(contentUri, null);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            selectedPath = getDataColumn(uri, null);
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            selectedPath = uri.getPath();
        }
        // The original picked Uri is always cropped, whether or not a filesystem path was
        // resolved.
        cropImage(uri); // 触发裁剪
    }

    /**
     * Queries all columns and reads DATA from the first row; returns null when the cursor is null
     * or empty, and closes the cursor in both cases.
     */
    private String getDataColumn(Uri uri, String selection) {
        String path = null;
        Cursor cursor = getContentResolver().query(uri, null, selection, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
            }
            cursor.close();
        }
        return path;
    }

    /**
     * 处理Android 4.4以下版本的相册返回结果
     */
    private void handleLegacyGalleryResult(Intent data) {
        // Before API 19 the returned Uri can be queried directly for its DATA column without any
        // document-id parsing.
        Uri uri = data.getData();
        selectedPath = getDataColumn(uri, null);
        cropImage(uri); // 触发裁剪
    }
}
