/*
 * Shows a purchase screen for one pack, found from the instrument or rhythm passed in the intent,
 * and for an all-packs bundle, both sold through Google Play in-app billing. onCreate reads both
 * products from DataBase and starts IabHelper setup. Once setup succeeds, an inventory query for
 * the two product IDs supplies the store title and prices. Those fill the title, the two buy
 * buttons, and a list with one section per instrument of the pack. A successful purchase marks the
 * bought instruments and rhythms as purchased in the database, sets the "somethingWasPurchased"
 * preference and closes the screen. Purchase results reach the helper only because
 * onActivityResult forwards them, and onDestroy releases the helper.
 */
package br.com.nordeto.beatpercussion.controller;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import br.com.nordeto.beatpercussion.R;
import br.com.nordeto.beatpercussion.model.DataBase;
import br.com.nordeto.beatpercussion.model.InAppProduct;
import br.com.nordeto.beatpercussion.model.Instrument;
import br.com.nordeto.beatpercussion.model.Rhythm;
import br.com.nordeto.beatpercussion.support.Support;
import br.com.nordeto.beatpercussion.util.IabHelper;
import br.com.nordeto.beatpercussion.util.IabResult;
import br.com.nordeto.beatpercussion.util.Inventory;
import br.com.nordeto.beatpercussion.util.Purchase;
import br.com.nordeto.beatpercussion.util.SkuDetails;

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;
import io.github.luizgrp.sectionedrecyclerviewadapter.StatelessSection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Timer;
import java.util.TimerTask;

public class InAppsActivity extends AppCompatActivity {

