/*
 * Owns the app's single SQLite database file, with three tables: properties, notes tied to a
 * property id, and the user profile. Callers get the shared instance through getInstance. That
 * call also reloads the user's mobile number from preferences into a static field, which
 * insertProperty writes into every new property as added_by. Insert methods build ContentValues
 * and report success from the returned row id, and query methods return open Cursors that the
 * caller must close. backup and importDB copy the database file byte for byte; importDB first
 * closes the open connection.
 */
package net.tordador.brokxgold.Helpers;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class DBHelper extends SQLiteOpenHelper {

    //Local DB Name
    public static final String DATABASE_NAME = "brokx_gold.db";

    /* Property TABLE Columns */
    private static final String PROPERTIES_TABLE_NAME = "properties";
    /**
     * _id is declared INTEGER PRIMARY KEY, so SQLite makes it an alias of the rowid and fills it
     * in on insert; the property update, lookup and delete methods all match on this column, not
     * on pID.
     */
    private static final String PROPERTY_COLUMN_ID = "_id";
    /**
     * pID is written once by insertProperty and is left out of updateProperty, so it keeps its
     * first value.
     */
    private static final String PROPERTY_COLUMN_PROPERTY_ID = "pID";
    private static final String PROPERTY_COLUMN_USER_TYPE = "user_type";
    private static final String PROPERTY_COLUMN_CONTACT_NAME = "contact_name";
    private static final String PROPERTY_COLUMN_CONTACT_NUMBER = "contact_number";
    private static final String PROPERTY_COLUMN_CONTACT_EMAIL = "contact_email";
    private static final String PROPERTY_COLUMN_DEAL_TYPE = "deal_type";
    private static final String PROPERTY_COLUMN_PROPERTY_TYPE = "property_type";
    private static final String PROPERTY_COLUMN_RESIDENCE_TYPE = "residence_type";
    private static final String PROPERTY_COLUMN_BALCONIES = "balconies";
    private static final String PROPERTY_COLUMN_FLOOR_NUMBER = "floor_number";
    private static final String PROPERTY_COLUMN_TOTAL_FLOOR = "total_floor";
    private static final String PROPERTY_COLUMN_FURNISHED_STATUS = "furnished_status";
    private static final String PROPERTY_COLUMN_NO_OF_BATHROOMS = "no_of_bathrooms";
    private static final String PROPERTY_COLUMN_PERSONAL_WASHROOM = "personal_washroom";
    private static final String PROPERTY_COLUMN_PANTRY = "pantry";
    private static final String PROPERTY_COLUMN_CORNER_SHOP = "corner_shop";
    private static final String PROPERTY_COLUMN_MAIN_ROAD = "main_road";
    private static final String PROPERTY_COLUMN_LOCALITY = "locality";
    private static final String PROPERTY_COLUMN_ADDRESS = "address";
    private static final String PROPERTY_COLUMN_SUPER_BUILT_UP = "super_built_up";
    private static final String PROPERTY_COLUMN_BUILT_UP = "built_up";
    private static final String PROPERTY_COLUMN_CARPET_AREA = "carpet_area";
    private static final String PROPERTY_COLUMN_TRANSACTION_TYPE = "transaction_type";
    private static final String PROPERTY_COLUMN_PROPERTY_AVAILABLE_FROM = "available_from";
    private static final String PROPERTY_COLUMN_EXPECTED_PRICE = "expected_price";
    private static final String PROPERTY_COLUMN_ADDED_BY ="added_by";
    private static final String PROPERTY_COLUMN_ADDED_ON = "added_on";
    private static final String PROPERTY_COLUMN_UPDATED_ON = "updated_on";
    /**
     * getAllActiveProperties and the advance search both filter status with LIKE 'Y'; rows with
     * any other status drop out of both but still appear in getAllProperties.
     */
    private static final String PROPERTY_COLUMN_STATUS = "status";

    /* Notes Table Columns */
    private static final String NOTES_TABLE_NAME = "notes";
    /**
     * Notes are addressed by this _id in getNoteDetailsById, updateNote and deleteNoteDetailsById.
     */
    private static final String NOTE_COLUMN_ID = "_id";
    /**
     * property_id is TEXT, and getNotesByPropertyId compares it with = against a bound string, so
     * a note belongs to exactly the property string it was inserted with.
     */
    private static final String NOTE_COLUMN_PROPERTY_ID = "property_id";
    private static final String NOTE_COLUMN_TITLE = "title";
    private static final String NOTE_COLUMN_DESCRIPTION = "description";
    private static final String NOTE_COLUMN_CALENDAR_STATUS = "calendar_status";
    private static final String NOTE_COLUMN_ADDED_ON = "added_on";
    private static final String NOTE_COLUMN_UPDATED_ON = "updated_on";
    /**
     * insertNote always writes "Y" here, and getNotesByPropertyId returns only the rows that match
     * it.
     */
    private static final String NOTE_COLUMN_STATUS = "status";

    /* Profile Table Columns */
    private static final String PROFILE_TABLE_NAME = "profile";
    private static final String PROFILE_COLUMN_ID = "_id";
    private static final String PROFILE_COLUMN_USER_NAME = "name";
    private static final String PROFILE_COLUMN_USER_MOBILE = "mobile";
    private static final String PROFILE_COLUMN_USER_EMAIL = "email";
    private static final String PROFILE_COLUMN_USER_LOCALITY = "locality";
    private static final String PROFILE_COLUMN_USER_REFERENCE = "reference";
    private static final String PROFILE_COLUMN_ADDED_ON = "added_on";
    private static final String PROFILE_COLUMN_UPDATED_ON = "updated_on";

    /**
     * Shared by all instances and rewritten on each getInstance call; it is null until getInstance
     * has run once, and holds "0" when the preference key is absent.
     */
    private static String _user_mobile;
    /**
     * SQLiteOpenHelper compares this number with the version stored in the file: onCreate runs for
     * a file that doesn't exist yet, and onUpgrade runs when this number is higher than the stored
     * one.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * The one instance handed out by getInstance; being static, it stays for the life of the
     * process once created.
     */
    private static DBHelper sInstance;

    /**
     * The constructor doesn't open the file; SQLiteOpenHelper opens or creates it on the first
     * getReadableDatabase or getWritableDatabase call.
     */
    public DBHelper(Context context){
        super(context, DATABASE_NAME , null, DATABASE_VERSION);
    }

    /**
     * synchronized so that two threads calling at the same moment cannot both see sInstance as
     * null and build two helpers on the same file.
     */
    public static synchronized DBHelper getInstance(Context context) {

        SharedPreferences sharedPreferences = context.getSharedPreferences("userPreferences", Context.MODE_PRIVATE);

        // The preference is read on every call, even when the instance already exists, so a
        // changed mobile number reaches later property inserts once getInstance is called again.
        _user_mobile = sharedPreferences.getString("_userMobile","0");

        if (sInstance == null) {
            // The application context is kept instead of the caller's, so the long-lived instance
            // never holds on to an Activity.
            sInstance = new DBHelper(context.getApplicationContext());
        }
        return sInstance;
    }

    /**
     * Runs once, when the database file is first created, and builds all three tables in order;
     * editing these statements has no effect on a device whose file already exists at version 1.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {

        //First, create properties table
        sqLiteDatabase.execSQL(
                "CREATE TABLE " +
                        PROPERTIES_TABLE_NAME + "(" +
                        PROPERTY_COLUMN_ID + " INTEGER PRIMARY KEY, " +
                        PROPERTY_COLUMN_PROPERTY_ID + " TEXT, " +
                        PROPERTY_COLUMN_USER_TYPE + " TEXT, " +
                        PROPERTY_COLUMN_CONTACT_NAME + " TEXT, " +
                        PROPERTY_COLUMN_CONTACT_NUMBER + " TEXT, " +
                        PROPERTY_COLUMN_CONTACT_EMAIL + " TEXT, " +
                        PROPERTY_COLUMN_DEAL_TYPE + " TEXT, " +
                        PROPERTY_COLUMN_PROPERTY_TYPE + " TEXT, " +
                        PROPERTY_COLUMN_RESIDENCE_TYPE + " TEXT, " +
                        PROPERTY_COLUMN_BALCONIES + " INTEGER, " +
                        PROPERTY_COLUMN_FLOOR_NUMBER + " INTEGER, " +
                        PROPERTY_COLUMN_TOTAL_FLOOR + " INTEGER, " +
                        PROPERTY_COLUMN_FURNISHED_STATUS + " TEXT, " +
                        PROPERTY_COLUMN_NO_OF_BATHROOMS + " INTEGER, " +
                        PROPERTY_COLUMN_PERSONAL_WASHROOM + " TEXT, " +
                        PROPERTY_COLUMN_PANTRY + " TEXT, " +
                        PROPERTY_COLUMN_CORNER_SHOP + " TEXT, " +
                        PROPERTY_COLUMN_MAIN_ROAD + " TEXT, " +
                        PROPERTY_COLUMN_LOCALITY + " TEXT, " +
                        PROPERTY_COLUMN_ADDRESS + " TEXT, " +
                        PROPERTY_COLUMN_SUPER_BUILT_UP + " INTEGER, " +
                        PROPERTY_COLUMN_BUILT_UP + " INTEGER, " +
                        PROPERTY_COLUMN_CARPET_AREA + " INTEGER, " +
                        PROPERTY_COLUMN_TRANSACTION_TYPE + " TEXT, " +
                        PROPERTY_COLUMN_PROPERTY_AVAILABLE_FROM + " TEXT, " +
                        PROPERTY_COLUMN_EXPECTED_PRICE + " INTEGER, " +
                        PROPERTY_COLUMN_ADDED_BY + " TEXT, " +
                        PROPERTY_COLUMN_ADDED_ON + " INTEGER, " +
                        PROPERTY_COLUMN_UPDATED_ON + " INTEGER, " +
                        PROPERTY_COLUMN_STATUS + " TEXT)");

        //Second, create notes table
        sqLiteDatabase.execSQL(
                "CREATE TABLE " +
                        NOTES_TABLE_NAME + "(" +
                        NOTE_COLUMN_ID + " INTEGER PRIMARY KEY, " +
                        NOTE_COLUMN_PROPERTY_ID + " TEXT, " +
                        NOTE_COLUMN_TITLE + " TEXT, " +
                        NOTE_COLUMN_DESCRIPTION + " TEXT, " +
                        NOTE_COLUMN_CALENDAR_STATUS + " TEXT, " +
                        NOTE_COLUMN_ADDED_ON + " INTEGER, " +
                        NOTE_COLUMN_UPDATED_ON + " INTEGER, " +
                        NOTE_COLUMN_STATUS + " TEXT) ");

        // Finally, create profile table
        sqLiteDatabase.execSQL(
                "CREATE TABLE " +
                        PROFILE_TABLE_NAME + "(" +
                        PROFILE_COLUMN_ID + " INTEGER PRIMARY KEY, " +
                        PROFILE_COLUMN_USER_NAME + " TEXT, " +
                        PROFILE_COLUMN_USER_MOBILE + " TEXT, " +
                        PROFILE_COLUMN_USER_EMAIL + " TEXT, " +
                        PROFILE_COLUMN_USER_LOCALITY + " TEXT, " +
                        PROFILE_COLUMN_USER_REFERENCE + " TEXT, " +
                        PROFILE_COLUMN_ADDED_ON + " INTEGER, " +
                        PROFILE_COLUMN_UPDATED_ON + " INTEGER) ");

    }

    /**
     * With the body empty, raising DATABASE_VERSION runs this method but changes no table.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

    }

    /*============================================================================================
      Manage Property Records
    =============================================================================================*/
    // DB Insert Property
    public boolean insertProperty(
            // All Strings
            String propertyID,
            String userType,
            String contactName,
            String contactNumber,
            String contactEmail,
            String dealType,
            String propertyType,
            String residenceType,
            String numberOfBalconies,
            String floorNumber,
            String totalFloor,
            String furnishedStatus,
            String numberOfBathrooms,
            String personalWashroom,
            String pantry,
            String cornerShop,
            String mainRoad,
            String locality,
            String fullAddress,
            String superBuiltUpArea,
            String builtUpArea,
            String carpetArea,
            String transactionType,
            String availableFrom,
            String expectedPrice,
            // All Integers
            Long addedOn,
            Long updatedOn,
            // Status must be string
            String status){

        // Get reference of writable DB
        SQLiteDatabase db = this.getWritableDatabase();

        // Create a ContentValues Object where column names are the keys,
        // and values to be inserted as the values
        ContentValues contentValues = new ContentValues();
        // Every property column except _id is filled; _id is left out so that SQLite assigns the
        // next rowid.
        contentValues.put(PROPERTY_COLUMN_PROPERTY_ID, propertyID);
        contentValues.put(PROPERTY_COLUMN_USER_TYPE, userType);
        contentValues.put(PROPERTY_COLUMN_CONTACT_NAME, contactName);
        contentValues.put(PROPERTY_COLUMN_CONTACT_NUMBER, contactNumber);
        contentValues.put(PROPERTY_COLUMN_CONTACT_EMAIL, contactEmail);
        contentValues.put(PROPERTY_COLUMN_DEAL_TYPE, dealType);
        contentValues.put(PROPERTY_COLUMN_PROPERTY_TYPE, propertyType);
        contentValues.put(PROPERTY_COLUMN_RESIDENCE_TYPE, residenceType);
        // The count, floor, area and price arguments arrive as Strings for INTEGER columns;
        // SQLite's integer affinity stores numeric text such as "3" as the number 3, while text
        // that doesn't look like a number stays text.
        contentValues.put(PROPERTY_COLUMN_BALCONIES, numberOfBalconies);
        contentValues.put(PROPERTY_COLUMN_FLOOR_NUMBER, floorNumber);
        contentValues.put(PROPERTY_COLUMN_TOTAL_FLOOR, totalFloor);
        contentValues.put(PROPERTY_COLUMN_FURNISHED_STATUS, furnishedStatus);
        contentValues.put(PROPERTY_COLUMN_NO_OF_BATHROOMS, numberOfBathrooms);
        contentValues.put(PROPERTY_COLUMN_PERSONAL_WASHROOM, personalWashroom);
        contentValues.put(PROPERTY_COLUMN_PANTRY, pantry);
        contentValues.put(PROPERTY_COLUMN_CORNER_SHOP, cornerShop);
        contentValues.put(PROPERTY_COLUMN_MAIN_ROAD, mainRoad);
        contentValues.put(PROPERTY_COLUMN_LOCALITY, locality);
        contentValues.put(PROPERTY_COLUMN_ADDRESS, fullAddress);
        contentValues.put(PROPERTY_COLUMN_SUPER_BUILT_UP, superBuiltUpArea);
        contentValues.put(PROPERTY_COLUMN_BUILT_UP, builtUpArea);
        contentValues.put(PROPERTY_COLUMN_CARPET_AREA, carpetArea);
        contentValues.put(PROPERTY_COLUMN_TRANSACTION_TYPE, transactionType);
        contentValues.put(PROPERTY_COLUMN_PROPERTY_AVAILABLE_FROM, availableFrom);
        contentValues.put(PROPERTY_COLUMN_EXPECTED_PRICE, expectedPrice);
        // added_by is not a parameter: it comes from the static _user_mobile set by the most
        // recent getInstance call.
        contentValues.put(PROPERTY_COLUMN_ADDED_BY, _user_mobile);
        contentValues.put(PROPERTY_COLUMN_ADDED_ON, addedOn);
        contentValues.put(PROPERTY_COLUMN_UPDATED_ON, updatedOn);
        contentValues.put(PROPERTY_COLUMN_STATUS, status);

        //Insert whole row into the properties table
        long rowId = db.insert(PROPERTIES_TABLE_NAME, null, contentValues);

        // SQLiteDatabase.insert returns -1 when the row could not be written, so any other id
        // means success.
        return rowId != -1;
    }

    /**
     * Rewrites the editable columns of the row whose _id equals rowID; pID, added_by, added_on and
     * status keep their values.
     */
    public boolean updateProperty(
            // All Strings
            String rowID,
            String userType,
            String contactName,
            String contactNumber,
            String contactEmail,
            String dealType,
            String propertyType,
            String residenceType,
            String numberOfBalconies,
            String floorNumber,
            String totalFloor,
            String furnishedStatus,
            String numberOfBathrooms,
            String personalWashroom,
            String pantry,
            String cornerShop,
            String mainRoad,
            String locality,
            String fullAddress,
            String superBuiltUpArea,
            String builtUpArea,
            String carpetArea,
            String transactionType,
            String availableFrom,
            String expectedPrice,
            // All Integers
            Long updatedOn){

        // Get reference of writable DB
        SQLiteDatabase db = this.getWritableDatabase();

        // Create a ContentValues Object where column names are the keys,
        // and values to be inserted as the values
        ContentValues contentValues = new ContentValues();
        contentValues.put(PROPERTY_COLUMN_USER_TYPE, userType);
        contentValues.put(PROPERTY_COLUMN_CONTACT_NAME, contactName);
        contentValues.put(PROPERTY_COLUMN_CONTACT_NUMBER, contactNumber);
        contentValues.put(PROPERTY_COLUMN_CONTACT_EMAIL, contactEmail);
        contentValues.put(PROPERTY_COLUMN_DEAL_TYPE, dealType);
        contentValues.put(PROPERTY_COLUMN_PROPERTY_TYPE, propertyType);
        contentValues.put(PROPERTY_COLUMN_RESIDENCE_TYPE, residenceType);
        contentValues.put(PROPERTY_COLUMN_BALCONIES, numberOfBalconies);
        contentValues.put(PROPERTY_COLUMN_FLOOR_NUMBER, floorNumber);
        contentValues.put(PROPERTY_COLUMN_TOTAL_FLOOR, totalFloor);
        contentValues.put(PROPERTY_COLUMN_FURNISHED_STATUS, furnishedStatus);
        contentValues.put(PROPERTY_COLUMN_NO_OF_BATHROOMS, numberOfBathrooms);
        contentValues.put(PROPERTY_COLUMN_PERSONAL_WASHROOM, personalWashroom);
        contentValues.put(PROPERTY_COLUMN_PANTRY, pantry);
        contentValues.put(PROPERTY_COLUMN_CORNER_SHOP, cornerShop);
        contentValues.put(PROPERTY_COLUMN_MAIN_ROAD, mainRoad);
        contentValues.put(PROPERTY_COLUMN_LOCALITY, locality);
        contentValues.put(PROPERTY_COLUMN_ADDRESS, fullAddress);
        contentValues.put(PROPERTY_COLUMN_SUPER_BUILT_UP, superBuiltUpArea);
        contentValues.put(PROPERTY_COLUMN_BUILT_UP, builtUpArea);
        contentValues.put(PROPERTY_COLUMN_CARPET_AREA, carpetArea);
        contentValues.put(PROPERTY_COLUMN_TRANSACTION_TYPE, transactionType);
        contentValues.put(PROPERTY_COLUMN_PROPERTY_AVAILABLE_FROM, availableFrom);
        contentValues.put(PROPERTY_COLUMN_EXPECTED_PRICE, expectedPrice);
        // Of the timestamps only updated_on changes, so added_on keeps the creation time that the
        // list queries sort by.
        contentValues.put(PROPERTY_COLUMN_UPDATED_ON, updatedOn);

        //Update whole row in the properties table
        db.update(PROPERTIES_TABLE_NAME, contentValues, PROPERTY_COLUMN_ID + " = ?", new String[] { rowID });

        return true;
    }

    // DB Fetch All Active Properties in Descending Order
    public Cursor getAllActiveProperties() {
        // LIKE 'Y' has no wildcard, so it matches the value Y and, because SQLite's LIKE ignores
        // ASCII case, y as well; the newest rows by added_on come first.
        SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();

        return sqLiteDatabase.rawQuery( "SELECT * FROM " +
                        PROPERTIES_TABLE_NAME +
                        " WHERE " + PROPERTY_COLUMN_STATUS + " LIKE 'Y' "  +
                        " ORDER BY " + PROPERTY_COLUMN_ADDED_ON + " DESC", null);
    }

    // DB Fetch All Properties in Ascending Order
    public Cursor getAllProperties() {
        // No status filter here, so inactive properties are included; the oldest by added_on come
        // first.
        SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();

        return sqLiteDatabase.rawQuery( "SELECT * FROM " +
                        PROPERTIES_TABLE_NAME + " ORDER BY " + PROPERTY_COLUMN_ADDED_ON + " ASC", null);
    }

    // DB Fetch Single Property By Property ID
    public Cursor getPropertyDetailsById(String propertyId) {
        // Because _id is the primary key, the cursor holds one row, or none when propertyId
        // matches nothing.
        SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();

        return  sqLiteDatabase.rawQuery( "SELECT * FROM " +
                PROPERTIES_TABLE_NAME +
                " WHERE " + PROPERTY_COLUMN_ID + "=?",
                new String[]{propertyId});
    }

    // DB Delete Property
    public boolean deletePropertyDetailsById(String rowID) {
        SQLiteDatabase db = this.getWritableDatabase();

        long rowsDeleted = db.delete(PROPERTIES_TABLE_NAME, PROPERTY_COLUMN_ID + " = ?", new String[] { rowID });

        // delete returns the number of rows deleted, 0 when the id matched none.
        return rowsDeleted > 0;
    }

    // DB All Properties with given Filter Value
    public Cursor getAllPropertiesByAdvanceSearch(
                                                    String dealTypeCondition,
                                                    String transactionTypeCondition,
                                                    String propertyTypeCondition,
                                                    String residenceTypeCondition,
                                                    String expectedPriceCondition,
                                                    String floorNumberCondition,
                                                    String totalFloorCondition,
                                                    String furnishedTypeCondition,
                                                    String ownersTypeCondition,
                                                    String isBalconyFilterAppliedCondition,
                                                    String isBedroomsFilterAppliedCondition
                                                 ) {
        // Builds one SELECT from the active-status filter plus an AND clause for each condition
        // that isn't empty. An empty string means no filter for that field, and each argument must
        // be non-null because isEmpty is called on it.
        SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();

        // Plain values are bound as arguments; the other conditions are SQL fragments
        List<String> selectionArgs = new ArrayList<>();

        // Every search starts from active properties only, whatever conditions are given.
        String rawQuery = "SELECT * FROM " + PROPERTIES_TABLE_NAME + " ";

        rawQuery += " WHERE " + PROPERTY_COLUMN_STATUS + " LIKE 'Y' ";

        // Deal type is matched with LIKE and a bound argument, which is a case-insensitive
        // equality test when the value holds no % or _; its argument is added before the property
        // type's, matching the order of the two placeholders.
        rawQuery += (!(dealTypeCondition.isEmpty()) ? " AND " + PROPERTY_COLUMN_DEAL_TYPE + " LIKE ? " : "");
        if (!dealTypeCondition.isEmpty()) {
            selectionArgs.add(dealTypeCondition);
        }

        // The IN conditions are pasted into the SQL text, so each must already be a SQL value
        // list: a value of 'A','B' yields transaction_type IN ('A','B').
        rawQuery += (!(transactionTypeCondition.isEmpty()) ? " AND " + PROPERTY_COLUMN_TRANSACTION_TYPE + " IN (" + transactionTypeCondition + ") " : "");

        rawQuery += (!(propertyTypeCondition.isEmpty()) ? " AND " + PROPERTY_COLUMN_PROPERTY_TYPE + " LIKE ? " : "");
        if (!propertyTypeCondition.isEmpty()) {
            selectionArgs.add(propertyTypeCondition);
        }

        rawQuery += (!(residenceTypeCondition.isEmpty()) ? " AND " + PROPERTY_COLUMN_RESIDENCE_TYPE + " IN (" + residenceTypeCondition + ") " : "");

        // The range conditions are appended after the column name, so each must begin with an
        // operator: a value of > 500000 gives expected_price > 500000.
        rawQuery += (!(expectedPriceCondition.isEmpty()) ? " AND " + PROPERTY_COLUMN_EXPECTED_PRICE + " " + expectedPriceCondition + " " : "");

        rawQuery += (!(totalFloorCondition.isEmpty()) ? " AND " + PROPERTY_COLUMN_TOTAL_FLOOR + " " + totalFloorCondition + " " : "");

        rawQuery += (!(floorNumberCondition.isEmpty()) ? " AND " + PROPERTY_COLUMN_FLOOR_NUMBER + " " + floorNumberCondition + " " : "");

        rawQuery += (!(furnishedTypeCondition.isEmpty()) ? " AND " + PROPERTY_COLUMN_FURNISHED_STATUS + " IN (" + furnishedTypeCondition + ") " : "");

        // The owner type condition filters the user_type column.
        rawQuery += (!(ownersTypeCondition.isEmpty()) ? " AND " + PROPERTY_COLUMN_USER_TYPE + " IN (" + ownersTypeCondition + ") " : "");

        rawQuery += (!(isBalconyFilterAppliedCondition.isEmpty()) ? " AND " + PROPERTY_COLUMN_BALCONIES + " " + isBalconyFilterAppliedCondition + " " : "");

        // The bedrooms condition is placed after the no_of_bathrooms column.
        rawQuery += (!(isBedroomsFilterAppliedCondition.isEmpty()) ? " AND " + PROPERTY_COLUMN_NO_OF_BATHROOMS + " " + isBedroomsFilterAppliedCondition + " " : "");


        // For deal type X, an empty property type and a price condition of > 500000, the SQL ends
        // in status LIKE 'Y' AND deal_type LIKE ? AND expected_price > 500000 with args [X]; with
        // no LIKE filters the array is empty and the SQL holds no placeholders.
        return sqLiteDatabase.rawQuery(rawQuery, selectionArgs.toArray(new String[0]));
    }

    /*============================================================================================
      Manage Note Records
    =============================================================================================*/
    // DB Insert New Note
    public boolean insertNote( String propertyID,
                               String noteTitle,
                               String noteDescription,
                               String isCalendarReminderSet,
                               Long addedOn,
                               Long updatedOn){

        // Get reference of writable DB
        SQLiteDatabase db = this.getWritableDatabase();

        // Create a ContentValues Object where column names are the keys,
        // and values to be inserted as the values
        ContentValues contentValues = new ContentValues();
        // property_id links the note to a property and must be the same string that the notes
        // screen later queries with.
        contentValues.put(NOTE_COLUMN_PROPERTY_ID, propertyID);
        contentValues.put(NOTE_COLUMN_TITLE, noteTitle);
        contentValues.put(NOTE_COLUMN_DESCRIPTION, noteDescription);
        contentValues.put(NOTE_COLUMN_CALENDAR_STATUS, isCalendarReminderSet);
        contentValues.put(NOTE_COLUMN_ADDED_ON, addedOn);
        contentValues.put(NOTE_COLUMN_UPDATED_ON, updatedOn);
        // Every new note starts out active.
        contentValues.put(NOTE_COLUMN_STATUS,"Y");

        //Insert whole row into the notes table
        long rowId = db.insert(NOTES_TABLE_NAME, null, contentValues);

        return rowId != -1;
    }

    // DB Fetch All Active Notes By Property ID in Descending Order
    public Cursor getNotesByPropertyId(String propertyId) {
        // Returns only the active notes of one property, newest by added_on first; PropertyNotes
        // reads this cursor's columns by name.
        SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();

        return sqLiteDatabase.rawQuery("SELECT * FROM " + NOTES_TABLE_NAME +
                " WHERE " + NOTE_COLUMN_STATUS + " LIKE 'Y' AND " +
                NOTE_COLUMN_PROPERTY_ID+"=?" +
                " ORDER BY " + NOTE_COLUMN_ADDED_ON + " DESC ", new String[]{propertyId});
    }

    // DB Fetch Single Note By Note ID
    public Cursor getNoteDetailsById(String noteId) {
        // Returns the note whatever its status; at most one row, since _id is the primary key.
        SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();

        return  sqLiteDatabase.rawQuery("SELECT * FROM "+NOTES_TABLE_NAME+" WHERE "+NOTE_COLUMN_ID+"=?",
                new String[]{noteId});
    }

    // DB Update Note by Note ID
    public boolean updateNote(
            String noteId,
            // Title and Description can be changed
            String noteTitle,
            String noteDescription,
            Long updatedOn){

        // Get reference of writable DB
        SQLiteDatabase db = this.getWritableDatabase();

        // Create a ContentValues Object where column names are the keys,
        // and values to be inserted as the values
        ContentValues contentValues = new ContentValues();
        // Only title, description and updated_on change; the property link, calendar status,
        // added_on and status keep their values.
        contentValues.put(NOTE_COLUMN_TITLE, noteTitle);
        contentValues.put(NOTE_COLUMN_DESCRIPTION, noteDescription);
        contentValues.put(NOTE_COLUMN_UPDATED_ON, updatedOn);

        //Update whole row into the notes table
        db.update(NOTES_TABLE_NAME, contentValues, NOTE_COLUMN_ID + " = ?", new String[] { noteId });

        return true;
    }

    // DB Delete Multiple Notes By Single ID or Array
    public boolean deleteNoteDetailsById(String[] noteIdArray) {
        // No ids, no notes to delete.
        if (noteIdArray.length == 0)
            return false;
        SQLiteDatabase db = this.getWritableDatabase();
        String whereClause;

        String dummyClause;
        StringBuilder result = new StringBuilder(noteIdArray.length*3);

        // One "?," per id except the last, which gets a plain "?"
        char[] commas = new char[noteIdArray.length -1];
        // new char[n - 1] holds n-1 zero chars, and replace turns each one into "?,"; with three
        // ids that gives "?,?," and the appended "?" completes "?,?,?". A single id gives an empty
        // array, so the list is just "?".
        dummyClause = new String(commas).replace("\0", "?,");

        result.append(dummyClause);
        result.append("?");

        // The ids are bound to the placeholders in array order, one id per placeholder.
        whereClause = NOTE_COLUMN_ID + " IN ("+result.toString()+")";

        long rowsDeleted = db.delete(NOTES_TABLE_NAME, whereClause, noteIdArray);

        // delete returns how many rows matched, so true means that at least one of the ids
        // existed.
        return rowsDeleted > 0;
    }

    // Backup Database
    public void backup(String backupDBPath, Context mContext) {
        // path to the actual database
        String actualDBPath = mContext.getDatabasePath(DATABASE_NAME).toString();

        // Copies the database file as it is on disk to backupDBPath while the connection stays
        // open; the result is reported with a toast, so this must be called from a thread with a
        // Looper, such as the main thread.
        File actualDB = new File(actualDBPath);
        File backupDB = null;

        FileInputStream fileInputStream = null;
        OutputStream outputStream = null;
        byte[] buffer = new byte[1024];
        try {
            // FileOutputStream creates the target or truncates an existing file; a missing parent
            // folder makes it throw, which ends in the failure toast.
            backupDB = new File(backupDBPath);
            fileInputStream = new FileInputStream(actualDB);
            outputStream = new FileOutputStream(backupDB);
            int length;
            // read returns -1 at the end of the file, which ends the loop; each pass writes only
            // the number of bytes actually read, so the last partial chunk isn't padded.
            while ((length = fileInputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, length);
            }
            outputStream.flush();
            outputStream.close();
            fileInputStream.close();
            Toast.makeText(mContext, "Backup file has been created successfully in your Internal Storage!", Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            Toast.makeText(mContext, "Something went wrong while taking a backup. Please Retry!", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        } finally {
            // A failed copy closes its streams too; closing them again after success does nothing.
            try {
                if (fileInputStream != null) fileInputStream.close();
                if (outputStream != null) outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    // Import Database.
    public void importDB(String importDBPath, Context mContext) {
        // The open database is closed before its file is replaced; the next query opens the
        // imported file.
        close();
        // path to the actual database
        String actualDBPath = mContext.getDatabasePath(DATABASE_NAME).toString();

        File actualDB = new File(actualDBPath);
        File backupDB = null;

        // set the input file stream
        InputStream fileInputStream = null;
        OutputStream fileOutputStream = null;

        try {
            backupDB = new File(importDBPath);

            // The source is opened before the database output, so a wrong importDBPath fails here
            // and leaves the current database file untouched.
            fileInputStream = new FileInputStream(backupDB);
            // Opening the output truncates the database file to zero length, so the imported bytes
            // replace it entirely instead of overlaying a longer old file.
            fileOutputStream = new FileOutputStream(actualDB);

            byte[] buff = new byte[1024];
            int length = 0;
            while ((length = fileInputStream.read(buff)) > 0) {
                fileOutputStream.write(buff, 0, length);
            }
            fileOutputStream.flush();
            fileOutputStream.close();
            fileInputStream.close();
            Toast.makeText(mContext, "Import process has been completed successfully!", Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            Toast.makeText(mContext, "Something went wrong while importing. Please Retry!", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        } finally {
            // A failed copy closes its streams too; closing them again after success does nothing.
            try {
                if (fileInputStream != null) fileInputStream.close();
                if (fileOutputStream != null) fileOutputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /*============================================================================================
      Manage User Profile
    =============================================================================================*/

    // DB Select All From Profile
    public Cursor getActiveUser() {
        // Returns every profile row, with no filter or ordering.
        SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();

        return sqLiteDatabase.rawQuery( "SELECT * FROM " +
                PROFILE_TABLE_NAME , null);
    }

    // DB Insert New User
    public boolean insertUser(String _userName,
                              String _userEmail,
                              String _userMobileNumber,
                              String _userLocality,
                              String _userReference,
                              Long addedOn,
                              Long updatedOn){
        // Get reference of writable DB
        SQLiteDatabase db = this.getWritableDatabase();

        // Create a ContentValues Object where column names are the keys,
        // and values to be inserted as the values
        ContentValues contentValues = new ContentValues();
        // The profile _id is left out so that SQLite assigns it.
        contentValues.put(PROFILE_COLUMN_USER_NAME, _userName);
        contentValues.put(PROFILE_COLUMN_USER_EMAIL, _userEmail);
        contentValues.put(PROFILE_COLUMN_USER_MOBILE, _userMobileNumber);
        contentValues.put(PROFILE_COLUMN_USER_LOCALITY, _userLocality);
        contentValues.put(PROFILE_COLUMN_USER_REFERENCE, _userReference);
        contentValues.put(PROFILE_COLUMN_ADDED_ON, addedOn);
        contentValues.put(PROFILE_COLUMN_UPDATED_ON, updatedOn);

        //Insert whole row into the profile table
        long rowId = db.insert(PROFILE_TABLE_NAME, null, contentValues);

        return rowId != -1;
    }

    // DB Update User
    public boolean updateUser(
            String rowId,
            // Name, Email and Mobile can be changed
            String _userName,
            String _userEmail,
            String _userMobileNumber,
            Long updatedOn){

        // Get reference of writable DB
        SQLiteDatabase db = this.getWritableDatabase();

        // Create a ContentValues Object where column names are the keys,
        // and values to be inserted as the values
        ContentValues contentValues = new ContentValues();
        // Locality, reference and added_on are not changed here; a new mobile number written here
        // doesn't reach _user_mobile, which getInstance reads only from preferences.
        contentValues.put(PROFILE_COLUMN_USER_NAME, _userName);
        contentValues.put(PROFILE_COLUMN_USER_EMAIL, _userEmail);
        contentValues.put(PROFILE_COLUMN_USER_MOBILE, _userMobileNumber);
        contentValues.put(PROFILE_COLUMN_UPDATED_ON, updatedOn);

        //Update whole row into the profile table
        db.update(PROFILE_TABLE_NAME, contentValues, PROFILE_COLUMN_ID + " = ?", new String[] { rowId });

        return true;
    }
}
