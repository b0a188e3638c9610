package com.norlera.library;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.norlera.library.infrastructure.communication.ftdi.IUsbConnection;
import com.norlera.library.infrastructure.communication.ftdi.StConnection;

public abstract class SuntechActivity extends AppCompatActivity {
    private String mAppName;
    private String mAppVersion;
    private String mImei;
    private String mLastSentCommand;
    private IUsbConnection.MessageListener mMessageListener;
    private int mPermissionRequestCode = 1;
    protected StConnection mStConnection;

    private boolean mWriteLogsToFile = true;

    private void checkPermissions() {
        if(!(ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) ||
                !(ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) ||
                !(ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
            ActivityCompat.requestPermissions(this, new String[] {
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_PHONE_STATE}, ++mPermissionRequestCode);
        }
        else {
            initialize();
        }
    }

    private void initialize() {
        mAppName = getPackageName();

        try {
            mAppVersion = getPackageManager().getPackageInfo(mAppName, 0).versionName;
            TelephonyManager telephonyManager = (TelephonyManager)this.getSystemService(TELEPHONY_SERVICE);
            if (null != telephonyManager) {
                mImei = telephonyManager.getDeviceId();
            }

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if(mStConnection == null)
            mStConnection = new StConnection(this, mMessageListener, mAppName, mAppVersion, mImei, mWriteLogsToFile, Configs.Protocol.Environment.PRODUCTION);
        else
            mStConnection.getConnection(mMessageListener, mWriteLogsToFile);

    }

    public IUsbConnection.MessageListener getMessageListener() {
        return mMessageListener;
    }

    public boolean isWriteLogsToFile() {
        return mWriteLogsToFile;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(savedInstanceState != null) {
            mLastSentCommand = savedInstanceState.getString(Configs.Constants.LAST_SEND_COMMAND);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        checkPermissions();
    }

    @Override
    protected void onPause() {
        if(mStConnection != null)
            mLastSentCommand = mStConnection.getLastSentCommand();

        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Empty result arrays mean the request was interrupted, which is taken as a cancellation
        if (requestCode == mPermissionRequestCode && grantResults.length > 0)
        {
            String permissionMessage = null;

            // Note: permissionMessage is overwritten by each denied permission, so only the message of the last denied one is shown.
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                permissionMessage = getString(R.string.EXTERNAL_FILE_PERMISSION_EXPLANATION);
            }
            if (grantResults[1] != PackageManager.PERMISSION_GRANTED) {
                permissionMessage = getString(R.string.EXTERNAL_FILE_PERMISSION_EXPLANATION);
            }
            if (grantResults[2] != PackageManager.PERMISSION_GRANTED) {
                permissionMessage = getString(R.string.READ_PERMISSION_EXPLANATION);
            }

            if(permissionMessage == null) {
                initialize();
            } else {
                new AlertDialog.Builder(this)
                        .setMessage(permissionMessage)
                        .setNegativeButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                checkPermissions();
                                dialog.cancel();
                            }
                        }).show();
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if(savedInstanceState != null) {
            mLastSentCommand = savedInstanceState.getString(Configs.Constants.LAST_SEND_COMMAND);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if(mLastSentCommand != null) {
            outState.putString(Configs.Constants.LAST_SEND_COMMAND, mLastSentCommand);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        checkPermissions();
    }

    @Override
    protected void onStop() {
        super.onStop();

        if(mStConnection != null) {
            mStConnection.unregisterReceivers();
            mStConnection.closeConnection(false);
        }
    }

    public void setMessageListener(IUsbConnection.MessageListener messageListener) {
        mMessageListener = messageListener;
    }

    public void setWriteLogsToFile(boolean writeLogsToFile) {
        mWriteLogsToFile = writeLogsToFile;
    }
}
