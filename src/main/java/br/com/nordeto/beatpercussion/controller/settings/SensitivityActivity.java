/*
 * Settings screen where two seek bars, each ranging 0 to 45, set the accelerometer sensitivity
 * values stored under accelerometerXKey and accelerometerYKey in the default shared preferences.
 * Each bar starts from the stored value or its default, and each change, including ones made by
 * the reset button, is written back at once. A one-second timer started in onCreate flips two hint
 * images between their paired drawables until onDestroy cancels it.
 */
package br.com.nordeto.beatpercussion.controller.settings;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;

import br.com.nordeto.beatpercussion.R;

import java.util.Timer;
import java.util.TimerTask;

public class SensitivityActivity extends AppCompatActivity{

    /**
     * Defaults serve both as the fallback when no value is stored yet and as the targets of the
     * reset button.
     */
    private int accelerometerXDefaultValue = 20;
    private int accelerometerYDefaultValue = 30;
    /**
     * Created in onCreate and cancelled in onDestroy; its task touches views only through
     * runOnUiThread.
     */
    private Timer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sensitivity);

        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolBar);
        setSupportActionBar(toolbar);
        setTitle(getString(R.string.sensitivity));

        final ImageView imageView1 = (ImageView) findViewById(R.id.sensitivityImageView1);
        final ImageView imageView2 = (ImageView) findViewById(R.id.sensitivityImageView2);
        final SeekBar seekBarX = (SeekBar) findViewById(R.id.seekBar);

        assert seekBarX != null;
        seekBarX.getProgressDrawable().setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN);
        seekBarX.getThumb().setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN);

        // Progress runs 0 to 45; SeekBar clamps a stored value above 45 to the maximum.
        seekBarX.setMax(45);
        seekBarX.setProgress(sharedPreferences.getInt("accelerometerXKey",accelerometerXDefaultValue));
        seekBarX.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
                // Saved on every change with apply(), which writes asynchronously; fromUser is
                // ignored, so changes made in code are saved too.
                sharedPreferences.edit().putInt("accelerometerXKey",progress).apply();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        final SeekBar seekBarY = (SeekBar) findViewById(R.id.seekBar2);

        assert seekBarY != null;
        seekBarY.getProgressDrawable().setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN);
        seekBarY.getThumb().setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN);

        seekBarY.setMax(45);
        // Same pattern as the X bar, with its own key and a default of 30.
        seekBarY.setProgress(sharedPreferences.getInt("accelerometerYKey",accelerometerYDefaultValue));
        seekBarY.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
                sharedPreferences.edit().putInt("accelerometerYKey",progress).apply();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        final Button resetToDefaultButton = (Button) findViewById(R.id.sensitivityResetButton);

        assert resetToDefaultButton != null;
        resetToDefaultButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When a bar's progress actually changes, its listener fires and stores the
                // default; a bar already at its default triggers no write.
                seekBarX.setProgress(accelerometerXDefaultValue);
                seekBarY.setProgress(accelerometerYDefaultValue);
            }
        });

        // Toggles the movement hint images every second
        timer = new Timer();
        // Starts at once and repeats every 1000 ms on the timer's background thread, posting the
        // view changes to the UI thread.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                SensitivityActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Drawables loaded from the same resource share a ConstantState, so
                        // comparing against a freshly loaded one tells which image is shown; the
                        // down image switches to up, and anything else switches to down.
                        if (imageView1.getDrawable().getConstantState() == (ResourcesCompat.getDrawable(getResources(), R.drawable.mov_y_down, null)).getConstantState()) {
                            imageView1.setImageResource(R.drawable.mov_y_up);
                        } else
                            imageView1.setImageResource(R.drawable.mov_y_down);

                        if (imageView2.getDrawable().getConstantState() == (ResourcesCompat.getDrawable(getResources(), R.drawable.mov_x_left, null)).getConstantState()) {
                            imageView2.setImageResource(R.drawable.mov_x_right);
                        } else
                            imageView2.setImageResource(R.drawable.mov_x_left);
                    }
                });
            }
        }, 0, 1000);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the hint images' timer, so its thread doesn't outlive the screen.
        timer.cancel();
    }
}
