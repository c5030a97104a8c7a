/*
 * Builds a help screen for one instrument handed in through the launching intent under the key
 * "instrument". The screen title comes from the instrument's name resource and the image from its
 * mapped image resource, and a details text view is revealed when the instrument says it has
 * details. The instrument's buttons are reduced to a list of distinct sounds in instrument order,
 * and that list's size decides which of four text views get a title and a colour and how their
 * layout weights are split. The options menu only closes the screen.
 */
package br.com.nordeto.beatpercussion.controller;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.nordeto.beatpercussion.R;
import br.com.nordeto.beatpercussion.model.Instrument;
import br.com.nordeto.beatpercussion.model.InstrumentButton;
import br.com.nordeto.beatpercussion.support.Support;

import java.util.ArrayList;

public class HelpActivity extends AppCompatActivity {

    /**
     * Read from the intent in onCreate; every later step in onCreate dereferences it, so the
     * starter must always supply it.
     */
    Instrument instrument;
    /**
     * Holds at most one button per distinct normal sound, in the order the instrument lists them;
     * a button's index here decides which text view shows it.
     */
    ArrayList<InstrumentButton> buttonsWithSoundArrayList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        Toolbar toolbar = (Toolbar) findViewById(R.id.helpToolbar);
        // Making the toolbar the action bar is what lets the menu inflated in onCreateOptionsMenu
        // appear on it.
        setSupportActionBar(toolbar);

        Intent intent = getIntent();
        // The extra must be a serializable Instrument; the cast fails on any other type.
        this.instrument = (Instrument)intent.getSerializableExtra("instrument");
        // The name is a resource name, not display text, so Support resolves it to a localized
        // string before it is upper-cased for the title.
        this.setTitle(Support.getStringFromResourceName(instrument.getName(),getApplicationContext()).toUpperCase());

        ImageView instrumentImageView;
        instrumentImageView = (ImageView) findViewById(R.id.helpMappedInstrumentImageView);
        assert instrumentImageView != null;
        instrumentImageView.setImageResource(Support.getDrawableIdentifierFromResourceName(instrument.getMappedImageResource(),getApplicationContext()));

        TextView detailsTextView;
        TextView firstTextView;
        TextView secondTextView;
        TextView thirdTextView;
        TextView fourthTextView;
        detailsTextView = (TextView)findViewById(R.id.helpDetailsTextView);
        assert detailsTextView != null;
        firstTextView = (TextView)findViewById(R.id.helpFirstTextView);
        assert firstTextView != null;
        secondTextView = (TextView)findViewById(R.id.helpSecondTextView);
        assert secondTextView != null;
        thirdTextView = (TextView)findViewById(R.id.helpThirdTextView);
        assert thirdTextView != null;
        fourthTextView = (TextView)findViewById(R.id.helpForthTextView);
        assert fourthTextView != null;

        // Without the flag the details view keeps whatever visibility the layout declares.
        if(instrument.getHasDetails()){
            detailsTextView.setVisibility(View.VISIBLE);
        }

        // Example: buttons A (normal s1), B (normal s1), C (muted only) give the list A, C,
        // because B repeats A's normal sound and C's null normal sound matches nothing stored.
        for(InstrumentButton button: instrument.getInstrumentButtonArrayList()){
            // Buttons with neither a normal nor a muted sound are never listed.
            if(button.getNormalSoundResource() != null || button.getMutedSoundResource() != null){
                // The first sound-bearing button is added without a comparison, since there is
                // nothing stored to compare against yet.
                if(buttonsWithSoundArrayList.size() > 0) {
                    boolean soundShouldBeAdded = true;
                    for (InstrumentButton buttonWithSound : buttonsWithSoundArrayList) {
                        // A button that has only a muted sound matches no stored normal sound, so
                        // it counts as a sound of its own.
                        if (buttonWithSound.getNormalSoundResource() != null && buttonWithSound.getNormalSoundResource().equals(button.getNormalSoundResource())) {
                            soundShouldBeAdded = false;
                            break;
                        }
                    }
                    if (soundShouldBeAdded) {
                        buttonsWithSoundArrayList.add(button);
                    }
                }else{
                    buttonsWithSoundArrayList.add(button);
                }
            }
        }

