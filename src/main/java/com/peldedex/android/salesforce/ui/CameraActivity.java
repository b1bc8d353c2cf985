/*
 * Full-screen screen that takes one photo with the legacy camera API and returns its file path to
 * the caller. On each resume it checks camera permission, then operateCamera opens the camera,
 * shows the preview and sets picture size, focus and zoom. A capture tap starts autofocus, whose
 * callback takes the picture; mPicture scales it, re-encodes it into imageData and asks for
 * storage permission, after which doMediaStorage writes the file, sets the result and finishes.
 * mCamera is shared by all these steps and is released on each pause.
 */
package com.peldedex.android.salesforce.ui;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;
import android.widget.ZoomControls;

import com.peldedex.android.salesforce.Constants;
import com.peldedex.android.salesforce.R;
import com.peldedex.android.salesforce.ui.widget.CameraPreview;
import com.peldedex.android.salesforce.util.Android;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import static com.peldedex.android.salesforce.util.LogUtils.LOGD;
import static com.peldedex.android.salesforce.util.LogUtils.LOGE;

public class CameraActivity extends AppCompatActivity {

    Bundle bundle;
    Button captureButton;
    private Camera mCamera;
    private CameraPreview mCameraPreview;
    /**
     * Current zoom step, read and changed by both zoom listeners; starts at the camera's zoom when
     * operateCamera runs.
     */
    private int currentZoomLevel;
    FrameLayout mLayoutPreview;
    /**
     * JPEG bytes of the last processed picture, set in mPicture and written by doMediaStorage;
     * null until a picture has been processed.
     */
    private byte[] imageData;
    /**
     * True while a capture may start; mPicture clears it and a successful save sets it again.
     */
    private boolean isactive = true;
    private boolean isCameraPermitted = false;
    private boolean isFaceRequired = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // full screen
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {


            // Before Jelly Bean the window flag makes the screen full screen; the else branch
            // hides the status bar through the decor view instead.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);

        } else {

            final View decorView = getWindow().getDecorView();
            final int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN;
            decorView.setSystemUiVisibility(uiOptions);

        }

