/*
 * Shows one fixed layout of how-to text and nothing else; MainActivity opens it from the Help menu
 * item.
 */
package com.telrevio.wifipa.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.telrevio.wifipa.R;

/**
 * One screen of how-to text.
 */
public class HelpActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
    }
}
