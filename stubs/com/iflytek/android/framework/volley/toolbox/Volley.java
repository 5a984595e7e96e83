// Replaces com.iflytek.android.framework.volley.toolbox.Volley (outside framework, not served).
package com.iflytek.android.framework.volley.toolbox;

import android.content.Context;

import com.iflytek.android.framework.volley.RequestQueue;

public class Volley {

    public static RequestQueue newRequestQueue(Context context) {
        // The context is ignored in this stub, unlike Volley, which uses it to set up a disk cache
        // and also starts the queue.
        return new RequestQueue();
    }
}
