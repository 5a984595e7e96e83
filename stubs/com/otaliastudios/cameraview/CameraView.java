// Stand-in for CameraView (com.otaliastudios.cameraview); there is no camera here. A plain View:
// capturePicture, while started, hands its listeners (on the main thread) the JPEG picture a test
// set with setPicture; with none set, no picture is taken.
package com.otaliastudios.cameraview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class CameraView extends View {
    private static byte[] picture;

    public static void setPicture(byte[] jpeg) {
        picture = jpeg;
    }

    private final List<CameraListener> listeners = new ArrayList<>();
    private SizeSelector pictureSize;
    private boolean started;

    public CameraView(Context context) {
        super(context);
    }

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPictureSize(SizeSelector selector) {
        pictureSize = selector;
    }

    public SizeSelector getPictureSize() {
        return pictureSize;
    }

    public void addCameraListener(CameraListener listener) {
        listeners.add(listener);
    }

    public void start() {
        started = true;
    }

    public void stop() {
        started = false;
    }

    public void destroy() {
        started = false;
        listeners.clear();
    }

    public boolean isStarted() {
        return started;
    }

    public void capturePicture() {
        final byte[] jpeg = picture;
        if (!started || jpeg == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (CameraListener l : new ArrayList<>(listeners)) {
                    l.onPictureTaken(jpeg);
                }
            }
        });
    }
}
