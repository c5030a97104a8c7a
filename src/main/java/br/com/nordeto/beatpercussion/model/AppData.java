/*
 * Writes the whole catalogue in one call to loadInstrumentsAndEnsembles, which first sets the two
 * fields that every helper reads. Each row that others point to is inserted first, and the long
 * that dataBase.insert returns is kept and passed on as the reference. So instruments precede
 * their buttons, ensemble links and rhythms, rhythms precede their events, and products precede
 * their links.
 */
package br.com.nordeto.beatpercussion.model;

import android.content.Context;
import android.content.res.Resources;

import br.com.nordeto.beatpercussion.R;

import java.util.ArrayList;

/**
 * The catalogue written into the database on the first launch: instruments with their buttons,
 * ensembles, rhythms with their events, and the in-app products that unlock them. Names, images,
 * sounds and colours are stored as full resource names.
 */
public class AppData {

    /**
     * Product ids are this prefix plus a pack suffix; PurchaseTest marks packs as owned under the
     * same full strings, so both must change together.
     */
    private static final String INAPP_PREFIX = "br.com.nordeto.beatpercussion.";

    private Resources resources;
    private DataBase dataBase;

    public void loadInstrumentsAndEnsembles(Context context) {
        resources = context.getResources();
        dataBase = new DataBase(context);

        // After name, image and screen come isMonophonic, hasDetails and purchased: only the
        // whistle is monophonic, only the pandeiro has details, and surdos and rumpi start
        // unpurchased, which is why only their rows carry the pro badge in the tests.
        long whistle = insertInstrument(R.string.whistle, R.drawable.whistle, R.string.portrait1Activity, true, false, true);
        // Button arguments run title, subtitle, image, sound, muted sound, position, isMuteButton,
        // interruptOtherSounds, colour and owning instrument; positions count from 0 within each
        // instrument, and a 0 subtitle or muted sound is stored as null.
        insertButton(R.string.high, 0, R.drawable.pad, R.raw.whistle_high, 0, 0, false, false, R.color.yellow, whistle);
        insertButton(R.string.low, 0, R.drawable.pad, R.raw.whistle_low, 0, 1, false, false, R.color.orange, whistle);

        long pandeiro = insertInstrument(R.string.leather_pandeiro, R.drawable.leather_pandeiro, R.string.portrait1Activity, false, true, true);
        insertButton(R.string.open, R.string.thumb, R.drawable.pad, R.raw.pandeiro_open, R.raw.pandeiro_open_muted, 0, false, false, R.color.green, pandeiro);
        insertButton(R.string.slap, 0, R.drawable.pad, R.raw.pandeiro_slap, 0, 1, false, false, R.color.red, pandeiro);
        // The mute pad is the only button with no plain sound, only a muted one, and the only one
        // flagged both as a mute button and as interrupting other sounds.
        insertButton(R.string.mute, 0, R.drawable.pad, 0, R.raw.pandeiro_mute, 2, true, true, R.color.purple, pandeiro);

        long surdos = insertInstrument(R.string.surdos_trio, R.drawable.surdos_trio, R.string.portrait2Activity, false, false, false);
        // The three arrays are parallel and the index doubles as the position, so they must keep
        // one length and order; a shorter sound or colour array makes the loop throw
        // ArrayIndexOutOfBoundsException. The rim entry fills positions 3, 4 and 5 alike.
        int[] surdoTitles = {R.string.fundo, R.string.dobra, R.string.corte, R.string.rim, R.string.rim, R.string.rim, R.string.bell, R.string.shaker};
        int[] surdoSounds = {R.raw.surdo_fundo, R.raw.surdo_dobra, R.raw.surdo_corte, R.raw.surdo_rim, R.raw.surdo_rim, R.raw.surdo_rim, R.raw.surdo_bell, R.raw.surdo_shaker};
        int[] surdoColors = {R.color.dark_blue, R.color.light_blue, R.color.green, R.color.gray, R.color.gray, R.color.gray, R.color.yellow, R.color.orange};
        for (int i = 0; i < surdoTitles.length; i++) {
            insertButton(surdoTitles[i], 0, R.drawable.pad, surdoSounds[i], 0, i, false, false, surdoColors[i], surdos);
        }

        long rumpi = insertInstrument(R.string.rumpi, R.drawable.rumpi, R.string.landscapeActivity, false, false, false);
        insertButton(R.string.open, 0, R.drawable.pad, R.raw.rumpi_open, 0, 0, false, false, R.color.green, rumpi);
        insertButton(R.string.slap, 0, R.drawable.pad, R.raw.rumpi_slap, 0, 1, false, false, R.color.red, rumpi);
        insertButton(R.string.bass, 0, R.drawable.pad, R.raw.rumpi_bass, 0, 2, false, false, R.color.dark_blue, rumpi);
        insertButton(R.string.rim, 0, R.drawable.pad, R.raw.rumpi_rim, 0, 3, false, false, R.color.gray, rumpi);

        long shekere = insertInstrument(R.string.shekere, R.drawable.shekere, R.string.shakeActivity, false, false, true);
        insertButton(R.string.high, 0, R.drawable.pad, R.raw.shekere_high, 0, 0, false, false, R.color.yellow, shekere);
        insertButton(R.string.low, 0, R.drawable.pad, R.raw.shekere_low, 0, 1, false, false, R.color.orange, shekere);
        insertButton(R.string.bass, 0, R.drawable.pad, R.raw.shekere_bass, 0, 2, false, false, R.color.dark_blue, shekere);

        long sambaReggae = dataBase.insert(new Ensemble(name(R.string.samba_reggae), name(R.drawable.samba_reggae), name(R.drawable.samba_reggae)));
        dataBase.insertInstrumentEnsembleRelation(surdos, sambaReggae);
        dataBase.insertInstrumentEnsembleRelation(whistle, sambaReggae);
        dataBase.insertInstrumentEnsembleRelation(pandeiro, sambaReggae);
        long afoxe = dataBase.insert(new Ensemble(name(R.string.afoxe), name(R.drawable.afoxe), name(R.drawable.afoxe)));
        dataBase.insertInstrumentEnsembleRelation(rumpi, afoxe);
        dataBase.insertInstrumentEnsembleRelation(shekere, afoxe);

        // Times and durations in beats; the mute event's beat covers the open hit after it
        long samba = insertRhythm(R.string.samba, 1, 120, pandeiro, true);
        // Rhythms take name, difficulty, tempo, instrument and purchased; only samba and maracatu
        // start purchased, so coco stays locked although the pandeiro is free. Events take time,
        // duration, positionInView, hand, volume and positionInArray, the last counting 0, 1, 2
        // within its rhythm.
        insertEvent(0, 0.5, 1, "right", "high", 0, samba);
        insertEvent(0.5, 1, 3, "left", "low", 1, samba);
        insertEvent(0.75, 0.25, 1, "right", "low", 2, samba);
        insertEvent(2, 0.5, 2, "left", "high", 3, samba);
        long coco = insertRhythm(R.string.coco, 3, 150, pandeiro, false);
        insertEvent(0, 0.5, 2, "left", "high", 0, coco);
        insertEvent(1, 0.5, 1, "right", "low", 1, coco);
        long reggae = insertRhythm(R.string.reggae, 2, 90, surdos, false);
        insertEvent(0, 1, 1, "right", "high", 0, reggae);
        insertEvent(1, 1, 2, "left", "high", 1, reggae);
        insertEvent(2, 0.5, 3, "right", "low", 2, reggae);
        long ijexa = insertRhythm(R.string.ijexa, 2, 100, rumpi, false);
        insertEvent(0, 0.5, 1, "right", "high", 0, ijexa);
        insertEvent(1, 0.5, 4, "left", "low", 1, ijexa);
        long maracatu = insertRhythm(R.string.maracatu, 1, 100, shekere, true);
        insertEvent(0, 0.5, 1, "right", "high", 0, maracatu);
        insertEvent(1, 0.5, 2, "left", "low", 1, maracatu);
        insertEvent(1.5, 0.5, 3, "right", "high", 2, maracatu);
        insertEvent(2, 0.5, 1, "left", "low", 3, maracatu);

        // Each hybrid link comes before the premium one, so an instrument's or rhythm's first
        // product is its hybrid pack
        long hybrid1 = dataBase.insert(new InAppProduct(INAPP_PREFIX + "hybrid_1"));
        long hybrid2 = dataBase.insert(new InAppProduct(INAPP_PREFIX + "hybrid_2"));
        long premium1 = dataBase.insert(new InAppProduct(INAPP_PREFIX + "premium_1"));
        // Each pair is {product, instrument}: premium_1 covers all three instruments that hybrid_1
        // and hybrid_2 split between them, and the already purchased pandeiro is still linked, so
        // its pack lists it.
        long[][] instrumentLinks = {{hybrid1, surdos}, {hybrid1, pandeiro}, {hybrid2, rumpi}, {premium1, surdos}, {premium1, pandeiro}, {premium1, rumpi}};
        for (long[] link : instrumentLinks) {
            dataBase.insertInAppInstrumentRelation(link[0], link[1]);
        }
        // Rhythm pairs follow the same packs, each unlocking the locked rhythm of its instruments:
        // coco and reggae with hybrid_1, ijexa with hybrid_2, all three with premium_1.
        long[][] rhythmLinks = {{hybrid1, coco}, {hybrid1, reggae}, {hybrid2, ijexa}, {premium1, coco}, {premium1, reggae}, {premium1, ijexa}};
        for (long[] link : rhythmLinks) {
            dataBase.insertInAppRhythmRelation(link[0], link[1]);
        }
    }

