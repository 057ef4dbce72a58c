/*
 * Lets the user edit the saved page address and restarts the browser with it. onCreate fills the
 * field from the url2 extra that MainActivity sends. go stores the text under mtrans in AppPrefs,
 * the same key Launcher reads on later starts, then opens MainActivity with the url extra and
 * finishes.
 */
package com.telnezo.mtransbrowser;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;

public class URL_Activity extends AppCompatActivity {
    EditText editField;
    String newUrl;
    Button goButton;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_url);
        editField = findViewById(R.id.urlInput);
        goButton = findViewById(R.id.go);
        goButton.requestFocus();
        String url = getIntent().getStringExtra("url2");
        // The click listener is attached only when a non-empty url2 arrived; otherwise the button
        // does nothing.
        if (url != null && !url.isEmpty()) {
            editField.setText(url);
            goButton.setOnClickListener(v-> {
                newUrl = editField.getText().toString();
                // The edited text is passed on without a check, so an empty field is saved and
                // sent as it is.
                go(newUrl);
            });
        }
    }
    private void go(String url){
        SharedPreferences sharedPreferences = getSharedPreferences("AppPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("mtrans", url);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a later read of AppPrefs in this process sees the new URL.
        editor.apply();
        Intent i = new Intent(URL_Activity.this, MainActivity.class);
        i.putExtra("url", url);
        startActivity(i);
        finish();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
