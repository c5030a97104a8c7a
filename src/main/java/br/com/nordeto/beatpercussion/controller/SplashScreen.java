/*
 * Shows a loading screen that prepares local data and then returns to its caller. Each onResume
 * schedules a task one second later on a Timer thread. That task counts app launches, rebuilds and
 * reloads the database on the first launch, and runs a one-time data update keyed by a stored
 * version string. It then sets result 1 and finishes. Two more timers change the loading text
 * after ten and twenty seconds on the UI thread. onPause cancels all three, and the next onResume
 * makes new ones.
 */
package br.com.nordeto.beatpercussion.controller;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import br.com.nordeto.beatpercussion.R;
import br.com.nordeto.beatpercussion.model.AppData;
import br.com.nordeto.beatpercussion.model.DataBase;
import br.com.nordeto.beatpercussion.model.DataBaseHelper;
import br.com.nordeto.beatpercussion.util.IabHelper;

import java.util.Timer;
import java.util.TimerTask;

public class SplashScreen extends AppCompatActivity {

    private IabHelper iabHelper;
    private Timer timer;
    private Timer tuningInstrumentsTimer;
    private Timer polishingSticksTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

    }

    @Override
    protected void onResume() {
        super.onResume();

        // A cancelled Timer cannot be scheduled again, so a new one is created on each resume.
        timer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                // This task runs on the Timer's background thread, so its database work stays off
                // the UI thread.
                AppData appData = new AppData();
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

                // Keep track of the number of times the app is launched
                int timesAppWasLaunched = sharedPreferences.getInt("numberOfAppLaunches", 0);
                // A stored value of -1 stops the counting. Otherwise the count goes up by one, for
                // example from 3 to 4.
                if (timesAppWasLaunched != -1) {
                    sharedPreferences.edit().putInt("numberOfAppLaunches", ++timesAppWasLaunched).apply();
                }

                // If this is the first time the app is launched
                if (sharedPreferences.getBoolean("firstTimeLaunchingApp", true)) {
                    // First drop the tables, then re-create them
                    DataBase dataBase = new DataBase(getApplicationContext());
                    // Existing tables are dropped and recreated only when the database already
                    // holds data. Then the instruments and ensembles are loaded.
                    if (!dataBase.isEmpty()) {
                        DataBaseHelper dataBaseHelper = new DataBaseHelper(getApplicationContext());
                        dataBaseHelper.dropTables(dataBaseHelper.getWritableDatabase());
                        dataBaseHelper.onCreate(dataBaseHelper.getWritableDatabase());
                    }

                    // Load the instruments and ensembles into the database
                    appData.loadInstrumentsAndEnsembles(getApplicationContext());
                    // The flag is cleared only after the load call returns.
                    sharedPreferences.edit().putBoolean("firstTimeLaunchingApp", false).apply();
                }

                // The first time the app is launched after being updated
                String updatedToVersion = "updatedToVersion";

                // A missing key reads as "1.0", so a fresh install also runs this block once,
                // right after the first-launch load.
                switch (sharedPreferences.getString(updatedToVersion, "1.0")) {
                    case "1.0":
                    {
                        // Update the values to the new database's structure
                        DataBase dataBase = new DataBase(getApplicationContext());
                        // Passes the full resource names of the whistle and of high or low,
                        // together with true, to DataBase.update.
                        dataBase.update(getResources().getResourceName(R.string.whistle), getResources().getResourceName(R.string.high), true);
                        dataBase.update(getResources().getResourceName(R.string.whistle), getResources().getResourceName(R.string.low), true);

                        // Each of these calls passes two plain name strings to DataBase.update.
                        dataBase.update("tambor_de_carimbo", "carimbo_tambor");
                        dataBase.update("tamborim_de_congada", "congada_tamborim");
                        dataBase.update("pandeiro_couro", "leather_pandeiro");
                        dataBase.update("folha", "patangome");
                        dataBase.update("pandeiro_nylon", "plastic_pandeiro");
                        dataBase.update("prato", "plate_and_knife");
                        dataBase.update("paudechuva", "rain_stick");
                        dataBase.update("reco_artesanal", "reco_reco_artisanal");
                        dataBase.update("reco_reco_bambu", "reco_reco_bamboo");
                        dataBase.update("pi", "rumpi");
                        dataBase.update("sementes", "seeds");
                        dataBase.update("xekere", "shekere");
                        dataBase.update("surdo_samba_reggae", "surdos_trio");
                        dataBase.update("apito", "whistle");

                        // Moving the marker to "1.0.2" means no case matches on later launches, so
                        // this block runs once.
                        sharedPreferences.edit().putString(updatedToVersion, "1.0.2").apply();
                        break;
                    }
                }

                Intent intent = new Intent();
                // Returns result code 1 with an empty intent to the activity that started this
                // one.
                setResult(1, intent);
                finish();
            }
        };
        // The start task runs one second after resume.
        timer.schedule(timerTask, 1000);

        // Update the loadingTextView
        tuningInstrumentsTimer = new Timer();
        TimerTask tuningInstrumentsTimerTask = new TimerTask() {
            @Override
            public void run() {
                // Views may only be changed on the UI thread, so the Timer thread posts the text
                // change there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        TextView loadingTextView = (TextView) findViewById(R.id.loadingTextView);
                        // The null check skips the update if the layout has no such view.
                        if (loadingTextView != null) {
                            loadingTextView.setText(getString(R.string.tunningInstruments));
                        }
                    }
                });
            }
        };
        // After 10 seconds the loading text changes to the tuning message.
        tuningInstrumentsTimer.schedule(tuningInstrumentsTimerTask, 10*1000);

        // Update the loadingTextView
        polishingSticksTimer = new Timer();
        TimerTask polishingSticksTimerTask = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        TextView loadingTextView = (TextView) findViewById(R.id.loadingTextView);
                        if (loadingTextView != null) {
                            loadingTextView.setText(getString(R.string.polishingSticks));
                        }
                    }
                });
            }
        };
        // After 20 seconds the loading text changes to the polishing message.
        polishingSticksTimer.schedule(polishingSticksTimerTask, 20*1000);

    }

    /**
     * The timers are set again by onResume, so a pause before the start task runs doesn't run it
     * twice.
     */
    @Override
    protected void onPause() {
        super.onPause();
        timer.cancel();
        // The loading-text timers are cancelled as well, so no message change fires while the
        // screen is paused.
        tuningInstrumentsTimer.cancel();
        polishingSticksTimer.cancel();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!iabHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }
}
