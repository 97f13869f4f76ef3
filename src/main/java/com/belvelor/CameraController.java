/*
 * Drives one of four camera back ends picked by the camera_type integer resource: 1 is a CameraApi
 * preview, 2 a Play Services CameraSource with face detection, 3 a GlCamera and 4 a GlRecorder.
 * Each public method rereads that resource and dispatches on it, so only the fields of the chosen
 * type get set and used. Callers must run setupLayout first, since it inflates the layout whose
 * views the init methods and zoom controls look up, then startCamera to build the back end, then
 * start to run it. The controller passes itself as the CameraReadyListener to the back ends, and
 * onCameraReady then wires step-of-ten zoom buttons.
 */
package com.belvelor;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.hardware.Camera;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.ZoomControls;

import com.camerazoom.enargeobj.camera.facedetectvision.camera.CameraSourcePreview;
import com.camerazoom.enargeobj.camera.facedetectvision.camera.GraphicOverlay;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.MultiProcessor;
import com.google.android.gms.vision.face.FaceDetector;

import java.io.IOException;

public class CameraController implements CameraReadyListener {
    /**
     * Static, so shared by every controller; it is read when the face-detection source is built
     * and again inside each picture callback, so a change takes effect on the next rebuild or
     * capture.
     */
    public static boolean useFrontCamera = false;

    private Activity activity;
    private CameraSource cameraSource = null;

    private CameraSourcePreview   cameraSourcePreview;
    private GraphicOverlay  graphicOverlay;
    private CameraApi       cameraApi;
    private GlCamera        glCamera;
    private GlRecorder      glRecorder;
    private FaceListener    faceListener;

    /**
     * Looked up in setupLayout and kept hidden until setupZoomControls finds that the camera
     * supports zoom.
     */
    ZoomControls zoomControls;
    /**
     * Zoom index sent through Camera.Parameters in steps of 10; the click checks keep it between 0
     * and maxZoom.
     */
    private int currentZoom = 0;
    private int maxZoom     = 0;

    public CameraController(Activity activity) {
        this.activity = activity;
    }

    public void setupLayout() {
        // Each type inflates its own layout, and every one of them must contain zoomControls
        // because it is looked up right after.
        int cameraType = activity.getResources().getInteger(R.integer.camera_type);

        switch (cameraType) {
            case 1:
                activity.setContentView(R.layout.native_camera);
                break;
            case 2:
                activity.setContentView(R.layout.face_detection);
                break;
            case 3:
                activity.setContentView(R.layout.g_camera);
                break;
            case 4:
                activity.setContentView(R.layout.g_camera_record);
                break;
        }

        zoomControls = activity.findViewById(R.id.zoomControls);
        zoomControls.setVisibility(View.GONE);
    }

    public void startCamera(FaceListener faceListener) {
        // Stored before the init methods run because initCameraApi and initFaceDetection hand it
        // to the objects they build.
        this.faceListener = faceListener;
        int cameraType = activity.getResources().getInteger(R.integer.camera_type);

        switch (cameraType) {
            case 1:
                initCameraApi();
                break;
            case 2:
                // For type 2 this only builds the detector and source; the preview itself starts
                // in start().
                initFaceDetection();
                break;
            case 3:
                initGlCamera();
                break;
            case 4:
                initGlRecord();
                break;
        }
    }

    /**
     * Type 2 takes the camera from the preview view; a type outside 1 to 4 returns null, which
     * onCameraReady checks.
     */
    public Camera getCamera() {
        int cameraType = activity.getResources().getInteger(R.integer.camera_type);

        switch (cameraType) {
            case 1:
                return cameraApi.getCamera();
            case 2:
                return cameraSourcePreview.getCamera();
            case 3:
                return glCamera.getCamera();
            case 4:
                return glRecorder.getCamera();
        }

        return null;
    }

    /**
     * Types 1 and 2 ignore the call, and for 3 and 4 it is skipped while the back end has not been
     * created.
     */
    public void setZoom(int level) {
        int cameraType = activity.getResources().getInteger(R.integer.camera_type);
        switch (cameraType) {
            case 3:
                if (glCamera != null) {
                    glCamera.setZoom(level);
                }
                break;
            case 4:
                if (glRecorder != null) {
                    glRecorder.setZoom(level);
                }
                break;
        }
    }

    public void adjustZoom(int level) {
        int cameraType = activity.getResources().getInteger(R.integer.camera_type);
        switch (cameraType) {
            case 3:
                if (glCamera != null) {
                    glCamera.adjustZoom(level);
                }
                break;
            case 4:
                // For type 4 a level of zero or less is passed to adjustZoom, while a positive
                // level is applied absolutely with setZoom; for example -5 adjusts and 5 sets zoom
                // 5.
                if(level <= 0)
                {
                    glRecorder.adjustZoom(level);
                    break;
                }

                if (glRecorder != null) {
                    glRecorder.setZoom(level);
                }
                break;
        }
    }

