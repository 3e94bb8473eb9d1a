/* Stand-in for Chaquopy's AndroidPlatform: keeps the application context it is given. */
package com.chaquo.python.android;

import android.content.Context;

import com.chaquo.python.Python;

public class AndroidPlatform extends Python.Platform {
    public final Context context;

    public AndroidPlatform(Context context) {
        this.context = context.getApplicationContext();
    }
}
