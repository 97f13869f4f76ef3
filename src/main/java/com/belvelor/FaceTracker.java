/*
 * Plugs into a Mobile Vision MultiProcessor, which asks create for one tracker per new face id.
 * The tracker then gets onNewItem, repeated onUpdate calls, onMissing while the face is briefly
 * lost, and finally onDone. Trackers put themselves on the shared GraphicOverlay on update and
 * take themselves off on missing or done. A count that rises on new items and falls on done is
 * what gets reported.
 */
package com.belvelor;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

import com.camerazoom.enargeobj.camera.facedetectvision.camera.GraphicOverlay;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.MultiProcessor;
import com.google.android.gms.vision.Tracker;
import com.google.android.gms.vision.face.Face;

/**
 * Gives each detected face a tracker that draws its box on the overlay while the face is seen.
 * The listener hears the number of faces tracked, on the UI thread.
 */
public class FaceTracker implements MultiProcessor.Factory<Face> {
    private final Activity activity;
    private final GraphicOverlay overlay;
    private final FaceListener faceListener;
    private final Paint paint = new Paint();
    /**
     * Changed only inside the synchronized countFaces, so changes from different trackers do not
     * interleave.
     */
    private int tracked = 0;

    public FaceTracker(Activity activity, GraphicOverlay overlay, FaceListener faceListener) {
        this.activity = activity;
        this.overlay = overlay;
        this.faceListener = faceListener;
        paint.setColor(Color.GREEN);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(5);
    }

    @Override
    public Tracker<Face> create(Face face) {
        // The face argument is not kept; the tracker gets its Face through onUpdate.
        return new FaceBoxTracker();
    }

    private synchronized void countFaces(int change) {
        tracked += change;
        // Copied to a final local so the posted Runnable reports the total after this change, even
        // if another change lands before it runs.
        final int count = tracked;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                faceListener.onFacesDetected(count);
            }
        });
    }

    private class FaceBoxTracker extends Tracker<Face> implements GraphicOverlay.Graphic {
        /**
         * Set before onUpdate adds the tracker to the overlay, so draw never sees it null;
         * volatile so the drawing thread sees the latest value.
         */
        private volatile Face face;

        @Override
        public void onNewItem(int id, Face face) {
            countFaces(1);
        }

        @Override
        public void onUpdate(Detector.Detections<Face> detections, Face face) {
            this.face = face;
            // Adding again on each update does nothing to the overlay's set, but it brings the box
            // back after onMissing and asks for a redraw.
            overlay.add(this);
        }

        @Override
        public void onMissing(Detector.Detections<Face> detections) {
            // The face is hidden but still counted; only onDone lowers the count.
            overlay.remove(this);
        }

        @Override
        public void onDone() {
            overlay.remove(this);
            countFaces(-1);
        }

        @Override
        public void draw(Canvas canvas) {
            PointF position = face.getPosition();
            RectF box = new RectF(position.x, position.y,
                    position.x + face.getWidth(), position.y + face.getHeight());
            // Position and size are in frame pixels; translate scales them to the overlay and
            // mirrors for the front camera.
            canvas.drawRect(overlay.translate(box), paint);
        }
    }
}
