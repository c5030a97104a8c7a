/*
 * Landscape screen for an instrument: it installs the landscape layout, runs the shared
 * InstrumentActivity setup, points the inherited hand-indicator layout fields at this layout's
 * views and sets the landscape background image.
 */
package br.com.nordeto.beatpercussion.controller.instrument;

import android.os.Bundle;
import android.view.Menu;
import android.widget.ImageView;
import android.widget.LinearLayout;

import br.com.nordeto.beatpercussion.R;

public class InstrumentLandscapeActivity extends InstrumentActivity {
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so it is already in place when the base setup
        // runs and looks up views.
        setContentView(R.layout.activity_instrument_landscape);
        super.onCreate(savedInstanceState);
        handsImagesLinearLayout = (LinearLayout) findViewById(R.id.landscapeHandIndicatorImagesLinearLayout);
        handsTextsLinearLayout = (LinearLayout) findViewById(R.id.landscapeHandIndicatorTextsLinearLayout);
        
        ImageView backgroundImageView = (ImageView) findViewById(R.id.instrumentBackgroundImageView);
        assert backgroundImageView != null;
        backgroundImageView.setImageResource(R.drawable.background_landscape);

    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }
}