    /**
     * Captures a still, lays the optional frame and logo over it, and saves it. Exceptions thrown
     * on this thread are printed and the result is false, as it is when type 3 cannot save. The
     * picture callbacks run later, outside this try block.
     */
    public boolean takePicture(final Bitmap logo, final Bitmap frame) {
        // Only the type 3 branch assigns this; types 1 and 2 finish in callbacks and type 4 saves
        // inside GlRecorder, so true there means the capture was requested without throwing.
        boolean saved = true;
        try {

            int cameraType = activity.getResources().getInteger(R.integer.camera_type);

            switch (cameraType) {
                case 1:
                    cameraApi.getCamera().takePicture(null, null, new Camera.PictureCallback() {
                        @Override
                        public void onPictureTaken(byte[] bytes, Camera camera) {
                            // Camera.takePicture stops the preview, so the preview and face
                            // detection are restarted before the JPEG bytes are processed.
                            camera.startPreview();
                            camera.startFaceDetection();

                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inMutable = true;

                            Bitmap outerImage = cameraApi.getLastBitmap();
                            Bitmap overlayImage;
                            Bitmap image;
                            Matrix matrix = new Matrix();

                            image = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);

                            // preRotate followed by preScale means the mirror is applied to the
                            // image first and the 90 degree turn second; only portrait is turned.
                            if (Configuration.ORIENTATION_PORTRAIT == activity.getResources().getConfiguration().orientation) {
                                matrix.preRotate(90);
                            }

                            if (useFrontCamera) {
                                matrix.preScale(-1.0f, 1.0f);
                            }

                            // Example: a 4000x3000 JPEG in portrait becomes 3000x4000 after
                            // rotation, then is halved to 1500x2000 before any overlay.
                            Bitmap rotatedBitmap = Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), matrix, true);
                            Bitmap resizebitmap = ImageUtils.resize(rotatedBitmap, rotatedBitmap.getWidth() / 2, rotatedBitmap.getHeight() / 2);

                            if (null != frame) {
                                // The frame is stretched to the halved photo's size so it covers
                                // the whole picture.
                                overlayImage = ImageUtils.overlay(resizebitmap, ImageUtils.resize(frame, resizebitmap.getWidth(), resizebitmap.getHeight()));
                            } else {
                                overlayImage = resizebitmap;
                            }

                            // cameraApi.getLastBitmap(), read at the start of this callback, is
                            // scaled to the photo and overlaid using cameraApi.getRotation().
                            Bitmap newbitmap = ImageUtils.overlayRotated(overlayImage, ImageUtils.resize(outerImage, overlayImage.getWidth(), overlayImage.getHeight()), cameraApi.getRotation());

                            if (null != logo) {
                                // A given logo is resized to the full composed size and handed to
                                // saveImage with the image; in this branch it is not recycled.
                                ImageUtils.saveImage(activity, newbitmap, ImageUtils.resize(logo, newbitmap.getWidth(), newbitmap.getHeight()));
                            } else {
                                ImageUtils.saveImage(activity, newbitmap);
                            }
                        }
                    });
                    break;
                case 2:
                    CameraSource.PictureCallback pictureCallback = new CameraSource.PictureCallback() {
                        @Override
                        public void onPictureTaken(byte[] imageData) {
                            // getCamera rereads the type and here returns the preview's camera,
                            // which is restarted the same way as in type 1.
                            Camera camera = getCamera();

                            camera.startPreview();
                            camera.startFaceDetection();

                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inMutable = true;

                            Bitmap image;
                            Matrix matrix = new Matrix();

                            image = BitmapFactory.decodeByteArray(imageData, 0, imageData.length, options);

                            if (Configuration.ORIENTATION_PORTRAIT == activity.getResources().getConfiguration().orientation) {
                                // postRotate on the fresh matrix, followed by preScale, gives the
                                // same order as type 1: mirror first, then rotate.
                                matrix.postRotate(90);
                            }

                            if (useFrontCamera) {
                                matrix.preScale(-1.0f, 1.0f);
                            }

                            Bitmap rotatedBitmap = Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), matrix, true);
                            Bitmap resizebitmap = ImageUtils.resize(rotatedBitmap, rotatedBitmap.getWidth() / 2, rotatedBitmap.getHeight() / 2);
                            Bitmap newbitmap;

                            if (null != frame) {
                                newbitmap = ImageUtils.overlay(resizebitmap, ImageUtils.resize(frame, resizebitmap.getWidth(), resizebitmap.getHeight()));
                            } else {
                                newbitmap = resizebitmap;
                            }

