/*
 * Runs the app's home screen: it first launches the splash screen for a result, and builds the
 * toolbar, the two tabs, the side drawer menu and the instrument grid only when that screen
 * returns result code 1. refreshRecyclerView loads the instrument and ensemble lists from DataBase
 * and sorts them, and the tab listener then swaps the grid's adapter between those lists.
 * restorePurchases asks the billing helper which products are owned, marks the matching
 * instruments and rhythms as purchased in the database, and reloads the lists. The
 * somethingWasPurchased preference makes onResume reload the grid and is then cleared, and a
 * launch counter preference decides when to ask for a rating.
 */
package br.com.nordeto.beatpercussion.controller.home;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.TabLayout;
import android.support.percent.PercentRelativeLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import br.com.nordeto.beatpercussion.R;
import br.com.nordeto.beatpercussion.controller.AboutActivity;
import br.com.nordeto.beatpercussion.controller.SplashScreen;
import br.com.nordeto.beatpercussion.controller.settings.SettingsActivity;
import br.com.nordeto.beatpercussion.model.DataBase;
import br.com.nordeto.beatpercussion.model.Ensemble;
import br.com.nordeto.beatpercussion.model.Instrument;
import br.com.nordeto.beatpercussion.model.Rhythm;
import br.com.nordeto.beatpercussion.support.CustomInstrumentRecyclerAdapter;
import br.com.nordeto.beatpercussion.support.Support;
import br.com.nordeto.beatpercussion.util.IabHelper;
import br.com.nordeto.beatpercussion.util.IabResult;
import br.com.nordeto.beatpercussion.util.Inventory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class HomeActivity extends AppCompatActivity {

    /**
     * Replaced with a new instance each time refreshRecyclerView runs; restorePurchases uses its
     * own local instance instead.
     */
    DataBase dataBase;
    /**
     * Sorted instrument list; the tab listener builds a new instrument adapter from whatever list
     * this field holds when tab 0 is chosen, so the grid reflects the latest refresh.
     */
    private ArrayList<Instrument> instrumentArraylist;
    /**
     * Created in onCreate and replaced in restorePurchases; onActivityResult passes every result
     * to whichever instance the field holds at that moment.
     */
    private IabHelper iabHelper;
    /**
     * Sorted ensemble list, replaced on each refresh and read by the tab listener when tab 1 is
     * chosen.
     */
    private ArrayList<Ensemble> ensemblesArrayList;
    /**
     * Looked up and given a fresh layout manager in refreshRecyclerView; the tab listener only
     * swaps its adapter, so refreshRecyclerView must have run before any tab change.
     */
    RecyclerView recyclerView;
    /**
     * Assigned only in addMenu, so onOptionsItemSelected depends on the splash screen having
     * returned result code 1.
     */
    DrawerLayout drawerLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_home);

        //Setup iab helper with public key
        iabHelper = new IabHelper(getApplicationContext(), getString(R.string.publicKey));

        //Start splash screen
        Intent intent = new Intent(getApplicationContext(), SplashScreen.class);
        // The splash appears at once over the home layout, whose toolbar, tabs and grid are only
        // filled in after the splash returns.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        // Request code 1 is only sent; onActivityResult decides what to do by the result code, not
        // the request code.
        startActivityForResult(intent, 1);

    }

    /**
     * Any result the billing helper does not consume is treated as the splash screen returning:
     * purchases are restored for every result code, but the screen is built only for code 1.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //Handle callback from google iab
        if( iabHelper.handleActivityResult(requestCode, resultCode, data)) {
            //Callback handled by iabHelper
        } else {
            super.onActivityResult(requestCode, resultCode, data);

            //restore purchases
            restorePurchases();

            // Result code 1 is the only value that sets up the toolbar, tabs and drawer menu; with
            // any other code those stay unset.
            if (resultCode == 1) {

                //Collapsing toolbar
                CollapsingToolbarLayout collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.homeCollapsingToolBar);
                collapsingToolbar.setTitle(getString(R.string.app_name));

                Toolbar toolbar = (Toolbar)findViewById(R.id.homeToolBar);
                // The toolbar must be installed as the action bar before getSupportActionBar is
                // used on the next lines.
                setSupportActionBar(toolbar);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeButtonEnabled(true);
                // The up indicator is replaced by a menu icon; pressing it reaches
                // onOptionsItemSelected, which opens the drawer.
                getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_menu_white_24dp2);

                TabLayout tabLayout = (TabLayout)findViewById(R.id.homeTabLayout);

                // Tags are strings the listener parses back to ints: "0" picks the instruments
                // adapter and "1" the ensembles adapter; tab order matches, so index 0 is the
                // instruments tab that onResume selects.
                tabLayout.addTab(tabLayout.newTab().setText(R.string.instruments).setIcon(R.drawable.icon_instruments).setTag("0"));
                tabLayout.addTab(tabLayout.newTab().setText(R.string.ensembles).setIcon(R.drawable.icon_set).setTag("1"));

                // Each selection builds a new adapter over the current list field rather than
                // reusing one, so lists replaced by a refresh are picked up.
                tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                    @Override
                    public void onTabSelected(TabLayout.Tab tab) {
                        if (Integer.valueOf(tab.getTag().toString()) == 0) { //instruments
                            CustomInstrumentRecyclerAdapter customAdapter = new CustomInstrumentRecyclerAdapter(instrumentArraylist, getApplicationContext());
                            recyclerView.setAdapter(customAdapter);

                        } else if (Integer.valueOf(tab.getTag().toString()) == 1) { //ensembles
                            HomeActivity.CustomEnsembleRecyclerAdapter customAdapter = new HomeActivity.CustomEnsembleRecyclerAdapter(ensemblesArrayList, getApplicationContext());
                            recyclerView.setAdapter(customAdapter);
                        }
                    }

                    @Override
                    public void onTabUnselected(TabLayout.Tab tab) {
                    }

                    @Override
                    public void onTabReselected(TabLayout.Tab tab) {
                    }
                });

                // addMenu also assigns drawerLayout, which onOptionsItemSelected needs.
                addMenu();

                // The first added tab was already selected before the listener was attached, so
                // the listener never fires for it; this call supplies the instrument adapter that
                // matches that tab.
                refreshRecyclerView();

                //Request rate beat
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                // The prompt appears only when the stored count is exactly 5, with 0 used when the
                // key is absent; this class reads and resets the count but never raises it.
                if (sharedPreferences.getInt("numberOfAppLaunches", 0) == 5) {
                    new AlertDialog.Builder(this)
                            .setIcon(android.R.drawable.star_big_off)
                            .setTitle(getString(R.string.rateBeat))
                            .setMessage(getString(R.string.couldYouRateUs))
                            .setPositiveButton(getString(R.string.rateBeat), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent googlePlayIntent = new Intent(Intent.ACTION_VIEW);
                                    googlePlayIntent.setData(Uri.parse("market://details?id=br.com.nordeto.beatpercussion"));
                                    try {
                                        startActivity(googlePlayIntent);
                                    } catch (ActivityNotFoundException ex) {
                                        // No app store on the device: there is nothing to open.
                                    }
                                }
                            })
                            .setNeutralButton(R.string.later, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Resetting to 0 lets the count climb back to 5, so the prompt
                                    // can return later.
                                    sharedPreferences.edit().putInt("numberOfAppLaunches", 0).apply();
                                }
                            })
                            .setNegativeButton(getString(R.string.dontAskAgain), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // -1 keeps the exact-5 check false for as long as the stored
                                    // value stays -1.
                                    sharedPreferences.edit().putInt("numberOfAppLaunches", -1).apply();
                                }
                            })
                            .show();
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        //Remove window background
        getWindow().setBackgroundDrawable(null);

        //Refresh recyclerview if purchase was made
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // The flag defaults to false; it is set back to false after the reload, so one purchase
        // causes one reload.
        if(sharedPreferences.getBoolean("somethingWasPurchased", false)) {
            refreshRecyclerView();
            // The grid now shows the instruments, so their tab is selected to match.
            ((TabLayout) findViewById(R.id.homeTabLayout)).getTabAt(0).select();
            sharedPreferences.edit().putBoolean("somethingWasPurchased", false).apply();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, including the home button shown with the menu icon, opens the drawer;
        // drawerLayout must already have been set by addMenu.
        drawerLayout.openDrawer(Gravity.LEFT);
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back never closes the screen directly: only the positive button calls finish, and the
        // negative button has no listener, so it just dismisses the dialog.
        new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(getString(R.string.leavingBeat))
                .setMessage(getString(R.string.leavingBeatConfirmation))
                .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setNegativeButton(getString(R.string.no), null)
                .show();
    }

    /**
     * Fills the side drawer's list from two parallel string arrays and maps each row position to
     * an action.
     */
    void addMenu() {
        ListView menuListView = (ListView)findViewById(R.id.menuListView);

        //Check screen dimension for tablets and adjust the drawer width
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // widthPixels divided by densityDpi gives the screen width in inches; for example 1600 px
        // at 320 dpi is 5.0, above 3.5, so the drawer becomes 800 px wide, while 1080 px at 480
        // dpi is 2.25 and keeps the layout's own sizes.
        if (((double) displayMetrics.widthPixels / displayMetrics.densityDpi) > 3.5) {
            PercentRelativeLayout menu = (PercentRelativeLayout)findViewById(R.id.menuRelativeLayout);
            menu.getLayoutParams().width = displayMetrics.widthPixels/2;

            ImageView menuImageView = (ImageView)findViewById(R.id.menuImageView);
            PercentRelativeLayout.LayoutParams params = (PercentRelativeLayout.LayoutParams) menuImageView.getLayoutParams();
            // On wide screens the header image takes 25% of the drawer height and the list 76%;
            // these values replace the layout's percentages and only take effect after
            // requestLayout.
            params.getPercentLayoutInfo().heightPercent = 0.25f;
            menuImageView.requestLayout();

            PercentRelativeLayout.LayoutParams listViewParams = (PercentRelativeLayout.LayoutParams)menuListView.getLayoutParams();
            listViewParams.getPercentLayoutInfo().heightPercent = 0.76f;
            menuListView.requestLayout();
        }

        // Titles and image names come from two resource arrays that must share one order, because
        // row i uses entry i of each and the switch below depends on that order too.
        CustomAdapter listArrayAdapter = new CustomAdapter(getApplicationContext(), getResources().getStringArray(R.array.menuItems), getResources().getStringArray(R.array.menuImageNames));

        drawerLayout = (DrawerLayout)findViewById(R.id.menuDrawer);

        assert menuListView != null;
        menuListView.setAdapter(listArrayAdapter);
        assert drawerLayout != null;
        menuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, final long id) {
                // Positions follow the order of the menuItems array; a position without a case
                // does nothing.
                switch (position) {
                    case 0: //Close drawer
                        drawerLayout.closeDrawer(Gravity.LEFT);
                        break;
                    // Share leaves the drawer open and sends plain text through the system send
                    // action.
                    case 1: //share
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.shareText));
                        sendIntent.setType("text/plain");
                        startActivity(sendIntent);
                        break;
                    case 2: //settings
                        drawerLayout.closeDrawer(Gravity.LEFT);
                        Intent settingsIntent = new Intent(getApplicationContext(), SettingsActivity.class);
                        startActivity(settingsIntent);
                        break;
                    case 3: //contactUs
                        Intent contactUsIntent = new Intent(Intent.ACTION_SEND);
                        // The message/rfc822 type limits the send action to apps that handle
                        // email.
                        contactUsIntent.setType("message/rfc822");
                        contactUsIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.beatEmail)});
                        contactUsIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.feedback));
                        // The contact and rate actions catch a missing handler. Share calls
                        // startActivity without a catch.
                        try {
                            startActivity(contactUsIntent);
                        } catch (ActivityNotFoundException ex) {
                            Toast.makeText(HomeActivity.this, getString(R.string.noEmailClientFound), Toast.LENGTH_LONG).show();
                        }
                        break;
                    case 4: //rate
                        Intent googlePlayIntent = new Intent(Intent.ACTION_VIEW);
                        googlePlayIntent.setData(Uri.parse("market://details?id=br.com.nordeto.beatpercussion"));
                        try {
                            startActivity(googlePlayIntent);
                        } catch (ActivityNotFoundException ex) {
                            // No app store on the device: there is nothing to open.
                        }
                        break;
                    case 5: //about
                        drawerLayout.closeDrawer(Gravity.LEFT);
                        Intent aboutIntent = new Intent(HomeActivity.this, AboutActivity.class);
                        startActivity(aboutIntent);
                        break;
                }
            }
        });
    }

    /**
     * Reloads both lists from a new DataBase, sorts them by displayed name, and resets the grid to
     * the instrument list; it runs from onActivityResult, onResume and the end of
     * restorePurchases, so after each call the grid shows instruments whatever tab is selected.
     */
    private void refreshRecyclerView() {
        //Query database with instruments
        dataBase = new DataBase(getApplicationContext());
        instrumentArraylist = dataBase.queryInstruments();

        //Sort instrument array list
        Collections.sort(instrumentArraylist, new Comparator<Instrument>() {
            @Override
            public int compare(Instrument instrument1, Instrument instrument2) {
                String instrument1Name = Support.getStringFromResourceName(instrument1.getName(), getApplicationContext());
                String instrument2Name = Support.getStringFromResourceName(instrument2.getName(), getApplicationContext());
                return instrument1Name.compareToIgnoreCase(instrument2Name);
            }
        });

        //Query database with ensembles
        ensemblesArrayList = dataBase.queryEnsembles();

        //Sort ensemble array list
        Collections.sort(ensemblesArrayList, new Comparator<Ensemble>() {
            @Override
            public int compare(Ensemble ensemble1, Ensemble ensemble2) {
                String ensemble1Name = Support.getStringFromResourceName(ensemble1.getName(), getApplicationContext());
                String ensemble2Name = Support.getStringFromResourceName(ensemble2.getName(), getApplicationContext());
                return ensemble1Name.compareToIgnoreCase(ensemble2Name);
            }
        });

        CustomInstrumentRecyclerAdapter customAdapter = new CustomInstrumentRecyclerAdapter(instrumentArraylist, this.getApplicationContext());

        recyclerView = (RecyclerView)findViewById(R.id.homeRecyclerView);

        // Two columns by default, three when the same width-in-inches test used in addMenu exceeds
        // 3.5.
        GridLayoutManager grid = new GridLayoutManager(this.getApplicationContext(), 2);

        //Check screen dimension for tablets and adjust the grid layout
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        if (((double)displayMetrics.widthPixels / displayMetrics.densityDpi) > 3.5) {
            grid.setSpanCount(3);
        }

        recyclerView.setLayoutManager(grid);
        recyclerView.setAdapter(customAdapter);
    }

    /**
     * Adapter for the drawer list: row i shows menuItems[i] with the drawable named by
     * menuImages[i].
     */
    private class CustomAdapter extends BaseAdapter {
        private String[] menuItems;
        private String[] menuImages;
        private LayoutInflater layoutInflater;
        private Context context;

        CustomAdapter(Context rContext, String[] rItems, String[] rImages) {
            context = rContext;
            layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            menuItems = rItems;
            menuImages = rImages;
        }

        @Override
        public int getCount() {
            // The count comes from the titles alone, so the image array must be at least as long.
            return menuItems.length;
        }

        @Override
        public Object getItem(int i) {
            return menuItems[i];
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * The recycled view parameter is ignored; a new row is inflated on every call.
         */
        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            // Get view for row item
            View rowView = layoutInflater.inflate(R.layout.cell_menu, viewGroup, false);

            // Get title TextView
            TextView textView = (TextView) rowView.findViewById(R.id.menuTextView);

            // Set item name as title
            textView.setText(menuItems[position]);

            //Get ImageView
            ImageView imageView = (ImageView) rowView.findViewById(R.id.menuImageView);

            //Set image to each row
            imageView.setImageResource(Support.getDrawableIdentifierFromResourceName(menuImages[position], context));

            return rowView;
        }
    }

    /**
     * Shows ensembles in the home grid and opens SetActivity for the tapped one; it keeps the list
     * reference it was given.
     */
    private class CustomEnsembleRecyclerAdapter extends RecyclerView.Adapter<CustomEnsembleRecyclerAdapter.EnsembleViewHolder> {
        ArrayList<Ensemble> ensembleArrayList;
        Context context;

        public CustomEnsembleRecyclerAdapter(ArrayList<Ensemble> ensemblesArrayList, Context c) {
            ensembleArrayList = ensemblesArrayList;
            context = c;
        }

        @Override
        public EnsembleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_home, parent, false);
            return new EnsembleViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(EnsembleViewHolder holder, int position) {
            Ensemble e = ensembleArrayList.get(position);
            // The grid uses the ensemble's grid image resource, while SetActivity shows its other
            // image resource; names are shown upper-cased.
            holder.ensembleImageView.setImageDrawable(ContextCompat.getDrawable(context, Support.getDrawableIdentifierFromResourceName(e.getImageGridResource(), context)));
            holder.ensembleNameTextView.setText(Support.getStringFromResourceName(e.getName(), context).toUpperCase());
        }

        @Override
        public int getItemCount() {
            return ensembleArrayList.size();
        }

        public class EnsembleViewHolder extends RecyclerView.ViewHolder {
            ImageView ensembleImageView;
            TextView ensembleNameTextView;

            public EnsembleViewHolder(View itemView) {
                super(itemView);
                ensembleImageView = (ImageView)itemView.findViewById(R.id.cell_home_imageView);
                ensembleNameTextView = (TextView)itemView.findViewById(R.id.cell_home_textView);

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // getAdapterPosition gives the row's current position in the adapter,
                        // which picks the ensemble that was tapped.
                        Ensemble e = ensembleArrayList.get(getAdapterPosition());
                        Intent intent = new Intent(context, SetActivity.class);
                        // The ensemble travels as an extra under the key "ensemble", which
                        // SetActivity reads back with getSerializableExtra, so both keys must stay
                        // equal.
                        intent.putExtra("ensemble", e);
                        startActivity(intent);
                    }
                });
            }
        }
    }

    /**
     * Sets up a new billing helper, queries owned products on the UI thread once setup finishes,
     * marks the instruments linked to each owned product and all of their rhythms as purchased,
     * then reloads the grid.
     */
    private void restorePurchases() {
        iabHelper = new IabHelper(getApplicationContext(), getString(R.string.publicKey));
        iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            iabHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
                                public void onQueryInventoryFinished(final IabResult result, final Inventory inv) {

                                    //Initialize data base
                                    DataBase dataBase = new DataBase(getApplicationContext());

                                    //Premium product
                                    if (inv.hasPurchase("br.com.nordeto.beatpercussion.premium_1")) {

                                        //Get instruments
                                        ArrayList<Instrument> instrumentArrayList = dataBase.queryInstruments(dataBase.queryInAppProduct("br.com.nordeto.beatpercussion.premium_1"));

                                        // Each instrument of the premium product, and every rhythm
                                        // of it, is stored as purchased; when premium is owned,
                                        // the hybrid checks in the else branch are skipped.
                                        for (Instrument i : instrumentArrayList) {

                                            //Set instrument has purchased
                                            i.setPurchased(true);
                                            // This method only sets the flag to true; it never
                                            // sets it back to false.
                                            dataBase.update(i);

                                            //Get rhythms
                                            ArrayList<Rhythm> rhythmArrayList = dataBase.queryRhythms(i);

                                            //Update rhythms
                                            for (Rhythm r : rhythmArrayList) {
                                                r.setPurchased(true);
                                                dataBase.update(r);
                                            }
                                        }
                                    } else {

                                        //Hybrid product 1
                                        if (inv.hasPurchase("br.com.nordeto.beatpercussion.hybrid_1")) {

                                            //Get instruments
                                            ArrayList<Instrument> instrumentArrayList = dataBase.queryInstruments(dataBase.queryInAppProduct("br.com.nordeto.beatpercussion.hybrid_1"));

                                            // The two hybrid checks are independent, so owning
                                            // both unlocks the instruments of both.
                                            for (Instrument i : instrumentArrayList) {

                                                //Set instrument has purchased
                                                i.setPurchased(true);
                                                dataBase.update(i);

                                                //Get rhythms
                                                ArrayList<Rhythm> rhythmArrayList = dataBase.queryRhythms(i);

                                                //Update rhythms
                                                for (Rhythm r : rhythmArrayList) {
                                                    r.setPurchased(true);
                                                    dataBase.update(r);
                                                }
                                            }
                                        }

                                        //Hybrid product 2
                                        if (inv.hasPurchase("br.com.nordeto.beatpercussion.hybrid_2")) {

                                            //Get instruments
                                            ArrayList<Instrument> instrumentArrayList = dataBase.queryInstruments(dataBase.queryInAppProduct("br.com.nordeto.beatpercussion.hybrid_2"));

                                            for (Instrument i : instrumentArrayList) {

                                                //Set instrument has purchased
                                                i.setPurchased(true);
                                                dataBase.update(i);

                                                //Get rhythms
                                                ArrayList<Rhythm> rhythmArrayList = dataBase.queryRhythms(i);

                                                //Update rhythms
                                                for (Rhythm r : rhythmArrayList) {
                                                    r.setPurchased(true);
                                                    dataBase.update(r);
                                                }
                                            }
                                        }
                                    }

                                    //Refresh home activity
                                    refreshRecyclerView();
                                }
                            });
                        } catch (Exception e) {

                            // An exception thrown while starting the query is only printed, and
                            // the grid is not reloaded in that case.
                            e.printStackTrace();
                        }
                    }
                });
            }
        });

    }

}
