/*
 * Drives CameraActivity under Robolectric with CameraStandIn as the camera shadow, so pictures are
 * real JPEGs and zoom exists. Before each test a back camera and a front camera are registered.
 * TypedActivity swaps in camera_type and auto_record, so startType can run types 2 to 4, while the
 * plain activity runs type 1. Each test reaches the private controller by reflection and drives it
 * or the views, then checks the files in the external pictures folder, the face count in the
 * title, the overlay and the camera's state.
 */
package com.belvelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Environment;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.ZoomControls;

import com.camerazoom.enargeobj.camera.facedetectvision.camera.GraphicOverlay;
import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.face.Contour;
import com.google.android.gms.vision.face.Face;
import com.google.android.gms.vision.face.Landmark;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.wysaid.view.CameraRecordGLSurfaceView;

import stubs.CameraStandIn;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CameraStandIn.class)
public class CameraActivityTest {

    /** CameraActivity whose resources answer the given camera_type and auto_record. */
    public static class TypedActivity extends CameraActivity {
        /**
         * Static, so a value set in one test stays for the next; startType sets cameraType on
         * every use, and the auto-record test resets autoRecord in a finally.
         */
        static int cameraType = 1;
        static boolean autoRecord = false;
        private Resources resources;

        @Override
        public Resources getResources() {
            // Built once and cached, so every lookup during the activity's life sees the same
            // overrides.
            if (resources == null) {
                Resources base = super.getResources();
                // The copy shares the base's assets, metrics and configuration, so every other id
                // resolves as before.
                resources = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
                    @Override
                    public int getInteger(int id) {
                        return id == R.integer.camera_type ? cameraType : super.getInteger(id);
                    }

                    @Override
                    public boolean getBoolean(int id) {
                        return id == R.bool.auto_record ? autoRecord : super.getBoolean(id);
                    }
                };
            }
            return resources;
        }
    }

    @Before
    public void addCameras() {
        // Camera 0 faces back at 90 degrees and camera 1 faces front at 270; both must exist
        // before setup opens one.
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT, 270);
    }

    static void addCamera(int id, int facing, int orientation) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = orientation;
        ShadowCamera.addCameraInfo(id, info);
    }

    private static File[] pictures(CameraActivity activity) {
        return activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles();
    }

    private static Bitmap onlyPicture(CameraActivity activity) {
        File[] saved = pictures(activity);
        assertEquals(1, saved.length);
        return BitmapFactory.decodeFile(saved[0].getPath());
    }

    private static CameraController controller(CameraActivity activity) {
        return ReflectionHelpers.getField(activity, "cameraController");
    }

    private static CameraActivity startType(int cameraType) {
        TypedActivity.cameraType = cameraType;
        return Robolectric.setupActivity(TypedActivity.class);
    }

    /** Counts the pixels of the face boxes' green. */
    static int countGreen(Bitmap bitmap) {
        int count = 0;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                int pixel = bitmap.getPixel(x, y);
                // A pixel counts when green is above 200 and red and blue are both below 100. Pure
                // green (0,255,0) counts, while the white and black halves of a photo never do.
                count += Color.green(pixel) > 200 && Color.red(pixel) < 100 && Color.blue(pixel) < 100 ? 1 : 0;
            }
        }
        return count;
    }

    // Type 1, CameraApi. The stand-in's 1280x960 photo is white on its left half; in portrait it
    // is turned 90 degrees, so the white half comes to the top, and halved.
    @Test
    public void captureButtonSavesHalfSizePhoto() {
        CameraActivity activity = Robolectric.setupActivity(CameraActivity.class);
        assertEquals(1, ShadowLog.getLogsForTag("StartupTasks").size());
        activity.findViewById(R.id.capture).performClick();

        assertTrue(pictures(activity)[0].getName().endsWith(".jpg"));
        Bitmap photo = onlyPicture(activity);
        // 1280x960 turned 90 degrees is 960x1280, which halves to 480x640.
        assertEquals(480, photo.getWidth());
        assertEquals(640, photo.getHeight());
        // Red stands for brightness here: y 100 lies in the top half, which must be white, and y
        // 540 lies in the bottom half, which must be black.
        assertTrue(Color.red(photo.getPixel(240, 100)) > 200);
        assertTrue(Color.red(photo.getPixel(240, 540)) < 50);
    }

    @Test
    public void frontCameraPhotoIsMirrored() {
        // A static switch that decides which camera is opened, so it is set before setup and
        // cleared in finally for later tests.
        CameraController.useFrontCamera = true;
        try {
            CameraActivity activity = Robolectric.setupActivity(CameraActivity.class);
            assertEquals(1, ShadowCamera.getLastOpenedCameraId());
            activity.findViewById(R.id.capture).performClick();
            Bitmap photo = onlyPicture(activity);
            // White and black swap places compared with the back-camera photo: black is at the top
            // and white at the bottom.
            assertTrue(Color.red(photo.getPixel(240, 100)) < 50);
            assertTrue(Color.red(photo.getPixel(240, 540)) > 200);
        } finally {
            CameraController.useFrontCamera = false;
        }
    }

    @Test
    public void facesAreDrawnOnOverlayAndCountedInTitle() {
        CameraActivity activity = Robolectric.setupActivity(CameraActivity.class);
        Camera.Face face = new Camera.Face();
        // Camera.Face rectangles use coordinates from -1000 to 1000, so this box covers the
        // central half of the preview in each direction.
        face.rect = new Rect(-500, -500, 500, 500);
        CameraStandIn camera = Shadow.extract(controller(activity).getCamera());
        // The same face is passed twice, and the title must still read "Faces: 2", so entries are
        // counted, not merged.
        camera.detectFaces(face, face);

        assertEquals("Faces: 2", activity.getTitle().toString());
        ImageView overlay = activity.findViewById(R.id.faceOverlay);
        Bitmap boxes = ((BitmapDrawable) overlay.getDrawable()).getBitmap();
        assertTrue(countGreen(boxes) > 0);
        // The corner lies outside the box, so it must stay fully transparent over the preview.
        assertEquals(0, Color.alpha(boxes.getPixel(0, 0)));

        Bitmap logo = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        Bitmap frame = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        // Marks the logo's bottom-right pixel blue and the frame's bottom-left pixel red, to find
        // where each one lands in the 480x640 photo.
        logo.setPixel(7, 7, Color.BLUE);
        frame.setPixel(0, 7, Color.RED);
        controller(activity).takePicture(logo, frame);
        Bitmap photo = onlyPicture(activity);
        // Both marks must show near the matching bottom corners of the photo, with the face boxes
        // drawn into it as well.
        assertTrue(Color.blue(photo.getPixel(470, 630)) > 200);
        assertTrue(Color.red(photo.getPixel(10, 630)) > 200);
        assertTrue(countGreen(photo) > 0);
    }

    @Test
    public void zoomControlsStepByTenWithinMaximum() {
        CameraActivity activity = Robolectric.setupActivity(CameraActivity.class);
        ZoomControls zoomControls = activity.findViewById(R.id.zoomControls);
        assertEquals(View.VISIBLE, zoomControls.getVisibility());
        // ZoomControls keeps its two buttons in private fields, so the test takes them by
        // reflection in order to click them.
        View zoomIn = ReflectionHelpers.getField(zoomControls, "mZoomIn");
        View zoomOut = ReflectionHelpers.getField(zoomControls, "mZoomOut");
        Camera camera = controller(activity).getCamera();

        for (int i = 0; i < 3; i++) {
            zoomIn.performClick();
        }
        assertEquals(CameraStandIn.MAX_ZOOM - 10, camera.getParameters().getZoom());
        for (int i = 0; i < 3; i++) {
            zoomOut.performClick();
        }
        assertEquals(0, camera.getParameters().getZoom());
    }

    @Test
    public void cameraErrorsAreLoggedAndStopLetsTheCameraGo() {
        CameraActivity activity = Robolectric.setupActivity(CameraActivity.class);
        CameraController controller = controller(activity);
        Camera camera = controller.getCamera();
        // The callback the controller gave setErrorCallback, read from Camera's private field so
        // the test can raise error 100 directly.
        Camera.ErrorCallback errorCallback = ReflectionHelpers.getField(camera, "mErrorCallback");
        errorCallback.onError(100, camera);
        // The logged message must end with the error code.
        assertTrue(ShadowLog.getLogsForTag("CameraErrorCallback").get(0).msg.endsWith(": 100"));

        // stop releases the camera and drops it, and start opens a new one and previews it;
        // getCamera is null after stop and after release.
        controller.stop();
        assertTrue(Shadows.shadowOf(camera).isReleased());
        assertNull(controller.getCamera());
        controller.start();
        assertTrue(Shadows.shadowOf(controller.getCamera()).isPreviewing());
        controller.release();
        assertNull(controller.getCamera());
    }

    private static Bitmap drawn(View view) {
        // Draws at the view's laid-out size. createBitmap throws for a zero width or height, so
        // the view must already have been laid out.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** CameraSource and the detector keep their parts in private fields: find them by type. */
    @SuppressWarnings("unchecked")
    private static <T> T part(Object owner, Class<?> type) throws IllegalAccessException {
        // A field also matches when its class is nested in type, which is how the frame processor
        // inside CameraSource is found; the method returns null when no field matches.
        for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (type.isAssignableFrom(field.getType()) || field.getType().getEnclosingClass() == type) {
                    field.setAccessible(true);
                    return (T) field.get(owner);
                }
            }
        }
        return null;
    }

    // Type 2. Play services are missing here: the error dialog shows and the source starts anyway.
    @Test
    public void faceDetectionTracksFacesAndSavesPhotoWithOverlay() throws Exception {
        CameraActivity activity = startType(2);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        CameraController controller = controller(activity);
        Camera camera = controller.getCamera();
        assertTrue(Shadows.shadowOf(camera).isPreviewing());

        // First the controller's CameraSource, then the field inside it whose class is nested in
        // CameraSource, taken as the frame processor.
        Object frameProcessor = part(part(controller, CameraSource.class), CameraSource.class);
        // From the frame processor, its Detector; from the detector, its Processor, which is
        // handed detections as the detector would hand them on.
        Detector.Processor<Face> processor = part(part(frameProcessor, Detector.class), Detector.Processor.class);
        SparseArray<Face> faces = new SparseArray<>();
        faces.put(7, new Face(7, new PointF(50, 50), 100, 100, 0, 0, 0, new Landmark[0], new Contour[0], 1, 1, 1, 1));
        processor.receiveDetections(new Detector.Detections<>(faces, new Frame.Metadata(), true));
        assertEquals("Faces: 1", activity.getTitle().toString());
        GraphicOverlay overlay = activity.findViewById(R.id.faceOverlay);
        assertTrue(countGreen(drawn(overlay)) > 0);

        activity.findViewById(R.id.capture).performClick();
        Bitmap photo = onlyPicture(activity);
        Camera.Size size = camera.getParameters().getPictureSize();
        // The photo is turned and halved: a picture size of 1280x960 gives a photo 480 wide and
        // 640 high.
        assertEquals(size.height / 2, photo.getWidth());
        assertEquals(size.width / 2, photo.getHeight());
        assertTrue(countGreen(photo) > 0);

        // Five empty results in a row; after them the face must be gone from both the title and
        // the drawn overlay.
        for (int i = 0; i < 5; i++) {
            processor.receiveDetections(new Detector.Detections<>(new SparseArray<Face>(), new Frame.Metadata(), true));
        }
        assertEquals("Faces: 0", activity.getTitle().toString());
        assertEquals(0, countGreen(drawn(overlay)));

        // restart must release the first camera and preview a new one; destroy then releases that
        // new one.
        controller.restart();
        Camera restarted = controller.getCamera();
        assertTrue(Shadows.shadowOf(camera).isReleased());
        assertTrue(Shadows.shadowOf(restarted).isPreviewing());
        controller.destroy();
        assertTrue(Shadows.shadowOf(restarted).isReleased());
    }

    /** A 640x480 NV21 frame, white on its left half. */
    private static byte[] frame() {
        // NV21 holds a full-size luma plane and a quarter-size interleaved chroma plane: 640*480 =
        // 307200 plus 153600 gives 460800 bytes.
        byte[] nv21 = new byte[640 * 480 * 3 / 2];
        // 128 is zero chroma, so once the loop writes luma 255 to the left 320 columns and 0 to
        // the right, the image is white and black with no colour.
        java.util.Arrays.fill(nv21, (byte) 128);
        for (int y = 0; y < 480; y++) {
            java.util.Arrays.fill(nv21, y * 640, y * 640 + 320, (byte) 255);
            java.util.Arrays.fill(nv21, y * 640 + 320, y * 640 + 640, (byte) 0);
        }
        return nv21;
    }

    // Type 3, GlCamera: frames are turned for the display, shown and kept.
    @Test
    public void glCameraShowsFramesSavesThemAndClampsZoom() {
        CameraActivity activity = startType(3);
        CameraController controller = controller(activity);
        Camera camera = controller.getCamera();
        Shadows.shadowOf(camera).invokePreviewCallback(frame());
        Bitmap shown = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.image_view)).getDrawable()).getBitmap();
        // The 640x480 frame turned for portrait is 480x640, with the white half on top as in the
        // type 1 photo.
        assertEquals(480, shown.getWidth());
        assertEquals(640, shown.getHeight());
        assertTrue(Color.red(shown.getPixel(240, 100)) > 200);
        assertTrue(Color.red(shown.getPixel(240, 540)) < 50);

        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertEquals(0, pictures(activity).length);
        Bitmap logo = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        logo.setPixel(7, 7, Color.BLUE);
        // The first call must save one photo, 480 wide, with the logo in its bottom-right corner;
        // a second call must return false and add no file.
        assertTrue(controller.takePicture(logo, null));
        Bitmap photo = onlyPicture(activity);
        assertEquals(480, photo.getWidth());
        assertTrue(Color.blue(photo.getPixel(470, 630)) > 200);
        assertFalse(controller.takePicture(logo, null));
        assertEquals(1, pictures(activity).length);

        // Zoom is clamped: 100 becomes MAX_ZOOM, which is 30; 30 - 50 = -20 becomes 0; and 0 + 7
        // gives 7.
        controller.setZoom(100);
        assertEquals(CameraStandIn.MAX_ZOOM, camera.getParameters().getZoom());
        controller.adjustZoom(-50);
        assertEquals(0, camera.getParameters().getZoom());
        controller.adjustZoom(7);
        assertEquals(7, camera.getParameters().getZoom());

        controller.restart();
        assertTrue(Shadows.shadowOf(camera).isReleased());
        assertTrue(Shadows.shadowOf(controller.getCamera()).isPreviewing());
    }

    @Test
    public void glCameraSavesFrameEveryAutoRecordIntervalWhilePreviewing() {
        // A static switch, set before setup and reset in finally so that later tests start without
        // auto-recording.
        TypedActivity.autoRecord = true;
        try {
            CameraActivity activity = startType(3);
            // A single frame is enough: the asserts require no save by 4 seconds, one by 5, and a
            // second by 10.
            Shadows.shadowOf(controller(activity).getCamera()).invokePreviewCallback(frame());
            ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
            assertEquals(0, pictures(activity).length);
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            assertEquals(1, pictures(activity).length);
            ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
            assertEquals(2, pictures(activity).length);
            // stopPreview must stop the repeats: ten more seconds add no file.
            controller(activity).stopPreview();
            ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
            assertEquals(2, pictures(activity).length);
        } finally {
            TypedActivity.autoRecord = false;
        }
    }

    // Type 4, GlRecorder on the CameraRecordGLSurfaceView stand-in.
    @Test
    public void recorderZoomsWithSeekBarAndRecordsClips() {
        CameraActivity activity = startType(4);
        CameraController controller = controller(activity);
        Camera camera = controller.getCamera();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.zoomControls).getVisibility());
        SeekBar seekBar = activity.findViewById(R.id.seekBar);
        assertEquals(CameraStandIn.MAX_ZOOM, seekBar.getMax());
        controller.setZoom(12);
        assertEquals(12, seekBar.getProgress());
        assertEquals(12, camera.getParameters().getZoom());
        // 12 - 5 = 7, and 7 + 50 = 57 is clamped to 30; setZoom also moves the seek bar, whose
        // range is the maximum zoom.
        controller.adjustZoom(-5);
        assertEquals(7, camera.getParameters().getZoom());
        controller.adjustZoom(50);
        assertEquals(CameraStandIn.MAX_ZOOM, camera.getParameters().getZoom());

        CameraRecordGLSurfaceView glView = activity.findViewById(R.id.glview);
        // The first click starts a recording into a new .mp4 file in the pictures folder; the
        // second click ends it and leaves that one file.
        activity.findViewById(R.id.capture).performClick();
        assertTrue(glView.isRecording());
        assertTrue(pictures(activity)[0].getName().endsWith(".mp4"));
        activity.findViewById(R.id.capture).performClick();
        assertFalse(glView.isRecording());
        assertEquals(1, pictures(activity).length);

        controller.stopPreview();
        assertTrue(Shadows.shadowOf(camera).isReleased());
    }
}
