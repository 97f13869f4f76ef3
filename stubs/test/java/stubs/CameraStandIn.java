package stubs;

import android.hardware.Camera;

import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

import javax.imageio.ImageIO;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

/**
 * Stand-in for the camera device, registered by tests and runs (Robolectric's ShadowCamera hands
 * empty pictures and reports no zoom). takePicture stops face detection and the preview, as a
 * real camera does, and hands a real JPEG of the picture size, white on its left half and black
 * on its right, to the callback. The parameters report zoom up to MAX_ZOOM and face detection.
 * detectFaces passes the faces that its caller makes to the face detection listener.
 */
@Implements(Camera.class)
public class CameraStandIn extends ShadowCamera {
    public static final int MAX_ZOOM = 30;

    @RealObject
    private Camera camera;
    private Camera.FaceDetectionListener faceDetectionListener;

    @Implementation
    protected void setFaceDetectionListener(Camera.FaceDetectionListener listener) {
        faceDetectionListener = listener;
    }

    @Implementation
    @Override
    protected Camera.Parameters getParameters() {
        Camera.Parameters params = super.getParameters();
        if (params.get("max-zoom") == null) {
            params.set("zoom-supported", "true");
            params.set("max-zoom", MAX_ZOOM);
            params.set("zoom", 0);
            params.set("max-num-detected-faces-hw", 5);
        }
        return params;
    }

    @Implementation
    @Override
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
                               Camera.PictureCallback jpeg) {
        takePicture(shutter, raw, null, jpeg);
    }

    @Implementation
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
                               Camera.PictureCallback postview, Camera.PictureCallback jpeg) {
        // The raw callback is never called here, unlike android.hardware.Camera, which calls it,
        // with null data when there is no raw buffer; the postview callback is ignored as well.
        camera.stopFaceDetection();
        stopPreview();
        if (shutter != null) {
            shutter.onShutter();
        }
        if (jpeg != null) {
            jpeg.onPictureTaken(jpeg(getParameters().getPictureSize()), camera);
        }
    }

    public void detectFaces(Camera.Face... faces) {
        faceDetectionListener.onFaceDetection(faces, camera);
    }

    private static byte[] jpeg(Camera.Size size) {
        BufferedImage image = new BufferedImage(size.width, size.height, BufferedImage.TYPE_INT_RGB);
        Graphics graphics = image.getGraphics();
        graphics.setColor(java.awt.Color.WHITE);
        graphics.fillRect(0, 0, size.width / 2, size.height);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "jpg", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }
}