        setContentView(R.layout.activity_camera);
        // Null when the camera is missing, already in use or not yet permitted; operateCamera
        // tries again.
        mCamera = getCameraInstance();
        bundle = getIntent().getExtras();

    }


    @Override
    public void onResume() {
        super.onResume();

        // Runs on each resume, including the return from a permission dialog, so the camera and
        // preview are rebuilt after every pause.
        requestCameraPermission();

    }

    @Override
    public void onPause() {

        // The camera is released on every pause, a permission dialog's too, so a released
        // instance is never used again. onResume's operateCamera opens a fresh one.
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
        super.onPause();
    }

    /**
     * Needs a camera opened after the last pause, since onPause leaves mCamera null. Each call
     * sets new zoom and button listeners, which capture this call's params object.
     */
    public void operateCamera() {
        if (mCamera == null)
            mCamera = getCameraInstance();
        // The preview is added before the null check, so it is built even when no camera was
        // opened. It replaces the preview of an earlier call.
        mCameraPreview = new CameraPreview(this, mCamera);
        mLayoutPreview = (FrameLayout) findViewById(R.id.frameLayout1);
        mLayoutPreview.removeAllViews();
        mLayoutPreview.addView(mCameraPreview);

        ZoomControls zoomControls = (ZoomControls) findViewById(R.id.zoomControls1);

        if (mCamera == null) {
            Snackbar.make(mLayoutPreview, getString(R.string.error_no_camera), Snackbar.LENGTH_LONG).show();
        } else {
            // One parameters object is kept and shared by the listeners below, so focus mode,
            // picture size and zoom set here are all sent again on each setParameters.
            final Camera.Parameters params = mCamera.getParameters();

            // Continuous picture focus is the preview's mode; onTakePicture switches away from it
            // before asking for autofocus.
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);

            List<Camera.Size> sizes = params.getSupportedPictureSizes();
            // The bounds start at the maximum constants, so if no supported size passes the
            // filter, those constants are set as the picture size.
            int mWidth = Constants.IMAGE_WIDTH_MAX;
            int mHeight = Constants.IMAGE_HEIGHT_MAX;

            //Pick a picture size between the minimum and maximum resolution
            for (int i = 0; i < sizes.size(); i++) {
                // A size is skipped when both sides exceed the last accepted size or both fall
                // under the minimum; otherwise it becomes the new bound. After taking 1280x960, a
                // later 1920x1080 is skipped, while 1280x720 is taken if it clears the minimum;
                // the last size to pass wins.
                if ((sizes.get(i).width > mWidth && sizes.get(i).height > mHeight) ||
                        (sizes.get(i).width < Constants.IMAGE_WIDTH && sizes.get(i).height < Constants.IMAGE_HEIGHT)) {
                    continue;
                } else {
                    Camera.Size mSize = sizes.get(i);
                    mWidth = mSize.width;
                    mHeight = mSize.height;

                }
            }
            params.setPictureSize(mWidth, mHeight);
            LOGD("CameraActivity", "Selected Width: " + mWidth + ", Height: " + mHeight);
            //Set zoom level
            if (params.isZoomSupported()) {
                currentZoomLevel = params.getZoom();
                int maxZoomLevel = params.getMaxZoom();
                zoomControls.setIsZoomInEnabled(true);
                zoomControls.setIsZoomOutEnabled(true);
                // Zoom in moves two levels, up to the maximum, and zoom out moves one. Both change
                // the shared params object, so capture reapplies the current zoom.
                zoomControls.setOnZoomInClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        if (currentZoomLevel < maxZoomLevel) {
                            // Example: with a maximum of 10 at level 9, zoom in goes to min(11,
                            // 10) = 10; zoom out at level 0 does nothing.
                            currentZoomLevel = Math.min(currentZoomLevel + 2, maxZoomLevel);
                            params.setZoom(currentZoomLevel);
                            mCamera.setParameters(params);
                        }
                    }
                });

                zoomControls.setOnZoomOutClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        if (currentZoomLevel > 0) {
                            currentZoomLevel--;
                            params.setZoom(currentZoomLevel);
                            mCamera.setParameters(params);
                        }
                    }
                });
            } else {
                // Without zoom support the controls are hidden and no zoom listener is set.
                zoomControls.setVisibility(View.GONE);
            }


            captureButton = (Button) findViewById(R.id.button_capture);
            captureButton.setOnClickListener(
                    new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // isactive is cleared once a picture arrives, so a tap during capture
                            // does nothing. The button stays hidden until doMediaStorage, or a
                            // failed focus in onTakePicture, shows it again.
                            if (isactive) {
                                captureButton.setVisibility(View.GONE);
                                //Auto focus before taking a picture. This will run the mPicture callback.
                                try {
                                    // A failure to apply the parameters is only logged; the
                                    // capture goes ahead with the camera's current settings.
                                    mCamera.setParameters(params);
                                } catch (Exception exc) {
                                    LOGD("CameraActivity", "Error: " + exc.getLocalizedMessage());
                                }
                                onTakePicture();
                            }
                        }
                    }
            );

            Button cancelButton = (Button) findViewById(R.id.button_cancel);
            cancelButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Finishes without setting a result, so the caller gets the canceled result.
                    finish();
                }
            });

        }

    }

    /**
     * Camera.open with no id opens the first back-facing camera and returns null when there is
     * none; other failures are swallowed, so callers see null as well.
     */
    private Camera getCameraInstance() {
        Camera c = null;
        try {
            c = Camera.open(); // attempt to get a Camera instance
        } catch (Exception e) {
            // Camera is not available (in use or does not exist)
        }
        return c; // returns null if camera is unavailable
    }

    /**
     * Writes imageData to a new file in the shared Pictures folder. With no image it does nothing
     * and the screen stays open; if the folder cannot be made it only shows a toast.
     */
    public void doMediaStorage() {
        if (imageData != null) {
            File pictureFile = getOutputMediaFile(getApplicationContext());
            if (pictureFile == null) {
                Toast.makeText(getApplicationContext(), "Sorry. Photo not found.", Toast.LENGTH_LONG).show();
            } else {

                try {
                    // Closed in finally so a failed write does not leave the stream open.
                    FileOutputStream fos = new FileOutputStream(pictureFile);
                    try {
                        fos.write(imageData);
                    } finally {
                        fos.close();
                    }
                } catch (OutOfMemoryError memoryError) {
                    LOGE("CameraActivity", memoryError.getMessage());
                    Toast.makeText(this, getString(R.string.error_memory), Toast.LENGTH_LONG).show();
                    Android.freeMemory();
                    this.finish();
                } catch (FileNotFoundException e) {
                    LOGE("CameraActivity", e.getMessage());
                    this.finish();
                    return;
                } catch (IOException e) {
                    LOGE("CameraActivity", e.getMessage());
                    this.finish();
                    return;
                }
                // The caller gets result code 101, with the file path under "value" and the
                // questionId from the launching intent, or -1 when it had none. A failed write
                // finishes without a result.
                Intent reply = new Intent();
                reply.putExtra("value", pictureFile.getAbsolutePath());
                reply.putExtra("questionId", getIntent().getLongExtra("questionId", -1));
                setResult(101, reply);
                isactive = true;
                captureButton.setVisibility(View.VISIBLE);
                finish();
            }
        }


    }

    /**
     * The folder is Pictures/<app name> on shared storage, created on demand; null means it could
     * not be created. Names carry the time to the second, so two saves in the same second get the
     * same name and the second overwrites the first.
     */
    private static File getOutputMediaFile(Context context) {
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), context.getString(R.string.app_name));
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                LOGE("CameraActivity", "failed to create directory");
                return null;
            }
        }
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        File mediaFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");
        return mediaFile;
    }


    /**
     * Request code 3 ties the dialog's answer to onRequestPermissionsResult; with permission
     * already held, the camera is set up at once.
     */
    public void requestCameraPermission() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // Permission is not granted
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA},
                    3);
        } else {
            operateCamera();
        }
    }

    /**
     * Only starts focusing; the picture itself is taken in mAutoFocusCallback once focus finishes.
     */
    protected void onTakePicture() {
        // Any exception here is logged and shows the capture button again; no picture is taken.
        try {
            final Camera.Parameters params = mCamera.getParameters();

            if (params.getFocusMode().equals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                // disable continuous picture focus mode and switch to auto mode, so that we can initiate a focus action
                mCamera.cancelAutoFocus();
                List<String> focusModes = params.getSupportedFocusModes();
                if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                    params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                    mCamera.setParameters(params);
                }
                // Autofocus is posted 100 ms later on this thread's looper, after the cancel and
                // mode change; when auto mode is unsupported the focus mode is left as is and
                // autofocus still runs.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mCamera.autoFocus(mAutoFocusCallback);
                    }
                }, 100);
            } else {
                mCamera.autoFocus(mAutoFocusCallback);
            }
        } catch (Exception e) {
            LOGE("CameraActivity", e.getMessage());
            captureButton.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Request code 4; with storage access already granted the file is written at once, otherwise
     * onRequestPermissionsResult writes it after a grant.
     */
    public void requestExternalStoragePermission() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            // Permission is not granted
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    4);


        } else {
            doMediaStorage();
        }
    }

    /**
     * Receives the JPEG from takePicture, scales it to a fixed size, re-encodes it into imageData
     * and then moves on to the storage permission step.
     */
    Camera.PictureCallback mPicture = new Camera.PictureCallback() {

        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            isactive = false;


            try {
                // convert byte array into bitmap
                Bitmap loadedImage;
                loadedImage = BitmapFactory.decodeByteArray(data, 0, data != null ? data.length : 0);
                LOGD("CameraActivity", "Picture size: " + loadedImage.getWidth() + "x" + loadedImage.getHeight() + "y" + loadedImage.getByteCount());
                if (data != null) {
                    try {
                        try {
                            // Both branches end with width IMAGE_HEIGHT and height IMAGE_WIDTH:
                            // landscape scales to IMAGE_WIDTH by IMAGE_HEIGHT and the 90 degree
                            // turn swaps the sides, while portrait scales straight to the final
                            // size.
                            int newWidth = Constants.IMAGE_HEIGHT;
                            int newHeight = Constants.IMAGE_WIDTH;
                            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                                loadedImage = Bitmap.createScaledBitmap(loadedImage, newHeight, newWidth, true);

                                int width = loadedImage.getWidth();
                                int height = loadedImage.getHeight();
                                Matrix matrix = new Matrix();
                                matrix.postRotate(90);

                                // createBitmap applies the rotation and shifts the result back
                                // into view, so the output is the scaled bitmap's height by its
                                // width.
                                loadedImage = Bitmap.createBitmap(loadedImage, 0, 0, width, height, matrix, true);
                            } else {
                                loadedImage = Bitmap.createScaledBitmap(loadedImage, newWidth, newHeight, true);

                            }
                        } catch (OutOfMemoryError ex) {
                            // If scaling runs out of memory, the bitmap from the last step that
                            // succeeded is compressed instead.
                            LOGE("CameraActivity", ex.getMessage(), ex);
                            Android.freeMemory();
                        }

                        // The saved bytes are this quality-100 JPEG re-encoding of the scaled
                        // bitmap, not the camera's original data.
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        loadedImage.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                        LOGD("CameraActivity", "Final Picture size: " + loadedImage.getWidth() + "x" + loadedImage.getHeight() + "y" + loadedImage.getByteCount());
                        imageData = stream.toByteArray();
                    } catch (Exception ex) {
                        if (mLayoutPreview != null)
                            Snackbar.make(mLayoutPreview, ex.getLocalizedMessage(), Snackbar.LENGTH_LONG).show();
                        LOGE("CameraActivity", ex.getMessage(), ex);
                    }


                }

                // Called whatever the processing outcome; doMediaStorage writes nothing while
                // imageData is null.
                requestExternalStoragePermission();


            } catch (OutOfMemoryError ex) {
                // Running out of memory while decoding closes the screen without a result.
                LOGE("CameraActivity", ex.getMessage(), ex);
                Toast.makeText(CameraActivity.this, getString(R.string.error_memory), Toast.LENGTH_LONG).show();
                Android.freeMemory();
                finish();
            }


        }
    };

    /**
     * Takes the picture whether or not focus succeeded. The parameter named mCamera hides the
     * field and is the camera that ran the focus.
     */
    Camera.AutoFocusCallback mAutoFocusCallback = new Camera.AutoFocusCallback() {

        @Override
        public void onAutoFocus(boolean success, Camera mCamera) {

            try {

                // Raw and shutter callbacks are null, so only the JPEG callback mPicture runs.
                mCamera.takePicture(null, null, mPicture);

            } catch (Exception e) {
                LOGE("CameraActivity", "Camera Error: " + e.getMessage());
            }


        }
    };


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[], @NonNull int[] grantResults) {
        // Code 3 answers the camera request from requestCameraPermission and code 4 the storage
        // request from requestExternalStoragePermission.
        switch (requestCode) {
            case 3: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission was granted
                    isCameraPermitted = true;
                    operateCamera();
                } else {
                    // Without the camera the screen closes, so onResume does not ask again.
                    finish();
                }
            }
            case 4: {
                // A denied storage request leaves the screen open with the picture unsaved.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    doMediaStorage();

            }
        }

    }

}
