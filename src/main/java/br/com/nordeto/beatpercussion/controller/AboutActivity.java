/*
 * Shows the about layout under a toolbar that serves as the action bar with an up arrow, and
 * closes the screen on any menu selection.
 */
package br.com.nordeto.beatpercussion.controller;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import br.com.nordeto.beatpercussion.R;

/**
 * About screen, opened from the drawer menu.
 */
public class AboutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolBar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every options item finishes the activity, not only the up arrow, and returning true
        // marks the selection as handled.
        finish();
        return true;
    }
}
