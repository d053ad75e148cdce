package com.obbenor;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shown by Start when the server asks for a newer version than this one. The button opens the
 * app's store page.
 */
public class UpgradeVersion extends AppCompatActivity {

    private Button upgradeButt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upgrade_version);
        upgradeButt = findViewById(R.id.upgradeButt);
        upgradeButt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.company_link))));
            }
        });
    }
}
