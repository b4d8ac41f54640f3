/*
 * Shows the credits screen and turns two of its text views into links. Tapping the first opens a
 * web address and tapping the second opens a mail address, each through an ACTION_VIEW intent that
 * the system hands to whichever app handles that URI scheme.
 */
package com.telrevio.wifipa.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.telrevio.wifipa.R;

public class CreditsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credits);

        TextView txtIcons = (TextView)findViewById(R.id.txtIcons8);
        txtIcons.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = "https://icons8.com/";
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });

        TextView txtFeras = (TextView)findViewById(R.id.txtFeras);
        txtFeras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = "mailto:developer@mail.example";
                // The mailto scheme makes the system send this intent to a mail app rather than a
                // browser.
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });
    }

}