        // These are the same objects the views hold, so each change below is applied by passing
        // them back through setLayoutParams.
        LinearLayout.LayoutParams firstTextViewLayoutParams = (LinearLayout.LayoutParams) firstTextView.getLayoutParams();
        LinearLayout.LayoutParams secondTextViewLayoutParams = (LinearLayout.LayoutParams) secondTextView.getLayoutParams();
        LinearLayout.LayoutParams thirdTextViewLayoutParams = (LinearLayout.LayoutParams) thirdTextView.getLayoutParams();
        LinearLayout.LayoutParams fourthTextViewLayoutParams = (LinearLayout.LayoutParams) fourthTextView.getLayoutParams();

        // The count of distinct sounds picks the arrangement; the first and third views are always
        // used, and the second and fourth are used only when more sounds exist.
        switch (buttonsWithSoundArrayList.size()){
            // With one sound, the first and third views both show the same button; its title is
            // optional, and the label keeps the layout's text when the title is null.
            case 1:
                if(buttonsWithSoundArrayList.get(0).getTitle() != null) {
                    firstTextView.setText(Support.getStringFromResourceName(buttonsWithSoundArrayList.get(0).getTitle(), getApplicationContext()).toUpperCase());
                    thirdTextView.setText(Support.getStringFromResourceName(buttonsWithSoundArrayList.get(0).getTitle(), getApplicationContext()).toUpperCase());
                }
                firstTextView.setBackgroundResource(Support.getColorIdentifier(buttonsWithSoundArrayList.get(0).getColorResource(), getApplicationContext()));
                thirdTextView.setBackgroundResource(Support.getColorIdentifier(buttonsWithSoundArrayList.get(0).getColorResource(), getApplicationContext()));
                // Weight 1 for the shown view, and weight 0 with width 0 for its neighbour,
                // collapses the neighbour so it takes no space.
                firstTextViewLayoutParams.weight = 1.0f;
                firstTextView.setLayoutParams(firstTextViewLayoutParams);
                secondTextViewLayoutParams.weight = 0.0f;
                secondTextViewLayoutParams.width = 0;
                secondTextView.setLayoutParams(secondTextViewLayoutParams);
                thirdTextViewLayoutParams.weight = 1.0f;
                thirdTextView.setLayoutParams(thirdTextViewLayoutParams);
                fourthTextViewLayoutParams.weight = 0.0f;
                fourthTextViewLayoutParams.width = 0;
                fourthTextView.setLayoutParams(fourthTextViewLayoutParams);
                break;
            // With two sounds the first button goes to the first view and the second to the third
            // view, so the second and fourth stay collapsed exactly as in the one-sound case.
            case 2:
                firstTextView.setText(Support.getStringFromResourceName(buttonsWithSoundArrayList.get(0).getTitle(),getApplicationContext()).toUpperCase());
                thirdTextView.setText(Support.getStringFromResourceName(buttonsWithSoundArrayList.get(1).getTitle(),getApplicationContext()).toUpperCase());
                firstTextView.setBackgroundResource(Support.getColorIdentifier(buttonsWithSoundArrayList.get(0).getColorResource(),getApplicationContext()));
                thirdTextView.setBackgroundResource(Support.getColorIdentifier(buttonsWithSoundArrayList.get(1).getColorResource(),getApplicationContext()));
                firstTextViewLayoutParams.weight =1.0f;
                firstTextView.setLayoutParams(firstTextViewLayoutParams);
                secondTextViewLayoutParams.weight = 0.0f;
                secondTextViewLayoutParams.width = 0;
                secondTextView.setLayoutParams(secondTextViewLayoutParams);
                thirdTextViewLayoutParams.weight = 1.0f;
                thirdTextView.setLayoutParams(thirdTextViewLayoutParams);
                fourthTextViewLayoutParams.weight = 0.0f;
                fourthTextViewLayoutParams.width = 0;
                fourthTextView.setLayoutParams(fourthTextViewLayoutParams);
                break;
            // With three sounds, entries 0, 1 and 2 fill the first, second and third views and
            // only the fourth view is collapsed.
            case 3:
                firstTextView.setText(Support.getStringFromResourceName(buttonsWithSoundArrayList.get(0).getTitle(),getApplicationContext()).toUpperCase());
                secondTextView.setText(Support.getStringFromResourceName(buttonsWithSoundArrayList.get(1).getTitle(),getApplicationContext()).toUpperCase());
                thirdTextView.setText(Support.getStringFromResourceName(buttonsWithSoundArrayList.get(2).getTitle(),getApplicationContext()).toUpperCase());
                firstTextView.setBackgroundResource(Support.getColorIdentifier(buttonsWithSoundArrayList.get(0).getColorResource(),getApplicationContext()));
                secondTextView.setBackgroundResource(Support.getColorIdentifier(buttonsWithSoundArrayList.get(1).getColorResource(),getApplicationContext()));
                thirdTextView.setBackgroundResource(Support.getColorIdentifier(buttonsWithSoundArrayList.get(2).getColorResource(),getApplicationContext()));
                // Equal weights of 0.5 give the first and second views equal shares of the spare
                // space in their LinearLayout, while the third keeps weight 1.
                firstTextViewLayoutParams.weight = 0.5f;
                firstTextView.setLayoutParams(firstTextViewLayoutParams);
                secondTextViewLayoutParams.weight = 0.5f;
                secondTextView.setLayoutParams(secondTextViewLayoutParams);
                thirdTextViewLayoutParams.weight = 1.0f;
                thirdTextView.setLayoutParams(thirdTextViewLayoutParams);
                fourthTextViewLayoutParams.weight = 0.0f;
                fourthTextViewLayoutParams.width = 0;
                fourthTextView.setLayoutParams(fourthTextViewLayoutParams);
                break;
            // This branch reads entries 0 to 3, so it relies on at least four distinct sounds; any
            // entries after the fourth are not shown.
            default:
                firstTextView.setText(Support.getStringFromResourceName(buttonsWithSoundArrayList.get(0).getTitle(),getApplicationContext()).toUpperCase());
                secondTextView.setText(Support.getStringFromResourceName(buttonsWithSoundArrayList.get(1).getTitle(),getApplicationContext()).toUpperCase());
                thirdTextView.setText(Support.getStringFromResourceName(buttonsWithSoundArrayList.get(2).getTitle(),getApplicationContext()).toUpperCase());
                fourthTextView.setText(Support.getStringFromResourceName(buttonsWithSoundArrayList.get(3).getTitle(),getApplicationContext()).toUpperCase());
                firstTextView.setBackgroundResource(Support.getColorIdentifier(buttonsWithSoundArrayList.get(0).getColorResource(),getApplicationContext()));
                secondTextView.setBackgroundResource(Support.getColorIdentifier(buttonsWithSoundArrayList.get(1).getColorResource(),getApplicationContext()));
                thirdTextView.setBackgroundResource(Support.getColorIdentifier(buttonsWithSoundArrayList.get(2).getColorResource(),getApplicationContext()));
                fourthTextView.setBackgroundResource(Support.getColorIdentifier(buttonsWithSoundArrayList.get(3).getColorResource(),getApplicationContext()));
                // All four views get the same 0.5 weight, so each view shares spare space equally
                // with whichever siblings it has.
                firstTextViewLayoutParams.weight = 0.5f;
                firstTextView.setLayoutParams(firstTextViewLayoutParams);
                secondTextViewLayoutParams.weight = 0.5f;
                secondTextView.setLayoutParams(secondTextViewLayoutParams);
                thirdTextViewLayoutParams.weight = 0.5f;
                thirdTextView.setLayoutParams(thirdTextViewLayoutParams);
                fourthTextViewLayoutParams.weight = 0.5f;
                fourthTextView.setLayoutParams(fourthTextViewLayoutParams);
                break;
        }


    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_help, menu);
        // Returning true is what makes the inflated menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The item is matched by its displayed title text, not by its id, so the close item's
        // title must read exactly "Close".
        if(item.getTitle().equals("Close")){
            this.finish();
        }
        // The event is reported as handled for every item, including items that do nothing here.
        return true;
    }
}
