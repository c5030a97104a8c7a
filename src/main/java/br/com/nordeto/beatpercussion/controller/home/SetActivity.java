/*
 * Shows one ensemble: it reads the Ensemble passed under the "ensemble" extra, puts its resolved
 * name in the collapsing toolbar and its image in the header, and fills a grid with that
 * ensemble's instruments from DataBase. The instruments are sorted by displayed name and laid out
 * in two columns, or three on screens wider than 3.5 inches.
 */
package br.com.nordeto.beatpercussion.controller.home;

import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.widget.ImageView;

import br.com.nordeto.beatpercussion.R;
import br.com.nordeto.beatpercussion.model.DataBase;
import br.com.nordeto.beatpercussion.model.Ensemble;
import br.com.nordeto.beatpercussion.model.Instrument;
import br.com.nordeto.beatpercussion.support.CustomInstrumentRecyclerAdapter;
import br.com.nordeto.beatpercussion.support.Support;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class SetActivity extends AppCompatActivity {

    /**
     * Set from the intent in onCreate; a missing extra leaves it null, and the first getName call
     * then fails.
     */
    Ensemble ensemble;
    DataBase dataBase;
    /**
     * The empty list is replaced by the query result in onCreate.
     */
    ArrayList<Instrument> instrumentArrayList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set);

        //Get ensemble from intent
        ensemble = (Ensemble) this.getIntent().getSerializableExtra("ensemble");

        CollapsingToolbarLayout collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.setCollapsingToolbar);
        collapsingToolbar.setTitle(Support.getStringFromResourceName(ensemble.getName(), getApplicationContext()));

        //Set up toolbar
        Toolbar toolbar = (Toolbar)findViewById(R.id.setToolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        ImageView ensembleImageView = (ImageView)findViewById(R.id.setImageView);
        // Uses the ensemble's image resource, not the grid image the home screen shows.
        ensembleImageView.setImageResource(Support.getDrawableIdentifierFromResourceName(ensemble.getImageResource(), getApplicationContext()));

        //Query database for instruments
        dataBase = new DataBase(getApplicationContext());
        instrumentArrayList = dataBase.queryInstruments(ensemble);

        //Sort instrument array list
        Collections.sort(instrumentArrayList, new Comparator<Instrument>() {
            @Override
            public int compare(Instrument instrument1, Instrument instrument2) {
                String instrument1Name = Support.getStringFromResourceName(instrument1.getName(), getApplicationContext());
                String instrument2Name = Support.getStringFromResourceName(instrument2.getName(), getApplicationContext());
                return instrument1Name.compareToIgnoreCase(instrument2Name);
            }
        });

        CustomInstrumentRecyclerAdapter customAdapter = new CustomInstrumentRecyclerAdapter(instrumentArrayList, getApplicationContext());

        RecyclerView recyclerView = (RecyclerView)findViewById(R.id.setRecyclerView);

        GridLayoutManager grid = new GridLayoutManager(this.getApplicationContext(), 2);

        //Check screen dimension for tablets and adjust the grid layout
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // Width in inches is widthPixels over densityDpi; for example 1080 px at 480 dpi gives
        // 2.25, which keeps two columns.
        if (((double) displayMetrics.widthPixels / displayMetrics.densityDpi) > 3.5) {
            grid.setSpanCount(3);
        }

        recyclerView.setLayoutManager(grid);
        recyclerView.setAdapter(customAdapter);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item, which here is the up button enabled above, finishes this screen and
        // returns to the activity beneath it.
        finish();
        return true;
    }

}
