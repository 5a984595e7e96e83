// Stand-in for CameraView's SizeSelector (com.otaliastudios.cameraview): a rule on picture sizes.
package com.otaliastudios.cameraview;

public interface SizeSelector {
    boolean accepts(int width, int height);
}
