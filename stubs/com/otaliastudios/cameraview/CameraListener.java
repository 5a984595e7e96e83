// Stand-in for CameraView's CameraListener (com.otaliastudios.cameraview).
package com.otaliastudios.cameraview;

public abstract class CameraListener {
    public void onPictureTaken(byte[] jpeg) {
    }
}
