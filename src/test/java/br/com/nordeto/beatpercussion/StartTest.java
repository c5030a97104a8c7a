/*
 * Robolectric tests of the first start. One checks that after AppStart.start the home grid lists
 * the five instruments in shown-name order, with the pro badge only on rumpi and surdos, and that
 * both whistle buttons loop. The other checks that a database whose stored version is lowered
 * reads as empty when opened again.
 */
package br.com.nordeto.beatpercussion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import br.com.nordeto.beatpercussion.controller.home.HomeActivity;
import br.com.nordeto.beatpercussion.model.DataBase;
import br.com.nordeto.beatpercussion.model.Instrument;
import br.com.nordeto.beatpercussion.model.InstrumentButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startFillsTheCatalogueAndShowsTheInstrumentsGrid() {
        HomeActivity home = AppStart.start().get();

        RecyclerView grid = (RecyclerView) home.findViewById(R.id.homeRecyclerView);
        assertEquals(Arrays.asList("LEATHER PANDEIRO", "RUMPI", "SHEKERE", "SURDOS TRIO", "WHISTLE"),
                AppStart.texts(grid, R.id.cell_home_textView));
        List<Boolean> badges = new ArrayList<>();
        // bind builds a fresh holder for each row, so rows off screen are checked too.
        for (int i = 0; i < 5; i++) {
            badges.add(AppStart.bind(grid, i).findViewById(R.id.cell_home_proImageView).getVisibility() == View.VISIBLE);
        }
        assertEquals(Arrays.asList(false, true, false, true, false), badges);

        DataBase dataBase = new DataBase(home);
        Instrument whistle = null;
        for (Instrument instrument : dataBase.queryInstruments()) {
            // Stored names are full resource names, so the match uses getResourceName rather than
            // the shown text.
            if (instrument.getName().equals(home.getResources().getResourceName(R.string.whistle))) {
                whistle = instrument;
            }
        }
        for (InstrumentButton button : dataBase.queryButtons(whistle)) {
            assertTrue(button.getHasLoop());
        }
        assertEquals(2, dataBase.queryButtons(whistle).size());
    }

    @Test
    public void anOlderDatabaseIsRebuiltWhenOpened() {
        HomeActivity home = AppStart.start().get();
        // as if written by an install older than DataBaseHelper.DB_VERSION
        new DataBase(home).database.setVersion(-1);
        // A new DataBase is opened after the version change, so this second instance is the one
        // expected to find no rows.
        assertTrue(new DataBase(home).isEmpty());
    }
}