    /**
     * Any nonzero id missing from the resources makes getResourceName throw
     * Resources.NotFoundException, which stops the whole load.
     */
    private String name(int resourceId) {
        return resourceId == 0 ? null : resources.getResourceName(resourceId);
    }

    /**
     * One image name fills all three image fields, and the button list starts empty because
     * buttons are stored as separate rows pointing at this instrument's id.
     */
    private long insertInstrument(int nameId, int imageId, int activityNameId, boolean isMonophonic, boolean hasDetails, boolean purchased) {
        return dataBase.insert(new Instrument(name(nameId), name(imageId), name(imageId), name(imageId), name(activityNameId),
                isMonophonic, hasDetails, purchased, new ArrayList<InstrumentButton>()));
    }

    /**
     * Unlike instruments and rhythms, buttons and events are inserted without keeping the result,
     * since nothing in the catalogue refers to them by id.
     */
    private void insertButton(int titleId, int subtitleId, int imageId, int soundId, int mutedSoundId, int position,
                              boolean isMuteButton, boolean interruptOtherSounds, int colorId, long instrumentId) {
        dataBase.insert(new InstrumentButton(name(titleId), name(subtitleId), name(imageId), name(soundId), name(mutedSoundId),
                position, false, isMuteButton, interruptOtherSounds, name(colorId), instrumentId));
    }

    private long insertRhythm(int nameId, int difficulty, long tempo, long instrumentId, boolean purchased) {
        return dataBase.insert(new Rhythm(name(nameId), difficulty, tempo, instrumentId, purchased));
    }

    private void insertEvent(double time, double duration, int positionInView, String hand, String volume, int positionInArray, long rhythmId) {
        dataBase.insert(new Event(time, duration, positionInView, 1, hand, volume, positionInArray, rhythmId));
    }
}
