// Stand-in for the Baidu location SDK's LocationClient (com.baidu.location); no device fix here:
// it answers with the position a run or test sets through setLocation, on the main thread.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public final class LocationClient {
    private static BDLocation current;

    /** The position every client reports from now on; null = no fix (nothing is reported). */
    public static void setLocation(BDLocation location) {
        current = location;
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;
    private boolean pending;

    private final Runnable deliver = new Runnable() {
        @Override
        public void run() {
            pending = false;
            if (!started) {
                return;
            }
            BDLocation location = current;
            if (location != null) {
                for (BDLocationListener l : new ArrayList<>(listeners)) {
                    l.onReceiveLocation(location);
                }
            }
            if (option.scanSpan >= 1000) {
                schedule(option.scanSpan);
            }
        }
    };

    public LocationClient(Context context) {
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    /**
     * In this stub the first fix is posted right after start and then repeated every scanSpan when
     * that is at least 1000 ms, with callbacks always on the main thread; a null position reports
     * nothing.
     */
    public void start() {
        if (!started) {
            started = true;
            schedule(0);
        }
    }

    public void stop() {
        started = false;
        pending = false;
        handler.removeCallbacks(deliver);
    }

    public boolean isStarted() {
        return started;
    }

    /**
     * This stub answers only 1 (not started) or 0; the SDK's requestLocation also has codes for no
     * registered listener and for requests made too often.
     */
    public int requestLocation() {
        if (!started) {
            return 1;
        }
        if (!pending) {
            schedule(0);
        }
        return 0;
    }

    private void schedule(long delay) {
        pending = true;
        handler.postDelayed(deliver, delay);
    }
}
