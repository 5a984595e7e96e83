// Stand-in for CameraView's SizeSelectors (com.otaliastudios.cameraview): builds size rules.
package com.otaliastudios.cameraview;

public class SizeSelectors {
    public static SizeSelector minWidth(final int width) {
        return new SizeSelector() {
            @Override
            public boolean accepts(int w, int h) {
                return w >= width;
            }
        };
    }

    public static SizeSelector minHeight(final int height) {
        return new SizeSelector() {
            @Override
            public boolean accepts(int w, int h) {
                return h >= height;
            }
        };
    }

    public static SizeSelector and(final SizeSelector... selectors) {
        return new SizeSelector() {
            @Override
            public boolean accepts(int w, int h) {
                for (SizeSelector s : selectors) {
                    if (!s.accepts(w, h)) {
                        return false;
                    }
                }
                return true;
            }
        };
    }
}
