// Stand-in for the tracker SDK's adjunct tracker service (com.pt.sdk.AdjunctTrackerReceptor): the
// bound service AdjunctTrackerService.attach() binds to, through which a companion app shares the
// tracker link. It accepts Messenger messages whose data carries a frame ("frame" byte array,
// "$TYPE&key=value...\r") and logs the frames it receives; the companion side is not part of
// this repository.
package com.pt.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.pt.TLog;

public class AdjunctTrackerReceptor extends Service {
    public static final String EXTRA_FRAME = "frame";

    private final Messenger mMessenger = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            Bundle data = msg.getData();
            byte[] frame = (data != null) ? data.getByteArray(EXTRA_FRAME) : null;
            if (frame != null)
                TLog.d(TrackerModel.TAG, "ATR: frame received: " + new String(frame).trim());
            else
                TLog.d(TrackerModel.TAG, "ATR: message " + msg.what + " without frame");
        }
    });

    @Override
    public IBinder onBind(Intent intent) {
        return mMessenger.getBinder();
    }
}
