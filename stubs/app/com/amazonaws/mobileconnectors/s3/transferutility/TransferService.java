/* Stand-in for the S3 Transfer Utility's TransferService; the stand-in's uploads need no service. */
package com.amazonaws.mobileconnectors.s3.transferutility;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class TransferService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
