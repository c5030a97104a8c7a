/*
 * Drives in-app purchases through the real screens. Each test starts the app, opens a pack screen
 * from a locked grid row or from a rhythm, and sets IabHelper.purchasesArePaid or ownedProducts to
 * decide what the purchase flow returns. It then reads the database and the grid's badges to see
 * what was unlocked. IabHelper's fields are static and outlive a test, so the @After hook clears
 * them; without it a paid flag or owned pack would leak into the next test.
 */
package br.com.nordeto.beatpercussion.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static br.com.nordeto.beatpercussion.AppStart.RUMPI;
import static br.com.nordeto.beatpercussion.AppStart.SURDOS;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import br.com.nordeto.beatpercussion.AppStart;
import br.com.nordeto.beatpercussion.R;
import br.com.nordeto.beatpercussion.controller.home.HomeActivity;
import br.com.nordeto.beatpercussion.model.DataBase;
import br.com.nordeto.beatpercussion.model.Instrument;
import br.com.nordeto.beatpercussion.model.Rhythm;
import br.com.nordeto.beatpercussion.util.IabHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

    /**
     * Kept as a controller rather than the activity so a test can pause and resume home around a
     * purchase.
     */
    private ActivityController<HomeActivity> home;

    @After
    public void resetStore() {
        AppStart.resetStore();
    }

    private RecyclerView grid() {
        return (RecyclerView) home.get().findViewById(R.id.homeRecyclerView);
    }

    private InAppsActivity openPack(int row) {
        InAppsActivity pack = AppStart.openFromGrid(home.get(), row, InAppsActivity.class).get();
        // Lets anything the pack screen posted to the main looper run before the assertions read
        // it.
        AppStart.idle();
        return pack;
    }

    // The grid's rows that show the "pro" badge
    private List<Integer> badges() {
        List<Integer> rows = new ArrayList<>();
        for (int i = 0; i < grid().getAdapter().getItemCount(); i++) {
            // bind creates fresh holders, so rows off screen count too.
            if (AppStart.bind(grid(), i).findViewById(R.id.cell_home_proImageView).getVisibility() == View.VISIBLE) {
                rows.add(i);
            }
        }
        return rows;
    }

    // Names of the purchased instruments and rhythms, short
    private List<String> unlocked() {
        // Walks every instrument and then its rhythms in query order, so e.g. leather_pandeiro is
        // followed by samba and, once bought, coco. The regex drops everything up to the last
        // slash, turning a full name ending in string/coco into coco.
        DataBase dataBase = new DataBase(home.get());
        List<String> names = new ArrayList<>();
        for (Instrument instrument : dataBase.queryInstruments()) {
            if (instrument.getPurchased()) {
                names.add(instrument.getName().replaceAll(".*/", ""));
            }
            for (Rhythm rhythm : dataBase.queryRhythms(instrument)) {
                if (rhythm.isPurchased()) {
                    names.add(rhythm.getName().replaceAll(".*/", ""));
                }
            }
        }
        return names;
    }

    /**
     * With no pack owned, only the three instruments and two rhythms that AppData marks purchased
     * are unlocked, in unlocked()'s order.
     */
    private static final List<String> FREE = Arrays.asList("leather_pandeiro", "samba", "shekere", "maracatu", "whistle");

    private static String text(InAppsActivity pack, int id) {
        return ((Button) pack.findViewById(id)).getText().toString();
    }

    @Test
    public void aPaidPackUnlocksItsInstrumentsAndRhythms() {
        home = AppStart.start();
        // Surdos is locked and its first linked product is hybrid_1, so its row opens Hybrid Pack
        // 1.
        InAppsActivity pack = openPack(SURDOS);
        assertEquals("Hybrid Pack 1", pack.getTitle().toString());
        assertEquals("Buy for $1.99", text(pack, R.id.inAppsBuyButton));
        assertEquals("Or buy all packs for $3.99", text(pack, R.id.inAppsBuyAllButton));
        RecyclerView sections = (RecyclerView) pack.findViewById(R.id.inAppsRecyclerView);
        // Each instrument section is a header, a row counting its locked rhythms and an empty row;
        // pandeiro and surdos each have one locked rhythm, coco and reggae.
        assertEquals(Arrays.asList("Leather pandeiro", "And 1 more rhythms", "", "Surdos trio", "And 1 more rhythms", ""),
                Arrays.asList(sectionText(sections, 0, R.id.header_inapps_instrumentTextView), sectionText(sections, 1, R.id.cell_inapps_recyclerviewTextView),
                        sectionText(sections, 2, R.id.cell_inapps_recyclerviewTextView), sectionText(sections, 3, R.id.header_inapps_instrumentTextView),
                        sectionText(sections, 4, R.id.cell_inapps_recyclerviewTextView), sectionText(sections, 5, R.id.cell_inapps_recyclerviewTextView)));
        // The pandeiro already counts as purchased, so its header shows the open box, while the
        // locked surdos shows the closed one.
        assertEquals(R.drawable.open_box, box(sections, 0));
        assertEquals(R.drawable.closed_box, box(sections, 3));

        // home is paused while the pack screen is in front, as Android would do, and resumed
        // afterwards so its badges are shown again.
        home.pause();
        IabHelper.purchasesArePaid = true;
        pack.findViewById(R.id.inAppsBuyButton).performClick();
        AppStart.idle();
        assertTrue(pack.isFinishing());
        // Hybrid 1 adds surdos_trio, coco and reggae to the free set; rumpi and ijexa stay locked,
        // leaving RUMPI the only badged row.
        assertEquals(Arrays.asList("leather_pandeiro", "samba", "coco", "shekere", "maracatu", "surdos_trio", "reggae", "whistle"), unlocked());
        home.resume();
        assertEquals(Arrays.asList(RUMPI), badges());
    }

    private static String sectionText(RecyclerView sections, int row, int textViewId) {
        return ((android.widget.TextView) AppStart.bind(sections, row).findViewById(textViewId)).getText().toString();
    }

    private static int box(RecyclerView sections, int row) {
        ImageView box = (ImageView) AppStart.bind(sections, row).findViewById(R.id.header_inapps_purchasedImageView);
        return shadowOf(box.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void anUnpaidPurchaseShowsTheErrorAndUnlocksNothing() {
        home = AppStart.start();
        InAppsActivity pack = openPack(RUMPI);
        pack.findViewById(R.id.inAppsBuyButton).performClick();
        AppStart.idle();
        // With purchasesArePaid left false, each buy tap shows the purchaseError toast, so two
        // taps give two toasts and the screen stays open.
        assertEquals(pack.getString(R.string.purchaseError), ShadowToast.getTextOfLatestToast());
        pack.findViewById(R.id.inAppsBuyAllButton).performClick();
        AppStart.idle();
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(pack.isFinishing());
        assertEquals(FREE, unlocked());
    }

    @Test
    public void buyAllUnlocksEveryInstrumentAndRhythm() {
        home = AppStart.start();
        InAppsActivity pack = openPack(RUMPI);
        // Rumpi's first linked product is hybrid_2.
        assertEquals("Hybrid Pack 2", pack.getTitle().toString());
        IabHelper.purchasesArePaid = true;
        pack.findViewById(R.id.inAppsBuyAllButton).performClick();
        AppStart.idle();
        assertTrue(pack.isFinishing());
        // Buying all unlocks the union of the packs, which is every instrument and rhythm in the
        // catalogue.
        assertEquals(Arrays.asList("leather_pandeiro", "samba", "coco", "rumpi", "ijexa", "shekere", "maracatu", "surdos_trio", "reggae", "whistle"), unlocked());
    }

    @Test
    public void aRhythmOpensItsInstrumentsPack() {
        home = AppStart.start();
        Rhythm coco = null;
        DataBase dataBase = new DataBase(home.get());
        // unlocked() shows that queryInstruments starts with the pandeiro, whose only unpurchased
        // rhythm is coco, so the loop leaves coco.
        for (Rhythm rhythm : dataBase.queryRhythms(dataBase.queryInstruments().get(0))) {
            if (!rhythm.isPurchased()) {
                coco = rhythm;
            }
        }
        InAppsActivity pack = Robolectric.buildActivity(InAppsActivity.class, new Intent().putExtra("rhythm", coco)).setup().get();
        AppStart.idle();
        // The rhythm's first linked product is hybrid_1, so the screen names Hybrid Pack 1.
        assertEquals("Hybrid Pack 1", pack.getTitle().toString());
    }

    @Test
    public void ownedPacksAreRestoredAtStart() {
        // Owned products are added before start because start restores them; hybrid_2 alone
        // unlocks rumpi and ijexa, leaving surdos badged.
        IabHelper.ownedProducts.add("br.com.nordeto.beatpercussion.hybrid_2");
        home = AppStart.start();
        assertEquals(Arrays.asList(SURDOS), badges());
        assertEquals(Arrays.asList("leather_pandeiro", "samba", "rumpi", "ijexa", "shekere", "maracatu", "whistle"), unlocked());

        // On the second start hybrid_2 is still owned, and premium_1 adds surdos, coco and reggae,
        // so no badge remains.
        IabHelper.ownedProducts.add("br.com.nordeto.beatpercussion.premium_1");
        home = AppStart.start();
        assertEquals(Arrays.asList(), badges());
        assertEquals(Arrays.asList("leather_pandeiro", "samba", "coco", "rumpi", "ijexa", "shekere", "maracatu", "surdos_trio", "reggae", "whistle"), unlocked());
    }
}
