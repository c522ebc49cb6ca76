/*
 * Builds a screen whose toolbar up arrow acts as back, then fills one text view with this
 * installed package's version name, looked up through the package manager.
 */
package com.dalvenex;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

/**
 * Shows the app's name and version.
 */
public class AboutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle(getString(R.string.menu_about));
        // The action bar is not null here because setSupportActionBar on the line above has just
        // installed the toolbar as the action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(view -> onBackPressed());

        TextView tvVersion = findViewById(R.id.tvVersion);
        try {
            // Flag 0 asks for no extra package details; only versionName is used, joined to the
            // label with one space, so label "Version" and version 1.0 give "Version 1.0". If the
            // lookup throws, the version view is left unchanged.
            String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            tvVersion.setText(getString(R.string.version) + " " + versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
