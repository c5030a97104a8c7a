/*
 * Second portrait screen for an instrument, set up like the other layout variants, which also
 * starts the sensor for instruments with many buttons.
 */
package br.com.nordeto.beatpercussion.controller.instrument;

import android.os.Bundle;
import android.view.Menu;
import android.widget.LinearLayout;

import br.com.nordeto.beatpercussion.R;

public class InstrumentPortrait2Activity extends InstrumentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_instrument_portrait2);
        super.onCreate(savedInstanceState);        
        handsImagesLinearLayout = (LinearLayout) findViewById(R.id.portrait2HandIndicatorImagesLinearLayout);
        handsTextsLinearLayout = (LinearLayout) findViewById(R.id.portrait2HandIndicatorTextsLinearLayout);
        
        // instrument is read after super.onCreate, so that call must have set it; with eight or
        // more buttons initializeSensor runs, with seven or fewer it does not.
        if (instrument.getInstrumentButtonArrayList().size() > 7)
            initializeSensor();
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu); 
    }
}
