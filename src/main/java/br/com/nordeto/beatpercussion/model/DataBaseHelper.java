/*
 * Defines the SQLite schema for instruments, their buttons, ensembles, rhythms, timed events and
 * in-app products, and owns its creation and upgrade. The public constants give every table and
 * column name so other code can build queries with them. onCreate joins the column constants into
 * CREATE TABLE statements but spells the table names as literals. Android's SQLiteOpenHelper calls
 * onCreate when the database file is new and onUpgrade when DB_VERSION is above the stored
 * version. onUpgrade drops every table through dropTables and rebuilds the schema, so no rows
 * survive a version change.
 */
package br.com.nordeto.beatpercussion.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DataBaseHelper extends SQLiteOpenHelper {

    private Context context;

    // DB version and name
    public static final int DB_VERSION = 1;
    /**
     * DB_NAME is the database file the helper opens. Raising DB_VERSION makes the next open call
     * onUpgrade, which wipes and rebuilds all tables.
     */
    public static final String DB_NAME = "beat_db";

    // Tables
    public static final String TABLE_INSTRUMENT = "instrument";
    /**
     * onCreate writes the table names as string literals, not through these constants. Renaming a
     * constant therefore also requires editing the matching CREATE TABLE text, or dropTables will
     * name a table that does not exist.
     */
    public static final String TABLE_INSTRUMENT_BUTTON = "instrument_button";
    public static final String TABLE_ENSEMBLE = "ensemble";
    public static final String TABLE_RHYTHM = "rhythm";
    public static final String TABLE_EVENT = "event";
    public static final String TABLE_ENSEMBLE_JOIN_INSTRUMENT = "ensemble_join_instrument";
    public static final String TABLE_IN_APP_PRODUCT = "in_app_product";
    public static final String TABLE_INAPP_JOIN_RHYTHM = "inapp_join_rhythm";
    public static final String TABLE_INAPP_JOIN_INSTRUMENT = "inapp_join_instrument";

    // Instrument - Sub-columns
    public static final String COLUMN_INSTRUMENT_ID = "instrument_id";
    /**
     * Column names repeat across tables: name is in instrument, ensemble and rhythm; imageResource
     * is in instrument, instrument_button and ensemble; purchased is in instrument, rhythm and
     * in_app_product; instrument_id is in five tables. A query joining such tables must qualify
     * these columns with the table name, or SQLite reports an ambiguous column.
     */
    public static final String COLUMN_INSTRUMENT_NAME = "name";
    public static final String COLUMN_INSTRUMENT_IMAGE_RESOURCE = "imageResource";
    public static final String COLUMN_INSTRUMENT_GRID_IMAGE_RESOURCE = "gridImageResource";
    public static final String COLUMN_INSTRUMENT_MAPPED_IMAGE_RESOURCE = "mappedImageResource";
    public static final String COLUMN_INSTRUMENT_ACTIVITY_NAME = "activityName";
    public static final String COLUMN_INSTRUMENT_IS_MONOPHONIC = "isMonophonic";
    public static final String COLUMN_INSTRUMENT_HAS_DETAILS = "hasDetails";
    public static final String COLUMN_INSTRUMENT_PURCHASED = "purchased";

    // Instrument Button - Sub-columns
    public static final String COLUMN_INSTRUMENT_BUTTON_ID = "instrument_button_id";
    public static final String COLUMN_INSTRUMENT_BUTTON_TITLE = "title";
    public static final String COLUMN_INSTRUMENT_BUTTON_SUBTITLE = "subtitle";
    public static final String COLUMN_INSTRUMENT_BUTTON_IMAGE_RESOURCE = "imageResource";
    public static final String COLUMN_INSTRUMENT_BUTTON_NORMAL_SOUND_RESOURCE = "normalSoundResource";
    public static final String COLUMN_INSTRUMENT_BUTTON_MUTED_SOUND_RESOURCE = "mutedSoundResource";
    /**
     * Mirrors InstrumentButton.positionInArray. Unlike this table's text columns it is NOT NULL,
     * so every button row needs a position, including an empty button built from only a position
     * and an instrument id.
     */
    public static final String COLUMN_INSTRUMENT_BUTTON_POSITION_IN_ARRAY = "positionInArray";
    public static final String COLUMN_INSTRUMENT_BUTTON_HAS_LOOP = "hasLoop";
    public static final String COLUMN_INSTRUMENT_BUTTON_IS_MUTE_BUTTON = "isMuteButton";
    public static final String COLUMN_INSTRUMENT_BUTTON_INTERRUPT_OTHER_SOUNDS = "interruptOtherSounds";
    public static final String COLUMN_INSTRUMENT_BUTTON_COLOR_RESOURCE = "colorResource";
    /**
     * The only column tying a button row to its instrument, since InstrumentButton carries
     * instrumentId but no row id of its own.
     */
    public static final String COLUMN_INSTRUMENT_BUTTON_INSTRUMENT_ID = "instrument_id";

    // Ensemble - Sub-columns
    public static final String COLUMN_ENSEMBLE_ID = "ensemble_id";
    public static final String COLUMN_ENSEMBLE_NAME = "name";
    public static final String COLUMN_ENSEMBLE_IMAGE_RESOURCE = "imageResource";
    public static final String COLUMN_ENSEMBLE_IMAGE_GRID_RESOURCE = "gridImageResource";

    // Rhythm - Sub-columns
    public static final String COLUMN_RHYTHM_ID = "rhythm_id";
    public static final String COLUMN_RHYTHM_NAME = "name";
    public static final String COLUMN_RHYTHM_DIFFICULTY = "difficulty";
    /**
     * Receives Rhythm.tempo, which the Rhythm constructor has already turned into a
     * per-millisecond value, so 120 per minute is stored as 0.002.
     */
    public static final String COLUMN_RHYTHM_TEMPO = "tempo";
    /**
     * INTEGER to match Rhythm's long field; the Rhythm constructor computes it with integer
     * division, so it only ever holds whole numbers.
     */
    public static final String COLUMN_RHYTHM_SMALLEST_REAL_TIME_INTERVAL = "smallest_real_time_interval";
    public static final String COLUMN_RHYTHM_INSTRUMENT_ID = "instrument_id";
    public static final String COLUMN_RHYTHM_PURCHASED = "purchased";
    public static final String COLUMN_RHYTHM_NUMBER_OF_PREVIEWS_AVAILABLE = "number_of_previews_available";

    // Events - Sub-columns
    public static final String COLUMN_EVENT_ID = "event_id";
    public static final String COLUMN_EVENT_RELATIVE_TIME = "relative_time";
    public static final String COLUMN_EVENT_RELATIVE_DURATION = "relative_duration";
    /**
     * Event's shorter constructor sets the sound duration to -1, and that value is stored as is,
     * so -1 can appear in this column.
     */
    public static final String COLUMN_EVENT_SOUND_RELATIVE_DURATION = "sound_relative_duration";
    public static final String COLUMN_EVENT_POSITION_IN_VIEW = "position_in_view";
    public static final String COLUMN_EVENT_FINGER = "finger";
    /**
     * hand and volume are Strings in Event but TEXT NOT NULL here, so an Event whose hand or
     * volume is null cannot be inserted.
     */
    public static final String COLUMN_EVENT_HAND = "hand";
    public static final String COLUMN_EVENT_VOLUME = "volume";
    public static final String COLUMN_EVENT_POSITION_IN_ARRAY = "position_in_array";
    public static final String COLUMN_EVENT_RHYTHM_ID = "rhythm_id";

    // Ensemble Join Instrument - Sub-columns
    public static final String COLUMN_ENSEMBLE_JOIN_INSTRUMENT_INSTRUMENT_ID = "instrument_id";
    public static final String COLUMN_ENSEMBLE_JOIN_INSTRUMENT_ENSEMBLE_ID = "ensemble_id";

    // In-App Product - Sub-columns
    public static final String COLUMN_IN_APP_PRODUCT_ID = "in_app_product_id";
    public static final String COLUMN_IN_APP_PRODUCT_IDENTIFIER = "identifier";
    public static final String COLUMN_IN_APP_PRODUCT_PURCHASED = "purchased";

    // Inapp Join Rhythm - Sub-columns
    public static final String COLUMN_INAPP_JOIN_RHYTHM_INAPP_ID = "in_app_product_id";
    /**
     * None of the three join tables has a primary key or UNIQUE constraint, so the same pair of
     * ids can be stored twice. Code that links rows has to avoid inserting a pair that already
     * exists.
     */
    public static final String COLUMN_INAPP_JOIN_RHYTHM_RHYTHM_ID = "rhythm_id";

    // Inapp Join Instrument - Sub-columns
    public static final String COLUMN_INAPP_JOIN_INSTRUMENT_INAPP_ID = "in_app_product_id";
    public static final String COLUMN_INAPP_JOIN_INSTRUMENT_INSTRUMENT_ID = "instrument_id";


    /**
     * The superclass only records the name and version. The file is opened, and onCreate or
     * onUpgrade run, on the first getReadableDatabase or getWritableDatabase call. Passing null
     * uses the default cursor factory.
     */
    public DataBaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);

        this.context = context;
    }

    /**
     * SQLiteOpenHelper runs this once, inside a transaction it opens, when the file has no stored
     * version. If any statement throws, the tables created so far roll back and the version stays
     * unset, so the next open starts again from the first table.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Create instrument table
        String query = ("CREATE TABLE instrument("
                + COLUMN_INSTRUMENT_ID + " INTEGER     PRIMARY KEY     AUTOINCREMENT, "
                + COLUMN_INSTRUMENT_NAME + " TEXT        NOT NULL, "
                + COLUMN_INSTRUMENT_IMAGE_RESOURCE + " TEXT        NOT NULL, "
                + COLUMN_INSTRUMENT_GRID_IMAGE_RESOURCE + " TEXT        NOT NULL, "
                + COLUMN_INSTRUMENT_MAPPED_IMAGE_RESOURCE + " TEXT        NOT NULL, "
                + COLUMN_INSTRUMENT_ACTIVITY_NAME + " TEXT        NOT NULL, "
                + COLUMN_INSTRUMENT_IS_MONOPHONIC + " INTEGER     NOT NULL, "
                + COLUMN_INSTRUMENT_HAS_DETAILS + " INTEGER     NOT NULL, "
                + COLUMN_INSTRUMENT_PURCHASED + " INTEGER     NOT NULL "
                + ");");
        // SQLite has no boolean type, so Instrument's Boolean fields go into INTEGER columns.
        // Because of NOT NULL, an Instrument from the empty constructor, whose Booleans are null,
        // cannot be stored until they are set.
        db.execSQL(query);

        // Create instrument button table
        query = ("CREATE TABLE instrument_button("
                + COLUMN_INSTRUMENT_BUTTON_ID + " INTEGER     PRIMARY KEY     AUTOINCREMENT, "
                + COLUMN_INSTRUMENT_BUTTON_TITLE + " TEXT        NULL, "
                + COLUMN_INSTRUMENT_BUTTON_SUBTITLE + " TEXT        NULL, "
                + COLUMN_INSTRUMENT_BUTTON_IMAGE_RESOURCE + " TEXT        NULL, "
                + COLUMN_INSTRUMENT_BUTTON_NORMAL_SOUND_RESOURCE + " TEXT        NULL, "
                + COLUMN_INSTRUMENT_BUTTON_MUTED_SOUND_RESOURCE + " TEXT        NULL, "
                + COLUMN_INSTRUMENT_BUTTON_POSITION_IN_ARRAY + " INTEGER     NOT NULL, "
                + COLUMN_INSTRUMENT_BUTTON_HAS_LOOP + " INTEGER     NOT NULL, "
                + COLUMN_INSTRUMENT_BUTTON_IS_MUTE_BUTTON + " INTEGER     NOT NULL, "
                + COLUMN_INSTRUMENT_BUTTON_INTERRUPT_OTHER_SOUNDS + " INTEGER     NOT NULL, "
                + COLUMN_INSTRUMENT_BUTTON_COLOR_RESOURCE + " TEXT        NULL, "
                + COLUMN_INSTRUMENT_BUTTON_INSTRUMENT_ID + " INTEGER     NOT NULL, "
                + "      FOREIGN KEY(" + COLUMN_INSTRUMENT_BUTTON_INSTRUMENT_ID + ") REFERENCES instrument(id) "
                + ");");
        // The text columns accept NULL because InstrumentButton's shorter constructors leave
        // subtitle and mutedSoundResource null, and an empty button leaves every text field null.
        // The three flag columns are NOT NULL.
        db.execSQL(query);

        // Create Ensemble table
        query = ("CREATE TABLE ensemble("
                + COLUMN_ENSEMBLE_ID + " INTEGER     PRIMARY KEY     AUTOINCREMENT, "
                + COLUMN_ENSEMBLE_NAME + " INTEGER     NOT NULL, "
                + COLUMN_ENSEMBLE_IMAGE_RESOURCE + " INTEGER     NOT NULL, "
                + COLUMN_ENSEMBLE_IMAGE_GRID_RESOURCE + " INTEGER     NOT NULL "
                + ");");
        db.execSQL(query);

        // Create Ensemble Join Instrument table
        query = ("CREATE TABLE ensemble_join_instrument("
                + COLUMN_ENSEMBLE_JOIN_INSTRUMENT_INSTRUMENT_ID + " INTEGER   NOT NULL   REFERENCES instrument(id), "
                + COLUMN_ENSEMBLE_JOIN_INSTRUMENT_ENSEMBLE_ID + " INTEGER   NOT NULL   REFERENCES instrument(id) "
                + ");");
        db.execSQL(query);

        // Create Rhythm Table
        query = ("CREATE TABLE rhythm("
                + COLUMN_RHYTHM_ID + " INTEGER  PRIMARY KEY AUTOINCREMENT, "
                + COLUMN_RHYTHM_NAME + " TEXT     NOT NULL, "
                + COLUMN_RHYTHM_DIFFICULTY + " INTEGER  NOT NULL, "
                + COLUMN_RHYTHM_TEMPO + " REAL     NOT NULL, "
                + COLUMN_RHYTHM_SMALLEST_REAL_TIME_INTERVAL + " INTEGER  NOT NULL, "
                + COLUMN_RHYTHM_INSTRUMENT_ID + " INTEGER  NOT NULL, "
                + COLUMN_RHYTHM_PURCHASED + " INTEGER  NOT NULL, "
                + COLUMN_RHYTHM_NUMBER_OF_PREVIEWS_AVAILABLE + " INTEGER  NOT NULL "
                + ");");
        db.execSQL(query);

        // Create Event Table
        query = ("CREATE TABLE event("
                + COLUMN_EVENT_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + COLUMN_EVENT_RELATIVE_TIME + " REAL    NOT NULL, "
                + COLUMN_EVENT_RELATIVE_DURATION + " REAL    NOT NULL, "
                + COLUMN_EVENT_SOUND_RELATIVE_DURATION + " REAL    NOT NULL, "
                + COLUMN_EVENT_POSITION_IN_VIEW + " INTEGER NOT NULL, "
                + COLUMN_EVENT_FINGER + " INTEGER NOT NULL, "
                + COLUMN_EVENT_HAND + " TEXT    NOT NULL, "
                + COLUMN_EVENT_VOLUME + " TEXT    NOT NULL, "
                + COLUMN_EVENT_POSITION_IN_ARRAY + " INTEGER NOT NULL, "
                + COLUMN_EVENT_RHYTHM_ID + " INTEGER NOT NULL "
                + ");");
        db.execSQL(query);

        // Create In-App Product table
        query = ("CREATE TABLE in_app_product("
                + COLUMN_IN_APP_PRODUCT_ID + " INTEGER     PRIMARY KEY     AUTOINCREMENT, "
                + COLUMN_IN_APP_PRODUCT_IDENTIFIER + " TEXT        NOT NULL, "
                + COLUMN_IN_APP_PRODUCT_PURCHASED + " INTEGER     NOT NULL "
                + ");");
        db.execSQL(query);

        // Create Inapp_join_rhythm table
        query = ("CREATE TABLE inapp_join_rhythm("
                + COLUMN_INAPP_JOIN_RHYTHM_INAPP_ID + " INTEGER   NOT NULL   REFERENCES instrument(id), "
                + COLUMN_INAPP_JOIN_RHYTHM_RHYTHM_ID + " INTEGER   NOT NULL   REFERENCES instrument(id) "
                + ");");
        db.execSQL(query);

        // Create Inapp_join_instrument table
        query = ("CREATE TABLE inapp_join_instrument("
                + COLUMN_INAPP_JOIN_INSTRUMENT_INAPP_ID + " INTEGER   NOT NULL   REFERENCES instrument(id), "
                + COLUMN_INAPP_JOIN_INSTRUMENT_INSTRUMENT_ID + " INTEGER   NOT NULL   REFERENCES instrument(id) "
                + ");");
        db.execSQL(query);    }

    /**
     * Any version increase leads here. It discards every row, including the purchased flags in
     * instrument, rhythm and in_app_product, so that data has to be written again after the
     * rebuild.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        dropTables(sqLiteDatabase);
        onCreate(sqLiteDatabase);
    }

    /**
     * Drops every table listed in the constants. If a new table is added to onCreate, it must also
     * be added here, or the next onCreate will fail because the table already exists. The database
     * is passed in, because onUpgrade runs while the helper is still opening it.
     */
    public void dropTables(SQLiteDatabase db){

        // DROP TABLE has no IF EXISTS, so a missing table makes the statement throw. The upgrade
        // transaction then rolls back and the database stays at its old version.
        db.execSQL("DROP TABLE " + TABLE_INSTRUMENT + ";");
        db.execSQL("DROP TABLE " + TABLE_INSTRUMENT_BUTTON + ";");
        db.execSQL("DROP TABLE " + TABLE_ENSEMBLE + ";");
        db.execSQL("DROP TABLE " + TABLE_ENSEMBLE_JOIN_INSTRUMENT + ";");
        db.execSQL("DROP TABLE " + TABLE_RHYTHM + ";");
        db.execSQL("DROP TABLE " + TABLE_EVENT + ";");
        db.execSQL("DROP TABLE " + TABLE_IN_APP_PRODUCT + ";");
        db.execSQL("DROP TABLE " + TABLE_INAPP_JOIN_RHYTHM + ";");
        db.execSQL("DROP TABLE " + TABLE_INAPP_JOIN_INSTRUMENT + ";");
    }
}
