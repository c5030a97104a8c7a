/*
 * Maps the app's model objects to and from rows of an SQLite database through one writable
 * connection, opened once in the constructor and shared by every method. The instrument,
 * instrument_button, ensemble, rhythm, event and in_app_product tables each get insert and query
 * methods, and three link tables join in-app products and ensembles to instruments and rhythms.
 * Insert methods copy getters into ContentValues and return the new row id, or -1 after a caught
 * failure. Queries walk a cursor, turn stored 0/1 integers back into booleans, and close the
 * cursor before returning. Parent rows must be inserted first, because child rows and links store
 * ids that earlier inserts returned.
 */
package br.com.nordeto.beatpercussion.model;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class DataBase {

    /**
     * The one connection that every method reads and writes through; it is public, so other code
     * can also run statements on it directly.
     */
    public SQLiteDatabase database;

    /**
     * Opening the connection here means a DataBase object is ready to use as soon as it is built,
     * and each method after that reuses the same handle instead of opening its own.
     */
    public DataBase(Context context) {
        DataBaseHelper databaseHelper = new DataBaseHelper(context);
        this.database = databaseHelper.getWritableDatabase();
    }

    // Check whether the "instrument" table has been populated
    public boolean isEmpty() {
        Cursor cursor = this.database.query("instrument",
                new String[]{"instrument_id"}, null, null, null, null, null);
        // Only instrument_id is projected because the check needs nothing beyond whether a first
        // row exists; moveToFirst returns false on an empty result, so zero rows gives true.
        boolean isEmpty = !cursor.moveToFirst();
        cursor.close();
        return isEmpty;

    }

    // Insert a record into "instrument" table.
    public long insert(Instrument instrument) {
        // Column names here must match the instrument schema exactly, or insertOrThrow throws and
        // the method returns -1. The id column is left out so SQLite assigns a new one.
        ContentValues cv = new ContentValues();
        cv.put("name", instrument.getName());
        cv.put("imageResource", instrument.getImageResource());
        cv.put("gridImageResource", instrument.getGridImageResource());
        cv.put("mappedImageResource", instrument.getMappedImageResource());
        cv.put("activityName", instrument.getActivityName());
        // Boolean values put into ContentValues are stored by SQLite as 1 or 0, which is why the
        // query methods rebuild them with getInt(...) == 1.
        cv.put("isMonophonic", instrument.getIsMonophonic());
        cv.put("hasDetails", instrument.getHasDetails());
        cv.put("purchased", instrument.getPurchased());

        // -1 stays the result when the insert throws, matching the value SQLiteDatabase.insert
        // uses for failure, so callers test for -1 before using the id to build link rows.
        long newRowID = -1;
        try {
            newRowID = this.database.insertOrThrow("instrument", null, cv);
        } catch (SQLException e) {
            // A failed insert is only printed and not rethrown, so a caller learns of it only
            // through the -1 return value.
            e.printStackTrace();
        }
        return newRowID;
    }

    // Insert a record into "instrument_button" table.
    public void insert(InstrumentButton instrumentButton) {
        // The row links to its instrument only through instrument_id, so the instrument must be
        // inserted first and its returned id set on the button before this call.
        ContentValues cv = new ContentValues();
        cv.put("title", instrumentButton.getTitle());
        cv.put("subtitle", instrumentButton.getSubtitle());
        cv.put("imageResource", instrumentButton.getImageResource());
        cv.put("normalSoundResource", instrumentButton.getNormalSoundResource());
        cv.put("mutedSoundResource", instrumentButton.getMutedSoundResource());
        cv.put("positionInArray", instrumentButton.getPositionInArray());
        cv.put("hasLoop", instrumentButton.getHasLoop());
        cv.put("isMuteButton", instrumentButton.getIsMuteButton());
        cv.put("interruptOtherSounds", instrumentButton.getInterruptOtherSounds());
        cv.put("colorResource", instrumentButton.getColorResource());
        cv.put("instrument_id", instrumentButton.getInstrumentId());

        // Unlike the instrument and ensemble inserts, this overload returns nothing, so a caller
        // cannot tell whether the button row was written.
        try {
            this.database.insertOrThrow("instrument_button", null, cv);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    // Insert a record into "ensemble" table.

    public long insert(Ensemble ensemble) {
        // The ensemble getter for the grid image is named getImageGridResource, but it fills the
        // gridImageResource column that queryEnsembles reads back at index 3.
        ContentValues cv = new ContentValues();
        cv.put("name", ensemble.getName());
        cv.put("imageResource", ensemble.getImageResource());
        cv.put("gridImageResource", ensemble.getImageGridResource());

        long newRowID = -1;
        try {
            newRowID = this.database.insertOrThrow("ensemble", null, cv);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return newRowID;
    }

    /**
     * Both ids should be values returned by earlier inserts. Passing -1 from a failed insert would
     * write a link to a row that does not exist, unless the schema rejects it.
     */
    public void insertInstrumentEnsembleRelation(long instrumentId, long ensembleId) {
        ContentValues cv = new ContentValues();
        cv.put("instrument_id", instrumentId);
        cv.put("ensemble_id", ensembleId);

        try {
            // A rejected pair, for example one that breaks a constraint, is printed and skipped,
            // and nothing is returned to the caller.
            this.database.insertOrThrow("ensemble_join_instrument", null, cv);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rhythm rows hang from an instrument through instrument_id, and events later hang from the
     * rhythm through the id returned here.
     */
    public long insert(Rhythm rhythm) {
        ContentValues cv = new ContentValues();
        cv.put("name", rhythm.getName());
        cv.put("difficulty", rhythm.getDifficulty());
        cv.put("tempo", rhythm.getTempo());
        cv.put("smallest_real_time_interval", rhythm.getSmallestRealTimeInterval());
        cv.put("instrument_id", rhythm.getInstrumentId());
        // isPurchased goes in as a boolean and is stored as 1 or 0, then read back with getInt(6)
        // == 1 in both queryRhythms overloads.
        cv.put("purchased", rhythm.isPurchased());
        cv.put("number_of_previews_available", rhythm.getNumberOfPreviewsAvailable());

        long newRowID = -1;
        // Non-exclusive mode, in write-ahead logging, still lets other connections read while this
        // insert runs.
        this.database.beginTransactionNonExclusive();
        try {
            newRowID = this.database.insertOrThrow("rhythm", null, cv);
            // The transaction is marked successful only after insertOrThrow returns. When it
            // throws, this line is skipped and endTransaction rolls the insert back.
            this.database.setTransactionSuccessful();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            // endTransaction runs in finally, so every beginTransactionNonExclusive above is
            // closed whether the insert worked or not; a transaction left open would hold the
            // database lock.
            this.database.endTransaction();
        }
        return newRowID;
    }

    /**
     * The product identifier string is what queryInAppProduct(String) later uses to find the row,
     * and the returned row id is what the two relation inserts take as inAppProductId.
     */
    public long insert(InAppProduct inAppProduct) {
        ContentValues cv = new ContentValues();
        cv.put("identifier", inAppProduct.getProductID());
        cv.put("purchased", inAppProduct.isPurchased());

        long newRowID = -1;
        this.database.beginTransactionNonExclusive();
        try {
            newRowID = this.database.insertOrThrow("in_app_product", null, cv);
            this.database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            this.database.endTransaction();
        }
        return newRowID;
    }

    /**
     * Links a product to an instrument so that queryInstrumentInApp,
     * queryInstruments(InAppProduct) and queryInAppProduct(Instrument) can join across it.
     */
    public void insertInAppInstrumentRelation(long inAppProductId, long instrumentId) {
        ContentValues cv = new ContentValues();
        cv.put("in_app_product_id", inAppProductId);
        cv.put("instrument_id", instrumentId);

        try {
            this.database.insertOrThrow("inapp_join_instrument", null, cv);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same linking as the instrument relation, but wrapped in its own transaction, so a failed
     * insert is rolled back before endTransaction returns.
     */
    public void insertInAppRhythmRelation(long inAppProductId, long rhythmId) {
        ContentValues cv = new ContentValues();
        cv.put("in_app_product_id", inAppProductId);
        cv.put("rhythm_id", rhythmId);
        this.database.beginTransactionNonExclusive();
        try {
            this.database.insertOrThrow("inapp_join_rhythm", null, cv);
            this.database.setTransactionSuccessful();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            this.database.endTransaction();
        }
    }

    /**
     * Overwrites every column of the row whose instrument_id equals instrument.getId(). If no row
     * has that id, nothing changes and nothing is reported.
     */
    public void update(Instrument instrument) {
        ContentValues cv = new ContentValues();
        // The id is also written into the SET list. Because the WHERE clause matches the same id,
        // the value stays as it was.
        cv.put("instrument_id", instrument.getId());
        cv.put("name", instrument.getName());
        cv.put("imageResource", instrument.getImageResource());
        cv.put("gridImageResource", instrument.getGridImageResource());
        cv.put("mappedImageResource", instrument.getMappedImageResource());
        cv.put("activityName", instrument.getActivityName());
        cv.put("isMonophonic", instrument.getIsMonophonic());
        cv.put("hasDetails", instrument.getHasDetails());
        cv.put("purchased", instrument.getPurchased());

        // The id is passed as a bound string argument, for example 7 becomes "7", which SQLite
        // compares against the integer column through type affinity.
        this.database.update("instrument", cv, "instrument_id = ?", new String[]{instrument.getId() + ""});
    }

    /**
     * Both lookups match on names. The first string matches instrument.name, and the second
     * matches instrument_button.title within that instrument.
     */
    public void update(String instrumentResourceName, String instrumentButtonResourceName, boolean hasLoop) {

        // get the instrument Id for the query passed in
        Cursor cursor = this.database.query("instrument",
                new String[]{"instrument_id"}, "name=?",
                new String[]{instrumentResourceName}, null, null, null);
        // When no instrument has that name, the method changes nothing. When several match, only
        // the first row's id is used.
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            long instrumentId = cursor.getLong(0);

            //update the button
            ContentValues cv = new ContentValues();
            cv.put("hasLoop", hasLoop);
            // Every button of that instrument whose title equals the given string gets the new
            // hasLoop value, stored as 1 or 0. No matching button means no change.
            this.database.update("instrument_button", cv,
                    "instrument_id=? AND title=?",
                    new String[]{Long.toString(instrumentId), instrumentButtonResourceName});
        }
        cursor.close();
    }

    public void update(String oldImageResource, String newImageResource) {
        ContentValues cv = new ContentValues();
        // imageResource stores a full resource identifier, so both the new and the old names get
        // the package and drawable prefix. For example, "conga" becomes
        // "br.com.nordeto.beatpercussion:drawable/conga". Callers pass bare resource names, and
        // only rows holding exactly the prefixed old value change.
        cv.put("imageResource", "br.com.nordeto.beatpercussion:drawable/" + newImageResource);
        // A failed update is printed, not rethrown. Matching nothing is not an error: update
        // simply affects zero rows.
        try {
            this.database.update("instrument", cv,
                    "imageResource=?",
                    new String[]{"br.com.nordeto.beatpercussion:drawable/" + oldImageResource});
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes only the instrument row. This method does not touch any button, rhythm or link rows
     * that carry the same instrument_id.
     */
    public void delete(Instrument instrument) {
        this.database.delete("instrument",
                "instrument_id = ?",
                new String[]{instrument.getId() + ""});
    }

    @SuppressLint("Recycle")
    public ArrayList<Instrument> queryInstruments() {

        ArrayList<Instrument> instrumentList = new ArrayList<>();
        String[] projection = {"name",
                "imageResource",
                "gridImageResource",
                "mappedImageResource",
                "activityName",
                "isMonophonic",
                "hasDetails",
                "purchased",
                "instrument_id"};

        // Sorting by name ASC gives a stable alphabetical list; the position of each column in the
        // projection decides the index used for it below.
        Cursor cursor = this.database.query("instrument",
                projection, null, null, null, null, "name ASC");
        // For an empty table the loop is skipped and an empty list is returned, never null.
        // moveToFirst is needed because a fresh cursor starts before the first row.
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                Instrument instrument = new Instrument();
                instrument.setName(cursor.getString(0));
                instrument.setImageResource(cursor.getString(1));
                instrument.setGridImageResource(cursor.getString(2));
                instrument.setMappedImageResource(cursor.getString(3));
                instrument.setActivityName(cursor.getString(4));
                // Any stored value other than 1, including 0 or a NULL read as 0, becomes false.
                instrument.setMonophonic(cursor.getInt(5) == 1);
                instrument.setHasDetails(cursor.getInt(6) == 1);
                instrument.setPurchased(cursor.getInt(7) == 1);
                // instrument_id is the last column here because it is listed last in the
                // projection, while the SELECT * queries below read it at index 0.
                instrument.setId(cursor.getLong(8));
                instrumentList.add(instrument);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return instrumentList;
    }

    @SuppressLint("Recycle")
    public ArrayList<Instrument> queryInstruments(Ensemble ensemble) {
        ArrayList<Instrument> instrumentList = new ArrayList<>();
        // SELECT * with JOIN ... USING lists each instrument column once, followed by the
        // remaining link-table column ensemble_id. That is why indexes 0 to 8 below map onto the
        // instrument table's own column order.
        Cursor cursor = this.database.rawQuery("SELECT * FROM instrument " +
                "JOIN ensemble_join_instrument " +
                "USING (instrument_id) " +
                "WHERE ensemble_id" + "=?", new String[]{String.valueOf(ensemble.getId())});

        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                Instrument instrument = new Instrument();
                // Reading by position assumes the instrument table's columns run instrument_id,
                // name, imageResource, gridImageResource, mappedImageResource, activityName,
                // isMonophonic, hasDetails, purchased. A different schema order would fill the
                // wrong fields.
                instrument.setId(cursor.getLong(0));
                instrument.setName(cursor.getString(1));
                instrument.setImageResource(cursor.getString(2));
                instrument.setGridImageResource(cursor.getString(3));
                instrument.setMappedImageResource(cursor.getString(4));
                instrument.setActivityName(cursor.getString(5));
                instrument.setMonophonic(cursor.getInt(6) == 1);
                instrument.setHasDetails(cursor.getInt(7) == 1);
                instrument.setPurchased(cursor.getInt(8) == 1);
                instrumentList.add(instrument);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return instrumentList;
    }

    @SuppressLint("Recycle")
    public ArrayList<InstrumentButton> queryButtons(Instrument instrument) {
        ArrayList<InstrumentButton> instrumentButtons = new ArrayList<>();

        String[] projection = {"title",
                "subtitle",
                "imageResource",
                "normalSoundResource",
                "mutedSoundResource",
                "positionInArray",
                "hasLoop",
                "isMuteButton",
                "interruptOtherSounds",
                "colorResource",
                "instrument_id"};

        // Rows come back ordered by positionInArray, so the list index of each button follows its
        // stored position, for example positions 0, 1, 2 become list items 0, 1, 2.
        Cursor cursor = this.database.query("instrument_button", projection,
                "instrument_id = ?", new String[]{Long.toString(instrument.getId())},
                null, null, "positionInArray ASC");

        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                InstrumentButton instrumentButton = new InstrumentButton();
                instrumentButton.setTitle(cursor.getString(0));
                instrumentButton.setSubtitle(cursor.getString(1));
                instrumentButton.setImageResource(cursor.getString(2));
                instrumentButton.setNormalSoundResource(cursor.getString(3));
                instrumentButton.setMutedSoundResource(cursor.getString(4));
                instrumentButton.setPositionInArray(cursor.getInt(5));
                instrumentButton.setHasLoop(cursor.getInt(6) == 1);
                instrumentButton.setIsMuteButton(cursor.getInt(7) == 1);
                instrumentButton.setInterruptOtherSounds(cursor.getInt(8) == 1);
                instrumentButton.setColorResource(cursor.getString(9));
                instrumentButton.setInstrumentId(cursor.getLong(10));
                instrumentButtons.add(instrumentButton);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return instrumentButtons;
    }

    /**
     * Unlike queryInstruments, this projection puts ensemble_id first, so the id is read at index
     * 0.
     */
    @SuppressLint("Recycle")
    public ArrayList<Ensemble> queryEnsembles() {
        ArrayList<Ensemble> ensembleArrayList = new ArrayList<>();
        final String[] projection = {"ensemble_id",
                "name",
                "imageResource",
                "gridImageResource"};
        // A bare column name sorts ascending, the same as "name ASC".
        final String sortOrder = "name";
        final Cursor cursor = this.database.query("ensemble",
                projection, null, null, null, null, sortOrder);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                Ensemble ensemble = new Ensemble();
                ensemble.setId(cursor.getLong(0));
                ensemble.setName(cursor.getString(1));
                ensemble.setImageResource(cursor.getString(2));
                ensemble.setImageGridResource(cursor.getString(3));
                ensembleArrayList.add(ensemble);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return ensembleArrayList;
    }

    @SuppressLint("Recycle")
    public ArrayList<Rhythm> queryRhythms(Instrument instrument) {
        ArrayList<Rhythm> rhythmArrayList = new ArrayList<>();
        // The whole column list is a single comma-joined string. query places it directly after
        // SELECT, so SQLite still sees eight separate columns at indexes 0 to 7.
        final String[] projection = {"rhythm_id, " +
                "name, " +
                "difficulty, " +
                "tempo, " +
                "smallest_real_time_interval, " +
                "instrument_id, " +
                "purchased, " +
                "number_of_previews_available"};

        // No sort order is given, so the rhythms come back in whatever order SQLite returns them.
        Cursor cursor = this.database.query("rhythm",
                projection, "instrument_id=?",
                new String[]{Long.toString(instrument.getId())}, null, null, null);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                Rhythm rhythm = new Rhythm();
                // Indexes follow the projection string: 0 is rhythm_id, 3 is tempo as a double, 4
                // is smallest_real_time_interval as a long, and 7 is number_of_previews_available.
                rhythm.setId(cursor.getInt(0));
                rhythm.setName(cursor.getString(1));
                rhythm.setDifficulty(cursor.getInt(2));
                rhythm.setTempo(cursor.getDouble(3));
                rhythm.setSmallestRealTimeInterval(cursor.getLong(4));
                rhythm.setInstrumentId(cursor.getInt(5));
                rhythm.setPurchased(cursor.getInt(6) == 1);
                rhythm.setNumberOfPreviewsAvailable(cursor.getInt(7));
                rhythmArrayList.add(rhythm);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return rhythmArrayList;
    }

    /**
     * Each event row belongs to one rhythm through rhythm_id, so the rhythm must be inserted first
     * and its returned id set on the event.
     */
    public long insert(Event event) {
        ContentValues cv = new ContentValues();
        cv.put("relative_time", event.getRelativeTime());
        cv.put("relative_duration", event.getRelativeDuration());
        cv.put("sound_relative_duration", event.getSoundRelativeDuration());
        cv.put("position_in_view", event.getPositionInView());
        cv.put("finger", event.getFinger());
        cv.put("hand", event.getHand());
        cv.put("volume", event.getVolume());
        cv.put("position_in_array", event.getPositionInArray());
        cv.put("rhythm_id", event.getRhythmId());

        long newRowID = -1;
        // Each event is committed in its own short transaction, so adding many events means one
        // begin and one end for each of them.
        this.database.beginTransactionNonExclusive();
        try {
            newRowID = this.database.insertOrThrow("event", null, cv);
            this.database.setTransactionSuccessful();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            this.database.endTransaction();
        }
        return newRowID;
    }

    @SuppressLint("Recycle")
    public ArrayList<Event> queryEvents(Rhythm rhythm) {
        ArrayList<Event> eventArrayList = new ArrayList<>();
        // Each name after the first has a leading space. SQLite ignores that whitespace, so the
        // columns still line up with indexes 0 to 9 below.
        final String[] projection = {"event_id",
                " relative_time",
                " relative_duration",
                " sound_relative_duration",
                " position_in_view",
                " finger",
                " hand",
                " volume",
                " position_in_array",
                " rhythm_id"};

        // Ordering by position_in_array returns the events in the sequence given by their stored
        // array positions, which is the order the list keeps.
        Cursor cursor = this.database.query("event",
                projection, "rhythm_id=?",
                new String[]{String.valueOf(rhythm.getId())}, null, null, "position_in_array");

        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                Event event = new Event();
                event.setId(cursor.getInt(0));
                event.setRelativeTime(cursor.getDouble(1));
                event.setRelativeDuration(cursor.getDouble(2));
                event.setSoundRelativeDuration(cursor.getDouble(3));
                event.setPositionInView(cursor.getInt(4));
                event.setFinger(cursor.getInt(5));
                // hand and volume are read as strings, while finger and position_in_view are read
                // as integers.
                event.setHand(cursor.getString(6));
                event.setVolume(cursor.getString(7));
                event.setPositionInArray(cursor.getInt(8));
                event.setRhythmId(cursor.getLong(9));
                eventArrayList.add(event);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return eventArrayList;
    }

    /**
     * Writes only number_of_previews_available for the row whose rhythm_id matches, leaving every
     * other column as it is. This is narrower than update(Rhythm), which rewrites the whole row.
     */
    public void updateNumberOfPreviewAvailable(Rhythm rhythm) {
        ContentValues cv = new ContentValues();
        cv.put("number_of_previews_available", rhythm.getNumberOfPreviewsAvailable());
        this.database.update("rhythm", cv,
                "rhythm_id = ?",
                new String[]{Long.toString(rhythm.getId())});
    }

    /**
     * Returns every product linked to the instrument, whereas queryInAppProduct(Instrument) runs
     * the same join but keeps only the first row.
     */
    @SuppressLint("Recycle")
    public ArrayList<InAppProduct> queryInstrumentInApp(Instrument instrument) {
        ArrayList<InAppProduct> inApps = new ArrayList<>();
        // With USING, in_app_product's columns come first, at 0 in_app_product_id, 1 identifier
        // and 2 purchased, followed by instrument_id from the link table. The loop reads only the
        // first three.
        Cursor cursor = this.database.rawQuery("SELECT * FROM in_app_product" +
                " JOIN inapp_join_instrument" +
                " USING (in_app_product_id)" +
                " WHERE instrument_id=?", new String[]{String.valueOf(instrument.getId())});

        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                InAppProduct inAppProduct = new InAppProduct();
                inAppProduct.setId(cursor.getLong(0));
                inAppProduct.setProductID(cursor.getString(1));
                inAppProduct.setPurchased(cursor.getInt(2) == 1);
                inApps.add(inAppProduct);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return inApps;
    }

    /**
     * The reverse of queryInstrumentInApp: it finds every instrument linked to one product,
     * reading the instrument columns by position just as queryInstruments(Ensemble) does.
     */
    @SuppressLint("Recycle")
    public ArrayList<Instrument> queryInstruments(InAppProduct inAppProduct) {
        ArrayList<Instrument> instrumentArrayList = new ArrayList<>();
        Cursor cursor = this.database.rawQuery("SELECT * FROM instrument" +
                " JOIN inapp_join_instrument" +
                " USING (instrument_id)" +
                " WHERE in_app_product_id=?",
                new String[]{String.valueOf(inAppProduct.getId())});

        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                Instrument instrument = new Instrument();
                instrument.setId(cursor.getLong(0));
                instrument.setName(cursor.getString(1));
                instrument.setImageResource(cursor.getString(2));
                instrument.setGridImageResource(cursor.getString(3));
                instrument.setMappedImageResource(cursor.getString(4));
                instrument.setActivityName(cursor.getString(5));
                instrument.setMonophonic(cursor.getInt(6) == 1);
                instrument.setHasDetails(cursor.getInt(7) == 1);
                instrument.setPurchased(cursor.getInt(8) == 1);
                instrumentArrayList.add(instrument);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return instrumentArrayList;
    }

    @SuppressLint("Recycle")
    public ArrayList<Rhythm> queryRhythms(InAppProduct inAppProduct) {
        ArrayList<Rhythm> rhythmArrayList = new ArrayList<>();
        // The rhythm columns come first and are read at indexes 0 to 7, which assumes the rhythm
        // table stores them in the same order as the projection in queryRhythms(Instrument).
        Cursor cursor = this.database.rawQuery("SELECT * FROM rhythm" +
                " JOIN inapp_join_rhythm" +
                " USING (rhythm_id)" +
                " WHERE in_app_product_id=?",
                new String[]{String.valueOf(inAppProduct.getId())});

        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                Rhythm rhythm = new Rhythm();
                rhythm.setId(cursor.getLong(0));
                rhythm.setName(cursor.getString(1));
                rhythm.setDifficulty(cursor.getInt(2));
                rhythm.setTempo(cursor.getDouble(3));
                rhythm.setSmallestRealTimeInterval(cursor.getLong(4));
                rhythm.setInstrumentId(cursor.getLong(5));
                rhythm.setPurchased(cursor.getInt(6) == 1);
                rhythm.setNumberOfPreviewsAvailable(cursor.getInt(7));
                rhythmArrayList.add(rhythm);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return rhythmArrayList;
    }

    /**
     * Always returns an object. When no row has this identifier, the object is exactly as new
     * InAppProduct() left it, so callers must check its fields before trusting it.
     */
    @SuppressLint("Recycle")
    public InAppProduct queryInAppProduct(String productID) {
        InAppProduct inAppProduct = new InAppProduct();

        final String[] projection = {"in_app_product_id",
                "identifier",
                "purchased"};

        // Sorting by identifier when the WHERE clause already fixes identifier does not change
        // which row comes first among duplicates; only the first returned row is used.
        final String sortOrder = "identifier";
        Cursor cursor = this.database.query("in_app_product",
                projection, "identifier=?",
                new String[]{productID}, null, null, sortOrder);
        // Only the first row is read, so if the identifier appeared twice, the second row would be
        // ignored.
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            inAppProduct.setId(cursor.getLong(0));
            inAppProduct.setProductID(cursor.getString(1));
            inAppProduct.setPurchased(cursor.getInt(2) == 1);
        }
        cursor.close();
        return inAppProduct;
    }

    /**
     * Returns the first product linked to the instrument, or an object with no fields set when
     * there is no link; every other linked product is ignored.
     */
    @SuppressLint("Recycle")
    public InAppProduct queryInAppProduct(Instrument instrument) {
        final Cursor cursor = this.database.rawQuery("SELECT * FROM in_app_product" +
                " JOIN inapp_join_instrument" +
                " USING (in_app_product_id)" +
                " WHERE instrument_id=?",
                new String[]{String.valueOf(instrument.getId())});
        InAppProduct inAppProduct = new InAppProduct();
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            inAppProduct.setId(cursor.getLong(0));
            inAppProduct.setProductID(cursor.getString(1));
            inAppProduct.setPurchased(cursor.getInt(2) == 1);
        }
        cursor.close();
        return inAppProduct;
    }

    /**
     * Same lookup as the instrument overload, but through inapp_join_rhythm. Column indexes 0 to 2
     * are again the in_app_product columns ahead of the remaining rhythm_id.
     */
    @SuppressLint("Recycle")
    public InAppProduct queryInAppProduct(Rhythm rhythm) {
        final Cursor cursor = this.database.rawQuery("SELECT * FROM in_app_product" +
                " JOIN inapp_join_rhythm" +
                " USING (in_app_product_id)" +
                " WHERE rhythm_id = ?", new String[]{String.valueOf(rhythm.getId())});

        InAppProduct inAppProduct = new InAppProduct();
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            inAppProduct.setId(cursor.getLong(0));
            inAppProduct.setProductID(cursor.getString(1));
            inAppProduct.setPurchased(cursor.getInt(2) == 1);
        }
        cursor.close();
        return inAppProduct;
    }

    /**
     * Rewrites every column of the rhythm row matched by its id, including purchased, stored as 1
     * or 0. A rhythm whose id matches no row leaves the table unchanged.
     */
    public void update(Rhythm rhythm) {
        ContentValues cv = new ContentValues();
        // rhythm_id is set to the same value the WHERE clause matches, so the key of the row stays
        // as it was.
        cv.put("rhythm_id", rhythm.getId());
        cv.put("name", rhythm.getName());
        cv.put("difficulty", rhythm.getDifficulty());
        cv.put("tempo", rhythm.getTempo());
        cv.put("smallest_real_time_interval", rhythm.getSmallestRealTimeInterval());
        cv.put("instrument_id", rhythm.getInstrumentId());
        cv.put("purchased", rhythm.isPurchased());
        cv.put("number_of_previews_available", rhythm.getNumberOfPreviewsAvailable());
        this.database.update("rhythm", cv,
                "rhythm_id = ?",
                new String[]{rhythm.getId() + ""});
    }
}
