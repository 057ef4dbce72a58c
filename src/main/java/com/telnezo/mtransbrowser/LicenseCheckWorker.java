/*
 * Compares today's date with a fixed expiry date and broadcasts the result to the app's launcher.
 * WorkManager calls doWork on a background thread each period, and the boolean goes out as the
 * isExpired extra on the LICENSE_EXPIRED action, which Launcher's receiver turns into showing the
 * expired view or moving on.
 */
package com.telnezo.mtransbrowser;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

public class LicenseCheckWorker extends Worker {
    private static final String BROADCAST_LICENSE_EXPIRED = "com.telnezo.mtransbrowser.LICENSE_EXPIRED";
    private static final String TAG = "LicenseCheckWorker";
    private static final String LICENSE_EXPIRATION_DATE = "05-03-2025";

    public LicenseCheckWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @Override
    public Result doWork() {
        Log.d(TAG, "Checking License Validity");

        // The pattern must match the constant's day-month-year layout exactly, or LocalDate.parse
        // throws DateTimeParseException.
        DateTimeFormatter fmt = DateTimeFormatter.ofPattern ("dd-MM-yyyy");
        LocalDate today = LocalDate.now();
        LocalDate licenseExpirationDate = LocalDate.parse(LICENSE_EXPIRATION_DATE, fmt);

        // Expired once the current date is past the License Expiration Date
        boolean isExpired = today.isAfter(licenseExpirationDate);

        // Send broadcast with license status
        Intent intent = new Intent(BROADCAST_LICENSE_EXPIRED);
        // Setting the package makes the broadcast explicit to this app, which a receiver
        // registered as not exported needs in order to get it.
        intent.setPackage(getApplicationContext().getPackageName());
        intent.putExtra("isExpired", isExpired);
        getApplicationContext().sendBroadcast(intent);

        // Success is returned either way; the license status travels only through the broadcast,
        // not through the Result.
        return Result.success();
    }
}
