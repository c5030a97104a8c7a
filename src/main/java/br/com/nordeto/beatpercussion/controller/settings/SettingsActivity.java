/*
 * Shows the settings layout under a toolbar that serves as the action bar with an up arrow. Its
 * sensitivity button starts SensitivityActivity, and any options item, the up arrow included,
 * closes the screen.
 */
package br.com.nordeto.beatpercussion.controller.settings;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import br.com.nordeto.beatpercussion.R;

/**
 * Settings screen, opened from the drawer menu; it leads to the shake sensitivity settings.
 */
public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolBar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The listener builds the Intent with SettingsActivity.this because a bare this would be
        // the anonymous listener, which is not a Context.
        findViewById(R.id.settingsSensitivityButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SettingsActivity.this, SensitivityActivity.class));
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        finish();
        return true;
    }
}
