/*
 * Keeps a set of Graphic objects that trackers add and remove, possibly from other threads. Each
 * change calls postInvalidate, and onDraw then has every graphic draw itself in insertion order.
 * setCameraInfo must come first: while the preview size is still 0, translate's scale is infinite.
 */
package com.camerazoom.enargeobj.camera.facedetectvision.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.google.android.gms.vision.CameraSource;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Draws the graphics added to it over the camera preview. translate maps preview coordinates to
 * this view, mirrored for the front camera.
 */
public class GraphicOverlay extends View {
    /**
     * LinkedHashSet ignores duplicate adds and keeps insertion order; every access locks on it,
     * since changes can come from other threads while onDraw runs on the UI thread.
     */
    private final Set<Graphic> graphics = new LinkedHashSet<>();
    private int previewWidth;
    private int previewHeight;
    private int facing = CameraSource.CAMERA_FACING_BACK;

    public interface Graphic {
        void draw(Canvas canvas);
    }

    public GraphicOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void add(Graphic graphic) {
        synchronized (graphics) {
            graphics.add(graphic);
        }
        // postInvalidate works from any thread, asking the UI thread for a redraw.
        postInvalidate();
    }

    public void remove(Graphic graphic) {
        synchronized (graphics) {
            graphics.remove(graphic);
        }
        postInvalidate();
    }

    public void setCameraInfo(int previewWidth, int previewHeight, int facing) {
        this.previewWidth = previewWidth;
        this.previewHeight = previewHeight;
        this.facing = facing;
        postInvalidate();
    }

    public RectF translate(RectF rect) {
        float scaleX = getWidth() / (float) previewWidth;
        float scaleY = getHeight() / (float) previewHeight;
        // For example, a 720 by 1280 preview on a 1080 by 1920 view scales by 1.5 both ways, so a
        // box from x 100 to 200 becomes 150 to 300.
        RectF result = new RectF(rect.left * scaleX, rect.top * scaleY, rect.right * scaleX, rect.bottom * scaleY);
        if (facing == CameraSource.CAMERA_FACING_FRONT) {
            // Mirroring swaps the sides: on a 1080-wide view, 150 to 300 becomes 780 to 930.
            result.set(getWidth() - result.right, result.top, getWidth() - result.left, result.bottom);
        }
        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Holding the lock while drawing keeps a graphic from being added or removed
        // mid-iteration.
        synchronized (graphics) {
            for (Graphic graphic : graphics) {
                graphic.draw(canvas);
            }
        }
    }
}