    /**
     * Local store for the packs, instruments and rhythms. Read in onCreate and written by both
     * purchase listeners.
     */
    private DataBase dataBase;
    private Instrument instrument;
    private Rhythm rhythm;
    private ImageView connectingToGooglePlayImageView;
    // InApp Purchase (In-App Billing)
    private ArrayList<Instrument> instrumentArrayList;
    /**
     * Assigned at the end of onCreate and filled with sections inside the inventory callback.
     */
    private SectionedRecyclerViewAdapter sectionAdapter;
    private RecyclerView inAppsRecyclerView;
    /**
     * Billing helper created in onCreate. It is used by the click listeners and onActivityResult,
     * and disposed and set to null in onDestroy.
     */
    private IabHelper iabHelper;
    private Button buyButton;
    /**
     * The pack that contains the instrument or rhythm this screen was opened for. Its product ID
     * is the first one queried and the one bought by buyButton.
     */
    private InAppProduct hybridPack;
    /**
     * The bundle product looked up by a fixed product ID. It drives the "buy all" button and its
     * own unlock path.
     */
    private InAppProduct premiumPack1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_in_apps);

        // Toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.inAppsToolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon_close_white);

        // The title shows the connecting message until the inventory query replaces it with the
        // pack name.
        setTitle(R.string.connectingToPlayStore);

        buyButton = (Button) findViewById(R.id.inAppsBuyButton);

        // Get Pack In-App info
        dataBase = new DataBase(getApplicationContext());

        Intent intent = getIntent();
        // The instrument extra is checked first, so if both extras are present the rhythm one is
        // ignored.
        if (intent.getSerializableExtra("instrument") != null) {
            instrument = (Instrument) intent.getSerializableExtra("instrument");
            hybridPack = dataBase.queryInAppProduct(instrument);
        }
        else if (intent.getSerializableExtra("rhythm") != null) {
            rhythm = (Rhythm) intent.getSerializableExtra("rhythm");
            hybridPack = dataBase.queryInAppProduct(rhythm);
        }
        // The pack's instruments are read before billing starts, so they are ready when the
        // inventory callback builds the list.
        instrumentArrayList = dataBase.queryInstruments(hybridPack);

        premiumPack1 = dataBase.queryInAppProduct("br.com.nordeto.beatpercussion.premium_1");



        // InApp Purchase (In-App Billing)
        iabHelper = new IabHelper(getApplicationContext(), getResources().getString(R.string.publicKey));

        // Setup runs asynchronously. Everything after a successful setup, including the inventory
        // query and all button wiring, happens inside this listener.
        iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {

                // On failure only the two toasts are shown. The title keeps its connecting text,
                // and the buttons and list are never made visible.
                if (!result.isSuccess()) {
                    Toast.makeText(InAppsActivity.this, ""+result.getMessage(), Toast.LENGTH_SHORT).show();
                    Toast.makeText(InAppsActivity.this, "Oops! Something went wrong. 1", Toast.LENGTH_SHORT).show();
                }
                else {
                    // The list holds the two product IDs, pack first and bundle second. Passing
                    // true to the query also fetches their store details, which inv.getSkuDetails
                    // reads below.
                    ArrayList<String> skus = new ArrayList<>();
                    skus.add(hybridPack.getProductID());
                    skus.add(premiumPack1.getProductID());

                    try {
                        iabHelper.queryInventoryAsync(true, skus, null, new IabHelper.QueryInventoryFinishedListener() {
                            @Override
                            public void onQueryInventoryFinished(IabResult result, Inventory inv) {

                                // A failed query shows its message, and nothing else on the screen
                                // changes.
                                if (result.isFailure()) {
                                    Toast.makeText(InAppsActivity.this, ""+result.getMessage(), Toast.LENGTH_LONG).show();
                                }
                                else {
                                    Timer timer = new Timer();
                                    timer.scheduleAtFixedRate(new TimerTask() {
                                        @Override
                                        public void run() {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                }
                                            });
                                        }
                                    }, 0, 500);

                                    // Purchases
                                    SkuDetails hybridPackDetails = inv.getSkuDetails(hybridPack.getProductID());
                                    // Removes the app-name suffix from the store title. For
                                    // example, "Samba Pack (Beat! Percussion Fever)" becomes
                                    // "Samba Pack", which then becomes the screen title.
                                    String hybridPackName = hybridPackDetails.getTitle().replace(" (Beat! Percussion Fever)", "");
                                    setTitle(hybridPackName);
                                    String hybridPackPrice = hybridPackDetails.getPrice();
                                    // Joins the localized prefix and the store's formatted price
                                    // with a space. If buyFor is "Buy for" and the price is
                                    // "$1.99", the button reads "Buy for $1.99".
                                    String buttonText = getString(R.string.buyFor) + " " + hybridPackPrice;
                                    buyButton.setText(buttonText);
                                    buyButton.setVisibility(View.VISIBLE);
                                    buyButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            try {
                                                // Request code 1 with no payload. The store's answer
                                                // comes back through onActivityResult, which hands
                                                // it to iabHelper, which then calls this listener.
                                                iabHelper.launchPurchaseFlow(InAppsActivity.this, hybridPack.getProductID(), 1,
                                                        new IabHelper.OnIabPurchaseFinishedListener() {
                                                            @Override
                                                            public void onIabPurchaseFinished(IabResult result, Purchase info) {
                                                                if (result.isFailure()) {
                                                                    Toast.makeText(InAppsActivity.this, getString(R.string.purchaseError), Toast.LENGTH_LONG).show();
                                                                }
                                                                else {
                                                                    Toast.makeText(InAppsActivity.this, "Purchase Successful", Toast.LENGTH_LONG).show();
                                                                    // Unlock the instruments and the rhythms
                                                                    for (Instrument instrument : instrumentArrayList) {
                                                                        instrument.setPurchased(true);
                                                                        dataBase.update(instrument); // Update the instrument table
                                                                        ArrayList<Rhythm> rhythmArrayList = dataBase.queryRhythms(instrument);
                                                                        for (Rhythm rhythm : rhythmArrayList) {
                                                                            rhythm.setPurchased(true);
                                                                            dataBase.update(rhythm); // Update the rhythm table
                                                                        }
                                                                    }

                                                                    Toast.makeText(InAppsActivity.this, getString(R.string.thankYouForPurchase), Toast.LENGTH_LONG).show();
                                                                    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                                                                    // apply() writes the flag in the background, so it
                                                                    // is not lost when finish() closes the screen right
                                                                    // after.
                                                                    sharedPreferences.edit().putBoolean("somethingWasPurchased", true).apply();

                                                                    // Closes the screen once the unlock is saved. A
                                                                    // failed purchase leaves the screen open so the user
                                                                    // can try again.
                                                                    finish();
                                                                }
                                                            }
                                                        });
                                            }
                                            catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });

                                    // Sort the instrumentArrayList
                                    Collections.sort(instrumentArrayList, new Comparator<Instrument>() {
                                        @Override
                                        public int compare(Instrument instrument1, Instrument instrument2) {
                                            String instrument1Name = Support.getStringFromResourceName(instrument1.getName(), getApplicationContext());
                                            String instrument2Name = Support.getStringFromResourceName(instrument2.getName(), getApplicationContext());
                                            return instrument1Name.compareToIgnoreCase(instrument2Name);
                                        }
                                    });

                                    // RecyclerView
                                    for (Instrument instrument : instrumentArrayList) {
                                        ArrayList<Rhythm> rhythmArrayList = dataBase.queryRhythms(instrument);
                                        ArrayList<Rhythm> paidRhythmArrayList = new ArrayList<>();
                                        for (Rhythm rhythm : rhythmArrayList) {
                                            if (!rhythm.isPurchased()) {
                                                paidRhythmArrayList.add(rhythm);
                                            }
                                        }
                                        sectionAdapter.addSection(new InAppsSection(instrument, paidRhythmArrayList));
                                    }

                                    // The RecyclerView is wired only after all sections exist, so
                                    // the first layout already shows every section.
                                    inAppsRecyclerView = (RecyclerView) findViewById(R.id.inAppsRecyclerView);
                                    inAppsRecyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
                                    inAppsRecyclerView.setAdapter(sectionAdapter);
                                    inAppsRecyclerView.setVisibility(View.VISIBLE);




                                    // The bundle's store price is read from the same inventory,
                                    // since both product IDs were queried together.
                                    SkuDetails premiumPack1Details = inv.getSkuDetails(premiumPack1.getProductID());
                                    String premiumPack1Price = premiumPack1Details.getPrice();

                                    Button inAppsBuyAllButton = (Button) findViewById(R.id.inAppsBuyAllButton);
                                    // Same pattern as the pack button, for example "Or buy all
                                    // packs" + " " + "$4.99".
                                    inAppsBuyAllButton.setText(getString(R.string.orBuyAllPacks)+" "+premiumPack1Price);
                                    inAppsBuyAllButton.setVisibility(View.VISIBLE);

                                    inAppsBuyAllButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            try {
                                                // Same request code and flow as the pack purchase,
                                                // but for the bundle's product ID.
                                                iabHelper.launchPurchaseFlow(InAppsActivity.this, premiumPack1.getProductID(), 1,
                                                        new IabHelper.OnIabPurchaseFinishedListener() {
                                                            @Override
                                                            public void onIabPurchaseFinished(IabResult result, Purchase info) {
                                                                if (result.isFailure()) {
                                                                    Toast.makeText(InAppsActivity.this, getString(R.string.purchaseError), Toast.LENGTH_LONG).show();
                                                                }
                                                                else {
                                                                    // The bundle unlock asks the database for the
                                                                    // instruments and rhythms linked to premiumPack1
                                                                    // directly. The pack path instead walks rhythms
                                                                    // instrument by instrument.
                                                                    ArrayList<Instrument> instruments = dataBase.queryInstruments(premiumPack1);
                                                                    for (Instrument instrument : instruments) {
                                                                        instrument.setPurchased(true);
                                                                        dataBase.update(instrument);
                                                                    }
                                                                    ArrayList<Rhythm> rhythms = dataBase.queryRhythms(premiumPack1);
                                                                    for (Rhythm rhythm : rhythms) {
                                                                        rhythm.setPurchased(true);
                                                                        dataBase.update(rhythm);
                                                                    }
                                                                    Toast.makeText(InAppsActivity.this, getString(R.string.thankYouForPurchase), Toast.LENGTH_LONG).show();
                                                                    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                                                                    sharedPreferences.edit().putBoolean("somethingWasPurchased", true).apply();

                                                                    finish();
                                                                }
                                                            }
                                                        });
                                            }
                                            catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });

                                    // A separate view shown together with the buy-all button once
                                    // its price is known.
                                    View inAppsBuyAllButtonView = findViewById(R.id.inAppsBuyAllButtonView);
                                    inAppsBuyAllButtonView.setVisibility(View.VISIBLE);

                                }
                            }
                        });
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // Set up the RecyclerView of In-Apps
        sectionAdapter = new SectionedRecyclerViewAdapter();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Any menu item, including the close icon set as home-as-up, closes the screen.
        finish();
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // handleActivityResult returns true when the result belongs to its purchase flow. Only
        // other results are passed to the superclass.
        if (!iabHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // dispose() may throw, so the exception is printed and the helper is still set to null.
        if (iabHelper != null) {
            try {
                iabHelper.dispose();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        iabHelper = null;
    }

    /**
     * One list section per instrument. The header shows the instrument's name, its grid image and
     * an open or closed box for its purchase state. The content rows summarize the rhythms passed
     * in.
     */
    private class InAppsSection extends StatelessSection {
        private Instrument instrument;
        private ArrayList<Rhythm> rhythmArrayList;

        public InAppsSection(Instrument instrument, ArrayList<Rhythm> rhythmArrayList) {
            super(R.layout.header_inapps_recyclerview, R.layout.cell_inapps_recyclerview);
            this.instrument = instrument;
            this.rhythmArrayList = rhythmArrayList;
        }

        @Override
        public int getContentItemsTotal() {
            // The row count is fixed at two and does not depend on how many rhythms the section
            // holds.
            return 2;
        }

        @Override
        public RecyclerView.ViewHolder getItemViewHolder(View view) {
            return new ItemViewHolder(view);
        }

        @Override
        public void onBindItemViewHolder(RecyclerView.ViewHolder holder, final int position) {
            ItemViewHolder itemViewHolder = (ItemViewHolder) holder;

            // Row 0 shows the count of unpurchased rhythms between two localized strings. For
            // example, 5 rhythms gives andMoreRhythms1 + " 5 " + andMoreRhythms2.
            if (position == 0) {
                String text = getString(R.string.andMoreRhythms1)+" "+rhythmArrayList.size()+" "+getString(R.string.andMoreRhythms2);
                itemViewHolder.rhythmTitleTextView.setText(text);
            }
            else if (position == 1) {
                // Row 1 is set to empty text.
                itemViewHolder.rhythmTitleTextView.setText("");
            }
        }

        @Override
        public RecyclerView.ViewHolder getHeaderViewHolder(View view) {
            return new HeaderViewHolder(view);
        }

        @Override
        public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {
            HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
            // The instrument stores resource names rather than IDs, so both the title and the
            // image are resolved by name at bind time.
            headerViewHolder.instrumentTitleTextView.setText(Support.getStringFromResourceName(instrument.getName(), getApplicationContext()));
            headerViewHolder.instrumentImageView.setImageResource(Support.getDrawableIdentifierFromResourceName(instrument.getGridImageResource(), getApplicationContext()));
            // An open box marks an instrument already purchased, and a closed box marks one still
            // for sale.
            if (instrument.getPurchased()) {
                headerViewHolder.purchasedImageView.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.open_box));
            }
            else {
                headerViewHolder.purchasedImageView.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.closed_box));
            }
        }

        private class HeaderViewHolder extends RecyclerView.ViewHolder {
            private TextView instrumentTitleTextView;
            private ImageView instrumentImageView;
            private ImageView purchasedImageView;

            /**
             * Looks up the header's three views once when the holder is created, so binding does
             * not search the layout again.
             */
            public HeaderViewHolder(View view) {
                super(view);
                instrumentTitleTextView = (TextView) itemView.findViewById(R.id.header_inapps_instrumentTextView);
                instrumentImageView = (ImageView) itemView.findViewById(R.id.header_inapps_instrumentImageView);
                purchasedImageView = (ImageView) itemView.findViewById(R.id.header_inapps_purchasedImageView);
            }
        }

        private class ItemViewHolder extends RecyclerView.ViewHolder {
            private ImageView purchasedImageView;
            private TextView rhythmTitleTextView;

            /**
             * Looks up the row's views once per created row view.
             */
            public ItemViewHolder(View itemView) {
                super(itemView);
                purchasedImageView =  (ImageView) itemView.findViewById(R.id.cell_inapps_recyclerviewImageView);
                rhythmTitleTextView = (TextView) itemView.findViewById(R.id.cell_inapps_recyclerviewTextView);
            }
        }
    }
}
