/*
 * First portrait screen for an instrument: it installs its own layout, runs the shared
 * InstrumentActivity setup, then points the inherited hand-indicator layout fields at this
 * layout's image and text rows.
 */
package br.com.nordeto.beatpercussion.controller.instrument;

import android.os.Bundle;
import android.view.Menu;
import android.widget.LinearLayout;

import br.com.nordeto.beatpercussion.R;

public class InstrumentPortrait1Activity extends InstrumentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the layout exists when the base setup runs.
        setContentView(R.layout.activity_instrument_portrait1);
        super.onCreate(savedInstanceState);
        handsImagesLinearLayout = (LinearLayout) findViewById(R.id.portrait1HandIndicatorImagesLinearLayout);
        handsTextsLinearLayout = (LinearLayout) findViewById(R.id.portrait1HandIndicatorTextsLinearLayout);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }
}
