/*
 * Gates entry to the browser on a license status broadcast, then routes to either a one-time URL
 * entry screen or straight into MainActivity. onCreate shows the launcher layout, reads the
 * isFirstTime flag from the AppPrefs store, registers a non-exported receiver for the license
 * action and enqueues LicenseCheckWorker to repeat every 24 hours. The receiver calls doThis only
 * when the worker's broadcast reports not expired, and doThis picks the screen. An expired report
 * just reveals the expired view. The prefs keys isFirstTime and mtrans are shared with
 * URL_Activity, which rewrites mtrans.
 */
package com.telnezo.mtransbrowser;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import java.util.concurrent.TimeUnit;

public class Launcher extends AppCompatActivity{
    // Preferences
    SharedPreferences sharedPreferences;
    /**
     * Read once in onCreate and defaulting to true when the key was never written, so a fresh
     * install lands on the URL entry screen.
     */
    boolean isFirstTime;
    private EditText editField;
    private WebView webView;
    private Button go;
    /**
     * Kept in a field so onDestroy can unregister the same instance it registered.
     */
    private BroadcastReceiver licenseExpiredReceiver;
    TextView expired;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_launcher);
        expired = findViewById(R.id.expired);

        // Initialize SharedPreferences
        sharedPreferences = getSharedPreferences("AppPrefs", Context.MODE_PRIVATE);
        isFirstTime = sharedPreferences.getBoolean("isFirstTime", true);

        // Broadcast receiver
        licenseExpiredReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A missing extra reads as false, which falls to the not-expired branch and opens
                // the next screen.
                boolean isExpired = intent.getBooleanExtra("isExpired", false);
                if (isExpired) {
                    expired.setVisibility(View.VISIBLE);
                } else {
                    expired.setVisibility(View.GONE);
                    // Each not-expired broadcast calls doThis again until this activity is
                    // finished, and finishing leads to onDestroy unregistering the receiver.
                    doThis();
                }
            }
        };

        // Register the BroadcastReceiver
        IntentFilter filter = new IntentFilter("com.telnezo.mtransbrowser.LICENSE_EXPIRED");
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app; the worker matches
        // this by setting its own package on the intent.
        ContextCompat.registerReceiver(this, licenseExpiredReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

        //Scheduling PeriodicWork Manager
        PeriodicWorkRequest licenseValidationRequest =
                new PeriodicWorkRequest.Builder(
                        LicenseCheckWorker.class,
                        24,
                        TimeUnit.HOURS
                )
                .build();
        // The worker's broadcast is what eventually drives doThis, so nothing past the launcher
        // layout appears until it has run.
        WorkManager.getInstance(this).enqueue(licenseValidationRequest);
    }
    /**
     * Swaps the content view in place for first-time setup rather than starting another activity;
     * both branches end by handing the URL to MainActivity under the extra key url and finishing.
     */
    public void doThis(){
        if (isFirstTime) {
            setContentView(R.layout.activity_url);
            editField = findViewById(R.id.urlInput);
            go = findViewById(R.id.go);
            go.setOnClickListener(v -> {
                String url = editField.getText().toString();
                // An empty field keeps the user here with a toast, and any non-empty text is
                // accepted as typed; isFirstTime is cleared only on this path, so later launches
                // skip this screen.
                if (!url.isEmpty()) {
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putBoolean("isFirstTime", false);
                    editor.putString("mtrans", url);
                    editor.apply();
                    // Start MainActivity
                    Intent i = new Intent(this, MainActivity.class);
                    i.putExtra("url", url);
                    startActivity(i);
                    finish();
                } else {
                    Toast.makeText(this, "Please enter a valid URL", Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            setContentView(R.layout.activity_main);
            // getString returns the fallback string when mtrans is missing, and that fallback is
            // non-empty, so the check below only stops a stored empty value.
            String url = sharedPreferences.getString("mtrans", "default");
            if (url != null && !url.isEmpty()) {
                Intent i = new Intent(this, MainActivity.class);
                i.putExtra("url", url);
                startActivity(i);
                finish();
            }
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregister the BroadcastReceiver to avoid memory leaks
        if (licenseExpiredReceiver != null) {
            unregisterReceiver(licenseExpiredReceiver);
        }
    }
}
