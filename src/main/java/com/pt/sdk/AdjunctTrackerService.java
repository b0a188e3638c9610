/*
 * Binds to the AdjunctTrackerReceptor service in the same app and keeps a Messenger to it while
 * the binding is live. attach requires an initialized Sdk and asks the system to bind. The
 * ServiceConnection callbacks then set or clear the bound flag and the messenger, and dettach
 * unbinds only after a bind request that the system accepted. isAttached reports the actual
 * connection, so it stays false between a successful attach and onServiceConnected. The send
 * methods only reject frames whose serialized bytes are empty.
 */
package com.pt.sdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Messenger;

import com.pt.TLog;

public class AdjunctTrackerService {
    public static final String TAG = "PT";

    private boolean mSvcBound = false;
    /**
     * Holds the return value of bindService and gates unbindService, because Android throws
     * IllegalArgumentException when unbinding a connection that was never registered.
     */
    private boolean mBindRequested = false;
    private Messenger mAdjTrkMessenger = null;

    protected ServiceConnection mAdjConnection = new ServiceConnection() {

        @Override public void onServiceConnected(ComponentName className, IBinder service) {
            // Wraps the service's binder so messages can be posted to the service's handler; it is
            // set only here and cleared on disconnect or dettach.
            mAdjTrkMessenger = new Messenger(service);
            mSvcBound = true;

            TLog.i(TAG, "ATS: onServiceConnected. attached completed");
        }

        @Override public void onServiceDisconnected(ComponentName className) {
            TLog.w(TAG, "RTS: onServiceDisconnected; ");
            mSvcBound = false;
            mAdjTrkMessenger = null;
        }
    };

    public void setReqHandler(BaseRequest.Type type) {

    }

    public boolean isTrackerSynched() {
        return false;
    }

    public boolean attach(Context context) {
        if(!Sdk.getInstance().isInitialized())
            throw new IllegalStateException("Sdk is not initialized.");

        // BIND_AUTO_CREATE starts the service if it is not running; a true result means only that
        // the request was accepted, not that the connection already exists.
        mBindRequested = context.bindService(
                new Intent(context, AdjunctTrackerReceptor.class),
                mAdjConnection,
                Context.BIND_AUTO_CREATE);
        return mBindRequested;
    }

    public void dettach(Context context) {
        TLog.d(TAG, "ATS: dettach");
        // Repeated dettach calls are harmless, because the flag is cleared after the first unbind.
        if (mBindRequested) {
            context.unbindService(mAdjConnection);
            mBindRequested = false;
            mSvcBound = false;
            mAdjTrkMessenger = null;
        }
    }

    public boolean isAttached() {
        return mSvcBound;
    }

    public void sendRequest(BaseRequest request) {
        if(request.toBytes().length == 0)
            throw new IllegalArgumentException("payload length is zero!");
    }

    public void sendStatus(BaseResponse resp) {
        if(resp.toBytes().length == 0)
            throw new IllegalArgumentException("payload length is zero!");
    }
}
