package com.telnezo.mtransbrowser;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Edits the stored URL: it saves the new value under "mtrans" and reopens MainActivity with it.
 */
public class URL_Activity extends AppCompatActivity {
    EditText ed;
    String nURL;
    Button b;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_url);
        ed = findViewById(R.id.urlInput);
        b = findViewById(R.id.go);
        b.requestFocus();
        String url = getIntent().getStringExtra("url2");
        // The click listener is attached only when a URL came in as "url2"; without one the button
        // does nothing.
        if (url != null && !url.isEmpty()) {
            ed.setText(url);
            b.setOnClickListener(v-> {
                String new_url = ed.getText().toString();
                nURL = new_url;
                go(new_url);
            });
        }
    }
    private void go(String url){
        SharedPreferences sharedPreferences = getSharedPreferences("AppPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("mtrans", url);
        // apply() writes asynchronously. MainActivity takes the URL from the extra instead of
        // reading it back.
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
