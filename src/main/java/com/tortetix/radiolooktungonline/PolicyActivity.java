/*
 * Screen that shows the privacy policy: it sets a toolbar with an up arrow and a title, reads the
 * asset policy.txt line by line into a StringBuilder and puts the text in a TextView.
 */
package com.tortetix.radiolooktungonline;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class PolicyActivity extends AppCompatActivity {
    private StringBuilder text = new StringBuilder();
    Toolbar toolbar;
    TextView mTitle,t_policy;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_policy);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        mTitle = toolbar.findViewById(R.id.toolbar_title);
        mTitle.setText(getString(R.string.privacy_policy));
        t_policy = findViewById(R.id.t_policy);
        // try-with-resources closes the reader even when reading fails.
        try (BufferedReader br = new BufferedReader(new InputStreamReader(getAssets().open("policy.txt")))) {
            String line;
            while ((line = br.readLine()) != null) {
                text.append(line);
                // readLine strips line endings, so one newline is added back after each line,
                // which leaves a trailing newline.
                text.append('\n');
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Runs after an IOException too, so the view gets whatever was read before the
            // failure, possibly nothing.
            t_policy.setText(text);
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow behaves like the back button.
        if (id == android.R.id.home){
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