                            // The drawing cache holds what the preview view currently draws; it is
                            // scaled over the photo and then destroyed to release it.
                            cameraSourcePreview.buildDrawingCache();

                            newbitmap = ImageUtils.overlay(newbitmap, ImageUtils.resize(cameraSourcePreview.getDrawingCache(), newbitmap.getWidth(), newbitmap.getHeight()));

                            cameraSourcePreview.destroyDrawingCache();

                            if (null != logo) {
                                ImageUtils.saveImage(activity, newbitmap, ImageUtils.resize(logo, newbitmap.getWidth(), newbitmap.getHeight()));
                                // The logo bitmap is recycled after saving here and in type 3, so
                                // callers must not draw it again after those paths.
                                logo.recycle();
                            } else {
                                ImageUtils.saveImage(activity, newbitmap);
                            }
                        }
                    };
                    // No shutter callback is given; only the JPEG callback runs.
                    cameraSource.takePicture(null, pictureCallback);
                    break;

                case 3:

                    // Type 3 captures on the calling thread, so frame, logo and save all run now
                    // and the save result is what this method returns.
                    Bitmap bitmap = glCamera.takePicture();

                    Bitmap overlayedImage;

                    if (frame != null) {
                        overlayedImage = ImageUtils.overlay(bitmap, ImageUtils.resize(frame, bitmap.getWidth(), bitmap.getHeight()));
                    } else {
                        overlayedImage = bitmap;
                    }

                    if (null != logo) {
                        saved = ImageUtils.saveImage(activity, overlayedImage, ImageUtils.resize(logo, bitmap.getWidth(), bitmap.getHeight()));
                        logo.recycle();
                    } else {
                        saved = ImageUtils.saveImage(activity, overlayedImage);
                    }

                    break;

                case 4:

                    // Capture and saving are left to GlRecorder; frame and logo are not used for
                    // this type.
                    glRecorder.takePicture();
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
        return saved;
    }

    public void stopPreview() {
        int cameraType = activity.getResources().getInteger(R.integer.camera_type);

        switch (cameraType) {
            case 1:
                cameraApi.stopPreview();
                break;
            case 2:
                cameraSourcePreview.stop();
                break;
            case 3:
                glCamera.stopPreview();
                break;
            case 4:
                glRecorder.stopPreview();
                break;
        }
    }

    /**
     * For type 2 this releases the source and stops the preview, then builds and starts a fresh
     * face-detection source, so the camera is running again afterwards.
     */
    public void release() {
        int cameraType = activity.getResources().getInteger(R.integer.camera_type);

        switch (cameraType) {
            case 1:
                cameraApi.release();
                break;
            case 2:

                if (cameraSource != null) {
                    cameraSource.release();
                    cameraSource = null;
                }

                if (cameraSourcePreview != null) {
                    cameraSourcePreview.stop();
                }
                initFaceDetection();
                startCameraSource();
                break;
            case 3:
                glCamera.release();
                break;
            case 4:
                glRecorder.release();
                break;
        }
    }

    public void restart() {
        // Only types 2 and 3 restart; type 2 rebuilds its source, which picks up the current
        // useFrontCamera.
        switch (activity.getResources().getInteger(R.integer.camera_type)) {
            case 2:
                if (cameraSource != null) {
                    cameraSource.release();
                    cameraSource = null;
                }

                if (cameraSourcePreview != null) {
                    cameraSourcePreview.stop();
                }
                initFaceDetection();
                startCameraSource();
                break;
            case 3:
                glCamera.restart();
                break;
        }
    }

    public void stop() {
        int cameraType = activity.getResources().getInteger(R.integer.camera_type);

        // Only type 1 has a stop step; other types do nothing here.
        switch (cameraType) {
            case 1:
                cameraApi.stop();
                break;
        }
    }

    public void start() {
        int cameraType = activity.getResources().getInteger(R.integer.camera_type);

        // Each branch uses the back end that startCamera created, so startCamera must run before
        // this.
        switch (cameraType) {
            case 1:
                cameraApi.start();
                break;
            case 2:
                startCameraSource();
                break;
            case 3:
                glCamera.start();
                break;
            case 4:
                glRecorder.start();
                break;
        }
    }

    public void destroy() {
        int cameraType = activity.getResources().getInteger(R.integer.camera_type);

        // Type 2 releases the source and stops the preview without rebuilding; other types do
        // nothing here.
        switch (cameraType) {
            case 2:
                if (cameraSource != null) {
                    cameraSource.release();
                }

                if (cameraSourcePreview != null) {
                    cameraSourcePreview.stop();
                }
                break;
        }
    }

    private void initGlCamera()
    {
        glCamera = new GlCamera(activity);
        // The auto_record_value integer is passed only when the auto_record flag is true,
        // otherwise 0.
        glCamera.init(R.id.image_view, R.id.layout,activity.getResources().getBoolean(R.bool.auto_record) ? activity.getResources().getInteger(R.integer.auto_record_value) : 0,this);
    }

    private void initFaceDetection() {
        // Both views come from the face_detection layout, so setupLayout must have set it first.
        cameraSourcePreview = activity.findViewById(R.id.preview);
        graphicOverlay = activity.findViewById(R.id.faceOverlay);

        FaceDetector detector = new FaceDetector.Builder(activity)
                .setClassificationType(FaceDetector.ALL_CLASSIFICATIONS)
                .build();

        // MultiProcessor asks this FaceTracker factory for a tracker per detected face.
        detector.setProcessor(new MultiProcessor.Builder<>(new FaceTracker(activity, graphicOverlay, faceListener)).build());

        // Getting device width and height.
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;

        // With fullscreen enforced or in landscape the sides are swapped; example: portrait
        // 1080x1920 requests 1920x1080, landscape 1920x1080 swaps to the same 1920x1080 request,
        // and portrait with enforce_fullScreen requests 1080x1920.
        if (activity.getResources().getBoolean(R.bool.enforce_fullScreen) ||
                activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            width = size.y;
            height = size.x;
        }

        // The facing follows useFrontCamera at build time; both builders ask for 30 frames per
        // second.
        if (useFrontCamera) {
            cameraSource = new CameraSource.Builder(activity, detector)
                    .setRequestedPreviewSize(height, width)
                    .setFacing(CameraSource.CAMERA_FACING_FRONT)
                    .setRequestedFps(30.0f)
                    .build();
        } else {
            cameraSource = new CameraSource.Builder(activity, detector)
                    .setRequestedPreviewSize(height, width)
                    .setFacing(CameraSource.CAMERA_FACING_BACK)
                    .setRequestedFps(30.0f)
                    .build();
        }
    }

    private void initCameraApi() {
        // Passes the preview, layout and overlay ids, the face listener and this controller as
        // readiness listener.
        cameraApi = new CameraApi(activity, R.id.preview, R.id.layout,R.id.faceOverlay,this.faceListener,this);
    }

    private void initGlRecord() {
        glRecorder = new GlRecorder(activity);
        glRecorder.setCallback(this);
        // The GL view and seek bar come from the g_camera_record layout set in setupLayout.
        glRecorder.setViews(activity.findViewById(R.id.glview),activity.findViewById(R.id.seekBar));
    }

    private void startCameraSource() {
        // check that the device has play services available.
        int code = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity);

        // A missing or outdated Play Services only shows an error dialog with request code 9001;
        // starting the source is still attempted.
        if (code != ConnectionResult.SUCCESS) {
            GoogleApiAvailability.getInstance().getErrorDialog(activity, code, 9001).show();
        }

        if (cameraSource != null) {
            try {
                // On IOException the source is released and nulled, so later start calls skip it
                // until initFaceDetection rebuilds it.
                cameraSourcePreview.start(cameraSource, graphicOverlay);
            } catch (IOException e) {
                Log.e("FaceTracker", "Unable to start camera source.", e);
                cameraSource.release();
                cameraSource = null;
            }
        }
    }

    @Override
    public void onCameraReady() {
        // No zoom controls appear if zoom is disabled in resources or no camera is available yet.
        if (activity.getResources().getBoolean(R.bool.enable_zoom) && getCamera() != null) {
            setupZoomControls();
        }
    }

    private void setupZoomControls() {
        final Camera camera = getCamera();
        // params is read once and shared by both listeners, so each click writes this same
        // Parameters object back with only the zoom changed.
        final Camera.Parameters params = camera.getParameters();

        if (params.isZoomSupported()) {
            zoomControls.setVisibility(View.VISIBLE);
            maxZoom = params.getMaxZoom();

            zoomControls.setIsZoomInEnabled(true);
            zoomControls.setIsZoomOutEnabled(true);

            zoomControls.setOnZoomInClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Example with maxZoom 30: zoom in goes 0, 10, 20 and stops there since 20 <
                    // 20 fails; zoom out needs at least 10 and steps 20, 10, 0.
                    if (currentZoom < maxZoom - 10) {
                        currentZoom = currentZoom + 10;
                        params.setZoom(currentZoom);
                        getCamera().setParameters(params);
                    }
                }
            });
            zoomControls.setOnZoomOutClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (currentZoom > 9) {
                        currentZoom = currentZoom - 10;
                        params.setZoom(currentZoom);
                        getCamera().setParameters(params);
                    }
                }
            });
        } else {
            // Hidden when the camera reports no zoom support.
            zoomControls.setVisibility(View.GONE);
        }
    }
}
