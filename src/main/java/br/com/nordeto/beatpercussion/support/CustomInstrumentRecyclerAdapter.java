/*
 * Shows each Instrument in the list as a grid cell with its picture, upper-cased name and a badge
 * when it is not purchased, and opens a screen when a cell is tapped. onCreateViewHolder inflates
 * and sizes the cell from the screen width, onBindViewHolder fills it from the instrument at that
 * position, and the holder's click listener reads the same list again at click time. The list and
 * the context are shared by all three paths. A purchased instrument opens the activity its
 * resolved activity name matches; an unpurchased one opens InAppsActivity, and both get the
 * instrument as the "instrument" extra.
 */
package br.com.nordeto.beatpercussion.support;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.nordeto.beatpercussion.R;
import br.com.nordeto.beatpercussion.controller.InAppsActivity;
import br.com.nordeto.beatpercussion.controller.instrument.InstrumentLandscapeActivity;
import br.com.nordeto.beatpercussion.controller.instrument.InstrumentPortrait1Activity;
import br.com.nordeto.beatpercussion.controller.instrument.InstrumentPortrait2Activity;
import br.com.nordeto.beatpercussion.controller.instrument.InstrumentShakeActivity;
import br.com.nordeto.beatpercussion.model.Instrument;

import java.util.ArrayList;

public class CustomInstrumentRecyclerAdapter extends RecyclerView.Adapter<CustomInstrumentRecyclerAdapter.InstrumentViewHolder> {

    ArrayList<Instrument> instrumentArrayList;
    Context context;

    public CustomInstrumentRecyclerAdapter(ArrayList<Instrument> instrumentArrayList, Context context){
        this.instrumentArrayList = instrumentArrayList;
        this.context = context;
    }

    @Override
    public InstrumentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_home, parent, false);

        // size the cell from the screen width: three columns on wide screens, two otherwise
        DisplayMetrics metrics;
        float screenWidth;
        int columnWidth;

        metrics = context.getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;

        // Width in pixels divided by dpi is the screen width in inches, so more than 3.5 inches
        // gives three columns. For example, 1536 px at 320 dpi is 4.8 in, giving cells 1536/3+2 =
        // 514 wide and round(384+2) = 386 high. 1080 px at 480 dpi is 2.25 in, giving 1080/2+2 =
        // 542 wide and round(405+2) = 407 high.
        if (metrics.widthPixels / (double)metrics.densityDpi > 3.5) {
            // Math.round returns an int here, so the division by 3 truncates before the 2 is
            // added.
            columnWidth = Math.round(screenWidth)/3 + 2;
            view.setLayoutParams(new RelativeLayout.LayoutParams(columnWidth,Math.round(screenWidth/4f + 2)));
        } else {
            columnWidth = Math.round(screenWidth)/2 + 2;
            view.setLayoutParams(new RelativeLayout.LayoutParams(columnWidth,Math.round(screenWidth*3/8f + 2)));
        }


        return new InstrumentViewHolder(view);
    }

    @Override
    public void onBindViewHolder(InstrumentViewHolder holder, int position) {

        Instrument instrument = instrumentArrayList.get(position);

        // The instrument stores resource names, not ids, so the drawable and the name string are
        // looked up by name through Support on every bind.
        holder.instrumentImageView.setImageDrawable(ContextCompat.getDrawable(context, Support.getDrawableIdentifierFromResourceName(instrument.getGridImageResource(), context)));
        holder.instrumentNameTextView.setText(Support.getStringFromResourceName(instrument.getName(), context).toUpperCase());

        // INVISIBLE rather than GONE keeps the badge's space in the layout for purchased
        // instruments.
        holder.proImageView.setVisibility((instrument.getPurchased()) ? View.INVISIBLE : View.VISIBLE);

    }

    @Override
    public int getItemCount() {
        return instrumentArrayList.size();
    }


    class InstrumentViewHolder extends RecyclerView.ViewHolder {
        ImageView instrumentImageView;
        TextView instrumentNameTextView;
        ImageView proImageView;


        InstrumentViewHolder(View view) {
            super(view);

            instrumentImageView = (ImageView) view.findViewById(R.id.cell_home_imageView);
            instrumentNameTextView = (TextView) view.findViewById(R.id.cell_home_textView);
            proImageView = (ImageView) view.findViewById(R.id.cell_home_proImageView);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent;
                    // getAdapterPosition is read when the tap happens, so the click follows the
                    // cell's current position rather than the position it was bound at.
                    Instrument instrument = instrumentArrayList.get(getAdapterPosition());

                    if (instrumentArrayList.get(getAdapterPosition()).getPurchased()) {
                        // Each branch resolves the activity name to a string and compares it with
                        // a known activity label. Any value that matches none of the three labels
                        // falls through to InstrumentShakeActivity.
                        if (Support.getStringFromResourceName(instrument.getActivityName(), context).equals(context.getString(R.string.portrait1Activity))) {
                            intent = new Intent(context, InstrumentPortrait1Activity.class);
                        } else if (Support.getStringFromResourceName(instrument.getActivityName(), context).equals(context.getString(R.string.portrait2Activity))) {
                            intent = new Intent(context, InstrumentPortrait2Activity.class);
                        } else if (Support.getStringFromResourceName(instrument.getActivityName(), context).equals(context.getString(R.string.landscapeActivity))) {
                            intent = new Intent(context, InstrumentLandscapeActivity.class);
                        } else {
                            intent = new Intent(context, InstrumentShakeActivity.class);
                        }
                    } else {
                        intent = new Intent(context, InAppsActivity.class);
                    }

                    intent.putExtra("instrument", instrument);
                    // FLAG_ACTIVITY_NEW_TASK lets startActivity succeed even when the stored
                    // context is not an Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);

                }
            });
        }
    }
}
