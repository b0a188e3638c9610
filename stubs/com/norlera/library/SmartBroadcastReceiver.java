// Stand-in for the USB library's SmartBroadcastReceiver (com.norlera.library.SmartBroadcastReceiver):
// a BroadcastReceiver that remembers whether it is registered, so FullUsbConnection can register it
// once and unregister it any number of times without the platform's "receiver not registered" error.
package com.norlera.library;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

public abstract class SmartBroadcastReceiver extends BroadcastReceiver {
    private boolean mRegistered = false;

    public synchronized void register(Context context, IntentFilter filter) {
        if (mRegistered) {
            return;
        }
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(this, filter);
        }
        mRegistered = true;
    }

    public synchronized void unregister(Context context) {
        if (!mRegistered || context == null) {
            return;
        }
        try {
            context.unregisterReceiver(this);
        } catch (IllegalArgumentException e) {
            // already gone
        }
        mRegistered = false;
    }
}
