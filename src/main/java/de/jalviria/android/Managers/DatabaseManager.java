/*
 * Stores the app's messages in SQLite through SQLiteOpenHelper, together with their English and
 * French translations, a display history, favorites, one user record, category switches and
 * schedule and settings values. The updateMessages methods write message texts in bulk.
 * getMessage, selectNewCurrentMessage, getMessageHistory and getFavorites read them back by
 * joining the base message table to the table for the device language, then picking a female or
 * default text from the user's gender. Those four readers first call getUserdata and return null
 * until the userdata row with id 0 exists. Category ids 8 and 9 are swapped between app numbering
 * and database numbering by getCategory, updateCategory, getEnabledCategories and
 * selectNewCurrentMessage. Most writers try an UPDATE by id and fall back to a REPLACE that
 * inserts the row when nothing matched.
 */
package de.jalviria.android.Managers;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.drawable.Drawable;
import android.util.Log;

import de.jalviria.android.R;
import de.jalviria.android.Utils.Constants;
import de.jalviria.android.Utils.Helper;
import de.jalviria.android.Utils.Languages;
import de.jalviria.android.Utils.ScheduleTime;
import de.jalviria.android.models.Category;
import de.jalviria.android.models.Message;
import de.jalviria.android.models.Schedule;
import de.jalviria.android.models.User;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * SQLiteOpenHelper opens the database lazily on the first getReadableDatabase or
 * getWritableDatabase call, and onCreate or onUpgrade runs at that moment, not in the constructor.
 */
public class DatabaseManager extends SQLiteOpenHelper {
    // All Static variables
    // Database Version
    private static final int DATABASE_VERSION = 10;

    // Database Name
    private static final String DATABASE_NAME = "KyoDb";

    // Table names
    private static final String TABLE_MESSAGES = "message";
    /**
     * Translation tables share their id with the message row they translate, and the LEFT OUTER
     * JOINs below match rows purely by that equal id.
     */
    private static final String TABLE_MESSAGES_EN = "message_en";
    /**
     * Rows here are only read through a join that starts from the message table, so a French row
     * without a matching message row is never returned.
     */
    private static final String TABLE_MESSAGES_FR = "message_fr";
    /**
     * History rows get their own autoincrement id, which is why ordering by that id descending
     * lists the newest entries first.
     */
    private static final String TABLE_HISTORY = "history";
    /**
     * Key/value table keyed by fixed ids: schedule slot ids from Helper.getScheduleOptionValue and
     * the dataset version ids from Constants.
     */
    private static final String TABLE_SETTINGS = "settings";
    /**
     * Every user method in this class reads or writes only the row with id 0.
     */
    private static final String TABLE_USERDATA = "userdata";
    private static final String TABLE_SCHEDULE = "schedule";
    private static final String TABLE_CATEGORIES = "categories";

    // Table column names
    private static final String KEY_ID = "id";
    /**
     * This is both the base text column and the name of the message table. It holds the text that
     * the German branches read directly and that the other languages fall back to.
     */
    private static final String KEY_MESSAGE = "message";
    /**
     * Columns ending in _f hold the female variant of a text. The readers use them only when the
     * user's gender value is 1.
     */
    private static final String KEY_MESSAGE_F = "message_f";
    private static final String KEY_MESSAGE_EN = "message_en";
    private static final String KEY_MESSAGE_F_EN = "message_f_en";
    private static final String KEY_MESSAGE_FR = "message_fr";
    private static final String KEY_MESSAGE_F_FR = "message_f_fr";
    /**
     * Filled from Message.getLastExec, which selectNewCurrentMessage sets to Helper.getCurrentDay
     * just before writing history.
     */
    private static final String KEY_EXEC_DAY = "exec_day";
    private static final String KEY_MESSAGE_ID = "message_id";
    private static final String KEY_SCHEDULE_ID = "schedule_id";
    private static final String KEY_TEXT = "text";
    private static final String KEY_ENABLED = "enabled";
    private static final String KEY_VALUE = "value";
    private static final String KEY_NAME = "name";
    private static final String KEY_USERID = "userid";
    private static final String KEY_EMAIL = "email";
    /**
     * A value of 1 lifts the premium=0 filter in selectNewCurrentMessage and marks every category
     * as unlocked in the category builders.
     */
    private static final String KEY_UNLOCKED = "unlocked";
    private static final String KEY_SUBSCRIBED = "subscribed";
    private static final String KEY_RATED = "rated";
    /**
     * Counts how often a message has been chosen. selectNewCurrentMessage increments it and
     * prefers the lowest count.
     */
    private static final String KEY_REPEATS = "repeats";
    private static final String KEY_FAVORITE = "favorite";
    /**
     * Holds seconds from Helper.getCurrentSeconds, written on every favorite change and used to
     * sort favorites newest first.
     */
    private static final String KEY_FAVORITE_DATE = "favorite_date";
    private static final String KEY_PREMIUM = "premium";
    private static final String KEY_LAST_EXEC = "last_exec";
    private static final String KEY_VERSION = "version";
    private static final String KEY_CATEGORY = "category";
    private static final String KEY_ADD1 = "add1";
    private static final String KEY_ADD2 = "add2";
    private static final String KEY_ADD3 = "add3";
    private static final String KEY_ADD4 = "add4";
    private static final String KEY_ADD5 = "add5";
    /**
     * Message readers switch to female texts only when this is exactly 1, while getAllCategories
     * uses the female category names for any nonzero value. The column default 0 selects the
     * default texts.
     */
    private static final String KEY_GENDER = "user_gender";
    /**
     * Concatenated with the numbers 0 to 11 to form the columns cat0 to cat11 in userdata. cat0
     * and cat1 default to 1 and the others to 0.
     */
    private static final String KEY_CAT = "cat";

    // Database Create Statements
    private static final String CREATE_MESSAGES_TABLE = "CREATE TABLE IF NOT EXISTS "
            + TABLE_MESSAGES + " (" + KEY_ID + " INTEGER PRIMARY KEY, " + KEY_MESSAGE + " TEXT, " + KEY_MESSAGE_F + " TEXT, " +
            KEY_CATEGORY + " INTEGER, " + KEY_VERSION + " INTEGER DEFAULT 1, " + KEY_PREMIUM + " INTEGER DEFAULT 0, " +
            KEY_LAST_EXEC + " INTEGER DEFAULT 0, " + KEY_REPEATS + " INTEGER DEFAULT 0, " +
            KEY_FAVORITE + " INTEGER DEFAULT 0, " + KEY_FAVORITE_DATE + " INTEGER DEFAULT 0, " +
            KEY_ENABLED + " INTEGER DEFAULT 1 " +
            ")";

    /**
     * Created in full here, including message_f_en, which is why onUpgrade only ALTERs that column
     * in for databases coming from version 8.
     */
    private static final String CREATE_MESSAGES_EN_TABLE = "CREATE TABLE IF NOT EXISTS "
            + TABLE_MESSAGES_EN + " (" + KEY_ID + " INTEGER PRIMARY KEY, " + KEY_MESSAGE_EN + " TEXT, " + KEY_MESSAGE_F_EN + " TEXT, " +
            KEY_ADD1 + " TEXT, " + KEY_ADD2 + " TEXT, " + KEY_ADD3 + " TEXT, " + KEY_ADD4 + " INTEGER DEFAULT 0, " + KEY_ADD5 + " INTEGER DEFAULT 0 " +
            ")";

    /**
     * Unlike the English table, this one has no add3 column.
     */
    private static final String CREATE_MESSAGES_FR_TABLE = "CREATE TABLE IF NOT EXISTS "
            + TABLE_MESSAGES_FR + " (" + KEY_ID + " INTEGER PRIMARY KEY, " + KEY_MESSAGE_FR + " TEXT, " + KEY_MESSAGE_F_FR + " TEXT, " +
            KEY_ADD1 + " TEXT, " + KEY_ADD2 + " TEXT, " + KEY_ADD4 + " INTEGER DEFAULT 0, " + KEY_ADD5 + " INTEGER DEFAULT 0 " +
            ")";

    /**
     * addMessageToHistory fills only message_id and exec_day, so schedule_id stays NULL for those
     * rows. getInt reads that NULL as 0, and a schedule_id filter in getMessageHistory does not
     * match it.
     */
    private static final String CREATE_HISTORY_TABLE = "CREATE TABLE IF NOT EXISTS "
            + TABLE_HISTORY + " (" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + KEY_MESSAGE_ID + " INTEGER, " +
            KEY_SCHEDULE_ID + " INTEGER, " + KEY_EXEC_DAY + " INTEGER DEFAULT 0 " +
            ")";

    /**
     * Column defaults of 0 mean a row inserted with only a value starts disabled, and a row
     * inserted with only enabled starts at value 0.
     */
    private static final String CREATE_SETTINGS_TABLE = "CREATE TABLE IF NOT EXISTS "
            + TABLE_SETTINGS + " (id INTEGER PRIMARY KEY, " + KEY_TEXT + " TEXT, " + KEY_ENABLED + " INTEGER DEFAULT 0, " + KEY_VALUE + " INTEGER DEFAULT 0 " +
            ")";

    /**
     * Only row 0 is used. Rows created by REPLACE or insert with a few columns take the defaults
     * here for everything else, e.g. unlocked 0 and gender 0.
     */
    private static final String CREATE_USERDATA_TABLE = "CREATE TABLE IF NOT EXISTS "
            + TABLE_USERDATA + " (" + KEY_ID + " INTEGER PRIMARY KEY , " + KEY_USERID + " INTEGER DEFAULT 0, " + KEY_NAME + " TEXT, " +
            KEY_EMAIL + " TEXT, " + KEY_UNLOCKED + " INTEGER DEFAULT 0, " + KEY_SUBSCRIBED + " INTEGER DEFAULT 0, " + KEY_RATED + " INTEGER DEFAULT 0, " +
            KEY_GENDER + " INTEGER DEFAULT 0, " + KEY_CAT + "0 INTEGER DEFAULT 1, " + KEY_CAT + "1 INTEGER DEFAULT 1, " +
            KEY_CAT + "2 INTEGER DEFAULT 0, " + KEY_CAT + "3 INTEGER DEFAULT 0, " +
            KEY_CAT + "4 INTEGER DEFAULT 0, " + KEY_CAT + "5 INTEGER DEFAULT 0, " +
            KEY_CAT + "6 INTEGER DEFAULT 0, " + KEY_CAT + "7 INTEGER DEFAULT 0, " +
            KEY_CAT + "8 INTEGER DEFAULT 0, " + KEY_CAT + "9 INTEGER DEFAULT 0, " +
            KEY_CAT + "10 INTEGER DEFAULT 0, " + KEY_CAT + "11 INTEGER DEFAULT 0 " +
            ")";

    private static final String CREATE_SCHEDULE_TABLE = "CREATE TABLE IF NOT EXISTS "
            + TABLE_SCHEDULE + " (" + KEY_ID + " INTEGER PRIMARY KEY, " + KEY_MESSAGE_ID + " INTEGER DEFAULT 0, " + KEY_MESSAGE + " TEXT, " +
            KEY_CATEGORY + " INTEGER, " + KEY_LAST_EXEC + " INTEGER DEFAULT 0 " +
            ")";

    /**
     * One row per category in database numbering, where 8 and 9 are swapped relative to the app. A
     * category without a row, or with enabled 0, counts as disabled.
     */
    private static final String CREATE_CATEGORIES_TABLE = "CREATE TABLE IF NOT EXISTS "
            + TABLE_CATEGORIES + " (" + KEY_ID + " INTEGER PRIMARY KEY, " + KEY_ENABLED + " INTEGER DEFAULT 0 " +
            ")";

    ArrayList<Integer> freeCategories;
    /**
     * Needed by the category builders for resources, theme attributes and SharedPreferences.
     */
    Context context;
    SharedPreferences sharedPreferences;
    /**
     * Log tag for the Log.d calls made when userdata or enabled categories are missing.
     */
    String TAG = "Ky_o App";
    String Tag = "Ky_o App";

    /**
     * Only stores the context and builds a list; no database file is opened or created here.
     */
    public DatabaseManager(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;

        freeCategories = new ArrayList<>();
        freeCategories.add(0);
        freeCategories.add(1);
    }

    /**
     * Every statement uses CREATE TABLE IF NOT EXISTS, so onUpgrade and resetDb can call this on a
     * database where some tables already exist without an error.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_MESSAGES_TABLE);
        db.execSQL(CREATE_MESSAGES_EN_TABLE);
        db.execSQL(CREATE_MESSAGES_FR_TABLE);
        db.execSQL(CREATE_HISTORY_TABLE);
        db.execSQL(CREATE_SETTINGS_TABLE);
        db.execSQL(CREATE_USERDATA_TABLE);
        db.execSQL(CREATE_SCHEDULE_TABLE);
        db.execSQL(CREATE_CATEGORIES_TABLE);
    }

    /**
     * Migrates in place instead of dropping data. Each branch adds what older versions lacked, and
     * the final onCreate call creates any table that is still missing.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Below version 8 the English table did not exist. Creating it with the current schema
        // already includes message_f_en, so the ALTER for that column is needed only when coming
        // from exactly 8.
        if (oldVersion < 8) {
            db.execSQL(CREATE_MESSAGES_EN_TABLE);
        }
        if (oldVersion < 10) {
            db.execSQL(CREATE_MESSAGES_FR_TABLE);
            // For every old version below 10, the message table gains the female base column here
            // and userdata gains user_gender a few lines below.
            db.execSQL("ALTER TABLE " + TABLE_MESSAGES + " ADD COLUMN " + KEY_MESSAGE_F + " TEXT");
            if (oldVersion == 8) {
                //von 8 gekommen
                db.execSQL("ALTER TABLE " + TABLE_MESSAGES_EN + " ADD COLUMN " + KEY_MESSAGE_F_EN + " TEXT");
            }
            db.execSQL("ALTER TABLE " + TABLE_USERDATA + " ADD COLUMN " + KEY_GENDER + " INTEGER DEFAULT 0");
        }

        // Runs after the ALTERs so the IF NOT EXISTS statements only create tables that are still
        // absent, such as tables that never existed in the old version.
        onCreate(db);
    }

    /**
     * getReadableDatabase may open or even create the database just to close it. Because
     * SQLiteOpenHelper hands out one shared instance, closing it affects every other caller of
     * this helper.
     */
    public void closeDB() {
        SQLiteDatabase db = this.getReadableDatabase();
        if (db != null && db.isOpen())
            db.close();
    }

    public void initDb() {
    }

    /**
     * Drops all eight tables and recreates them empty, losing messages, translations, history,
     * favorites, userdata, categories and settings. Afterwards every reader that needs getUserdata
     * returns null until row 0 is written again.
     */
    public void resetDb(){
        SQLiteDatabase sqd = getWritableDatabase();

        sqd.execSQL("DROP TABLE IF EXISTS " + TABLE_MESSAGES);
        sqd.execSQL("DROP TABLE IF EXISTS " + TABLE_MESSAGES_EN);
        sqd.execSQL("DROP TABLE IF EXISTS " + TABLE_MESSAGES_FR);
        sqd.execSQL("DROP TABLE IF EXISTS " + TABLE_HISTORY);
        sqd.execSQL("DROP TABLE IF EXISTS " + TABLE_USERDATA);
        sqd.execSQL("DROP TABLE IF EXISTS " + TABLE_SETTINGS);
        sqd.execSQL("DROP TABLE IF EXISTS " + TABLE_SCHEDULE);
        sqd.execSQL("DROP TABLE IF EXISTS " + TABLE_CATEGORIES);

        onCreate(sqd);

    }

    /**
     * Upserts one base message. It tries an UPDATE by id, and when no row matched it adds the id
     * and REPLACEs, which inserts the row. test becomes 1 for an update, 2 for an insert and 102
     * for a failed insert, and only 1 or 2 returns true. favorite, repeats, last_exec and
     * message_f are not written, so an update keeps them and an insert leaves them at their
     * defaults or NULL.
     */
    public boolean updateMessage(Message message) {
        SQLiteDatabase sqd = getWritableDatabase();

        int test;
        int res = 0;

        ContentValues values = new ContentValues();
        values.put("message", message.getMessage());
        values.put("category", message.getCategory());
        values.put("premium", message.getPremium());
        values.put("enabled", message.getEnabled());

        res = sqd.update("message", values, "id=" + message.getMessageId(), null);

        if (res != 0) {
            test = 1;
        } else {
            values.put("id", message.getMessageId());
            // replace returns the new row id, or -1 when the insert failed.
            Long id = sqd.replace("message", null, values);
            if (id == -1)
                test = 102;
            else
                test = 2;
        }

        if (test == 1 || test == 2) {
            return true;
        }
        return false;
    }

    /**
     * Same update-then-REPLACE upsert for the English table, writing only message_en. On an
     * update, message_f_en and the add columns keep their stored values.
     */
    public boolean updateMessageEN(Message message) {
        SQLiteDatabase sqd = getWritableDatabase();

        int test;
        int res = 0;

        ContentValues values = new ContentValues();
        values.put("message_en", message.getMessage());

        res = sqd.update("message_en", values, "id=" + message.getMessageId(), null);

        if (res != 0) {
            test = 1;
        } else {
            values.put("id", message.getMessageId());
            Long id = sqd.replace("message_en", null, values);
            if (id == -1)
                test = 102;
            else
                test = 2;
        }

        if (test == 1 || test == 2) {
            return true;
        }
        return false;
    }

    /**
     * Bulk upsert inside one transaction, so all rows are committed together. If an exception
     * escapes the loop, setTransactionSuccessful is skipped and endTransaction rolls everything
     * back. Only failed inserts are counted. Example: 50 failed inserts still return true and 51
     * return false, and in both cases the rows that succeeded are committed.
     */
    public boolean updateMessages(List<Message> messages) {

        SQLiteDatabase sqd = getWritableDatabase();
        sqd.beginTransaction();
        int numfailed = 0;
        try {
            int res;
            for (Message message : messages) {
                ContentValues values = new ContentValues();
                values.put("message", message.getMessage());
                // Unlike updateMessage, this bulk path also writes the female base text.
                values.put("message_f", message.getMessageFemale());
                values.put("category", message.getCategory());
                values.put("premium", message.getPremium());
                values.put("enabled", message.getEnabled());

                res = sqd.update("message", values, "id=" + message.getMessageId(), null);

                // A matched UPDATE needs nothing more. Only when no row matched does the code fall
                // through to the REPLACE insert.
                if (res != 0) {
                } else {
                    values.put("id", message.getMessageId());
                    Long id = sqd.replace("message", null, values);
                    if (id == -1)
                        numfailed++;
                }
            }
            sqd.setTransactionSuccessful();
        } finally {
            sqd.endTransaction();
        }
        // The result reflects only the failure count; it says nothing about how many rows were
        // updated or inserted.
        return (numfailed <= 50);
    }

    /**
     * English counterpart of updateMessages. It writes message_en and message_f_en under the same
     * transaction and the same limit of 50 failures.
     */
    public boolean updateMessagesEN(List<Message> messages) {

        SQLiteDatabase sqd = getWritableDatabase();
        sqd.beginTransaction();
        int numfailed = 0;
        try {
            int res;
            for (Message message : messages) {
                ContentValues values = new ContentValues();
                values.put("message_en", message.getMessage());
                values.put("message_f_en", message.getMessageFemale());

                res = sqd.update("message_en", values, "id=" + message.getMessageId(), null);

                if (res != 0) {
                } else {
                    values.put("id", message.getMessageId());
                    Long id = sqd.replace("message_en", null, values);
                    if (id == -1)
                        numfailed++;
                }
            }
            sqd.setTransactionSuccessful();
        } finally {
            sqd.endTransaction();
        }
        return (numfailed <= 50);
    }


    /**
     * French counterpart that writes message_fr and message_f_fr. When the first branch's
     * condition is false, the default text is copied into the female column.
     */
    public boolean updateMessagesFR(List<Message> messages) {

        SQLiteDatabase sqd = getWritableDatabase();
        sqd.beginTransaction();
        int numfailed = 0;
        try {
            int res;
            for (Message message : messages) {
                ContentValues values = new ContentValues();
                values.put("message_fr", message.getMessage());
                if (message.getMessageFemale() != "")
                    values.put("message_f_fr", message.getMessageFemale());
                else
                    values.put("message_f_fr", message.getMessage());

                res = sqd.update("message_fr", values, "id=" + message.getMessageId(), null);

                if (res != 0) {
                } else {
                    values.put("id", message.getMessageId());
                    Long id = sqd.replace("message_fr", null, values);
                    if (id == -1)
                        numfailed++;
                }
            }
            sqd.setTransactionSuccessful();
        } finally {
            sqd.endTransaction();
        }
        return (numfailed <= 50);
    }

    /**
     * Builds one Message by id, with text chosen for the device language and the user's gender.
     * Returns null when there is no userdata row or no message row with that id. Repeats and last
     * exec are selected but not set on the result.
     */
    public Message getMessage(int id) {
        SQLiteDatabase sqd = getReadableDatabase();
        Cursor cursor;

        Message message = null;
        String messageText = "";
        int categoryId = 0;
        int premiumStatus = 0;
        int favoriteStatus = 0;

        String language = "en";
        String dbColumnMessage = KEY_MESSAGE_EN;
        String dbColumnMessageF = KEY_MESSAGE_F_EN;
        String dbTableLang = TABLE_MESSAGES_EN;

        User user = getUserdata();
        if (user == null) {
            Log.d(this.TAG, " No Userdata found");
            return null;
        }

        //determine language
        if (Locale.getDefault().getLanguage().equals("de")) {
            // German still joins the English table, so columns 9 and 10 hold English text. The
            // German branches below, however, read only the base columns 1 and 2.
            language = "de";
            dbColumnMessage = KEY_MESSAGE_EN;
            dbColumnMessageF = KEY_MESSAGE_F_EN;
            dbTableLang = TABLE_MESSAGES_EN;
        } else if (Locale.getDefault().getLanguage().equals("fr")) {
            language = "fr";
            dbColumnMessage = KEY_MESSAGE_FR;
            dbColumnMessageF = KEY_MESSAGE_F_FR;
            dbTableLang = TABLE_MESSAGES_FR;
        } else {
            language = "en";
            dbColumnMessage = KEY_MESSAGE_EN;
            dbColumnMessageF = KEY_MESSAGE_F_EN;
            dbTableLang = TABLE_MESSAGES_EN;
        }

        // The result is read by position, and the trailing comments give each index. Inserting or
        // reordering a column means renumbering every getString and getInt below.
        String selectQuery = "SELECT ";

        selectQuery += TABLE_MESSAGES + "." + KEY_ID + ", ";    //[0] Message Id
        selectQuery += TABLE_MESSAGES + "." + KEY_MESSAGE + ", "; //[1] Message
        selectQuery += TABLE_MESSAGES + "." + KEY_MESSAGE_F + ", "; //[2] female Message
        selectQuery += TABLE_MESSAGES + "." + KEY_CATEGORY + ", ";  //[3] Category
        selectQuery += TABLE_MESSAGES + "." + KEY_PREMIUM + ", ";   //[4] premium status

        selectQuery += TABLE_MESSAGES + "." + KEY_ENABLED + ", ";   //[5] enabled status
        selectQuery += TABLE_MESSAGES + "." + KEY_FAVORITE + ", ";  //[6] favorite status

        selectQuery += TABLE_MESSAGES + "." + KEY_REPEATS + ", ";  //[7] repeats
        selectQuery += TABLE_MESSAGES + "." + KEY_LAST_EXEC + ", ";  //[8] last exec day

        selectQuery += dbTableLang + "." + dbColumnMessage + ", "; //[9] lang_Message
        selectQuery += dbTableLang + "." + dbColumnMessageF; //[10]

        selectQuery += " FROM " + TABLE_MESSAGES;
        // The LEFT OUTER JOIN keeps the base row when no translation exists, leaving columns 9 and
        // 10 NULL for the fallback chains to handle.
        selectQuery += " LEFT OUTER JOIN " + dbTableLang + " ON " + TABLE_MESSAGES + "." + KEY_ID + " = " + dbTableLang + "." + KEY_ID;
        selectQuery += " ";
        selectQuery += " WHERE " + TABLE_MESSAGES + "." + KEY_ID + " = " + id;

        cursor = sqd.rawQuery(selectQuery, null);

        if (cursor != null && cursor.moveToFirst()) {
            // For female users in French or English, the chain is female translation (10), then
            // default translation (9), then base text (1). Example: on an English device, if
            // message_f_en is empty and message_en is "Hi", the text is "Hi"; if both are empty,
            // the base text is used.
            if (user.getGender() == 1) {
                switch(language) {
                    case "fr":
                        messageText = cursor.getString(10);
                        if(messageText == null || messageText.isEmpty())
                            messageText = cursor.getString(9);
                        if(messageText == null || messageText.isEmpty())
                            messageText = cursor.getString(1);
                        break;

                    case "de":
                        // A German female user gets message_f, falling back to the base text; no
                        // translation column is consulted.
                        messageText = cursor.getString(2);
                        if(messageText == null || messageText.isEmpty())
                            messageText = cursor.getString(1);
                        break;

                    default:
                        messageText = cursor.getString(10);
                        if(messageText == null || messageText.isEmpty())
                            messageText = cursor.getString(9);
                        if(messageText == null || messageText.isEmpty())
                            messageText = cursor.getString(1);
                        break;
                }
            } else {
                // Any gender other than 1 skips the female columns entirely.
                switch(language) {
                    case "fr":
                        messageText = cursor.getString(9);
                        if(messageText == null || messageText.isEmpty())
                            messageText = cursor.getString(1);
                        break;

                    case "de":
                        // The German default text comes straight from the base column with no
                        // fallback, so a NULL there yields a null text.
                        messageText = cursor.getString(1);
                        break;

                    default:
                        messageText = cursor.getString(9);
                        if(messageText == null || messageText.isEmpty())
                            messageText = cursor.getString(1);
                        break;
                }
            }

            categoryId = cursor.getInt(3);
            premiumStatus = cursor.getInt(4);
            favoriteStatus = cursor.getInt(6);
            int enabledStatus = cursor.getInt(5);

            // Constructor arguments are ordered id, text, category, enabled, premium, while the
            // cursor indices are 3, 5 and 4; keep both orders in mind when changing either.
            message = new Message(
                    id, messageText, categoryId, enabledStatus, premiumStatus
            );
            message.setFavorite(favoriteStatus);
        }
        cursor.close();

        return message;
    }

    /**
     * Picks a random message from the enabled categories, preferring the least-shown ones. It then
     * records the pick by incrementing repeats, setting last_exec to the current day and appending
     * a history row. Returns null when there is no userdata, no enabled category, no matching row,
     * or when every matched row has id 0.
     */
    public Message selectNewCurrentMessage(){
        SQLiteDatabase sqd = getReadableDatabase();
        int UnlockedStatus, currentID, currentCategory, PremiumStatus, currRepeats;
        int favoriteStatus, lastExecDay;

        Message cur_message = null;
        String messageText = "";

        String language = "en";
        String dbColumnMessage = KEY_MESSAGE_EN;
        String dbColumnMessageF = KEY_MESSAGE_F_EN;
        String dbTableLang = TABLE_MESSAGES_EN;

        User user = getUserdata();
        if(user == null){
            Log.d(this.TAG, "changeCurrentMessage" + " No Userdata found");
            return null;
        }
        // With unlocked 0 the query is limited to premium=0 messages; any other value also allows
        // premium ones.
        UnlockedStatus = user.getUnlocked();

        int genderStatus = user.getGender();

        List<Integer> enabled_categories = getEnabledCategories();
        // An empty list would build the invalid clause "IN ()", so the method returns early.
        if(enabled_categories == null || enabled_categories.size() == 0){
            Log.d(this.TAG, "changeCurrentMessage" + " No Categories enabled");
            return null;
        }
        String categoriesQuery = "(";

        // Builds the IN list from app category ids, swapping 8 and 9 back to database numbering.
        // Example: enabled [0, 8, 9] becomes "(0,9,8)".
        for(int i = 0; i < enabled_categories.size(); i++){
            if(i > 0) categoriesQuery += ",";
            Integer temp = enabled_categories.get(i);

            if (temp == 8) temp = 9;
            else if(temp == 9) temp = 8;

            categoriesQuery += temp.toString();
        }
        categoriesQuery +=")";

        //determine language
        if (Locale.getDefault().getLanguage().equals("de")) {
            language = "de";
            dbColumnMessage = KEY_MESSAGE_EN;
            dbColumnMessageF = KEY_MESSAGE_F_EN;
            dbTableLang = TABLE_MESSAGES_EN;
        } else if (Locale.getDefault().getLanguage().equals("fr")) {
            language = "fr";
            dbColumnMessage = KEY_MESSAGE_FR;
            dbColumnMessageF = KEY_MESSAGE_F_FR;
            dbTableLang = TABLE_MESSAGES_FR;
        } else {
            language = "en";
            dbColumnMessage = KEY_MESSAGE_EN;
            dbColumnMessageF = KEY_MESSAGE_F_EN;
            dbTableLang = TABLE_MESSAGES_EN;
        }

        //  SELECT * FROM message WHERE category IN (x,y,z) AND message.premium=(0 or UnlockedStatus)
        String selectQuery = "SELECT ";

        // Same positional layout as getMessage, with indices 0 to 10 read by position inside the
        // loop.
        selectQuery += TABLE_MESSAGES + "." + KEY_ID + ", ";    //[0] Message Id
        selectQuery += TABLE_MESSAGES + "." + KEY_MESSAGE + ", "; //[1] Message
        selectQuery += TABLE_MESSAGES + "." + KEY_MESSAGE_F + ", "; //[2] female Message
        selectQuery += TABLE_MESSAGES + "." + KEY_CATEGORY + ", ";  //[3] Category
        selectQuery += TABLE_MESSAGES + "." + KEY_PREMIUM + ", ";   //[4] premium status

        selectQuery += TABLE_MESSAGES + "." + KEY_ENABLED + ", ";   //[5] enabled status
        selectQuery += TABLE_MESSAGES + "." + KEY_FAVORITE + ", ";  //[6] favorite status

        selectQuery += TABLE_MESSAGES + "." + KEY_REPEATS + ", ";  //[7] repeats
        selectQuery += TABLE_MESSAGES + "." + KEY_LAST_EXEC + ", ";  //[8] last exec day

        selectQuery += dbTableLang + "." + dbColumnMessage + ", "; //[9] lang_Message
        selectQuery += dbTableLang + "." + dbColumnMessageF; //[10] female lang_Message

        selectQuery += " FROM " + TABLE_MESSAGES ;
        selectQuery += " LEFT OUTER JOIN " + dbTableLang + " ON " + dbTableLang + "." + KEY_ID + " = " + TABLE_MESSAGES + "." + KEY_ID + " ";
        selectQuery += " WHERE " + TABLE_MESSAGES + "." + KEY_CATEGORY + " IN ";
        selectQuery += categoriesQuery;
        selectQuery += " AND ";

        // With unlocked 0 the WHERE reads "category IN (...) AND message.premium=0 AND
        // message.enabled=1". With unlocked 1 the premium clause is left out.
        if (UnlockedStatus == 0) { //not premium user
            selectQuery += TABLE_MESSAGES + "." + KEY_PREMIUM + "=0 AND ";
        }

        selectQuery += TABLE_MESSAGES + "." + KEY_ENABLED + "=1";

        List<Message> newList = new ArrayList<>();

        Cursor cursor = sqd.rawQuery(selectQuery,null);

        // Text is resolved for every candidate row with the same gender and language fallbacks as
        // getMessage, so each candidate already carries its display text before the random pick.
        if (cursor != null && cursor.moveToFirst()) {
            do{
                if (genderStatus == 1) {
                    switch(language) {
                        case "fr":
                            messageText = cursor.getString(10);
                            if(messageText == null || messageText.isEmpty())
                                messageText = cursor.getString(9);
                            if(messageText == null || messageText.isEmpty())
                                messageText = cursor.getString(1);
                            break;

                        case "de":
                            messageText = cursor.getString(2);
                            if(messageText == null || messageText.isEmpty())
                                messageText = cursor.getString(1);
                            break;

                        default:
                            messageText = cursor.getString(10);
                            if(messageText == null || messageText.isEmpty())
                                messageText = cursor.getString(9);
                            if(messageText == null || messageText.isEmpty())
                                messageText = cursor.getString(1);
                            break;
                    }
                } else {
                    switch(language) {
                        case "fr":
                            messageText = cursor.getString(9);
                            if(messageText == null || messageText.isEmpty())
                                messageText = cursor.getString(1);
                            break;

                        case "de":
                            messageText = cursor.getString(1);
                            break;

                        default:
                            messageText = cursor.getString(9);
                            if(messageText == null || messageText.isEmpty())
                                messageText = cursor.getString(1);
                            break;
                    }


                }

                currentID = cursor.getInt(0);
                currentCategory = cursor.getInt(3);
                PremiumStatus = cursor.getInt(4);
                int enabledStatus = cursor.getInt(5);
                favoriteStatus = cursor.getInt(6);
                currRepeats = cursor.getInt(7);
                lastExecDay = cursor.getInt(8);

                cur_message = new Message(currentID, messageText, currentCategory, enabledStatus, PremiumStatus);
                cur_message.setFavorite(favoriteStatus);
                cur_message.setRepeats(currRepeats);
                cur_message.setLastExec(lastExecDay);

                // Rows whose id reads as 0 are kept out of the candidate list; if that leaves it
                // empty, the method returns null below.
                if(currentID != 0){
                    newList.add(cur_message);
                }
            } while(cursor.moveToNext());
            cursor.close();
        } else {
            // No matching rows returns null without writing repeats or history.
            cursor.close();
            return null;
        }

        if(newList.isEmpty())
            return null;

        //sort out repeats
        int minValue = newList.get(0).getRepeats();
        for (Message message : newList) {
            if (message.getRepeats() < minValue) {
                minValue = message.getRepeats();
            }
        }

        // A candidate stays if it has the lowest count, or if Helper.messageIsFrozen reports its
        // last_exec as not frozen. Example: repeats [0, 2, 2], where one of the 2s is frozen,
        // keeps the 0 and the unfrozen 2. The minimum itself always passes, so the filtered list
        // has at least one entry.
        List<Message> filteredList = new ArrayList<>();
        for(Message checking : newList){
            if(checking.getRepeats() == minValue || !Helper.messageIsFrozen(checking.getLastExec())) {
                filteredList.add(checking);
            }
        }

        if(filteredList.size() != 0)
            newList = filteredList;

        //decide current message from all possible ones
        int currentMessageIndex;
        int size;

        // size is the last index, so nextInt(size + 1) draws evenly over all indices. Example:
        // three candidates give nextInt(3), a value from 0 to 2.
        size = (newList.size())-1;
        currentMessageIndex = new Random().nextInt(size + 1);

        //set current Msg pointer
        cur_message = newList.get(currentMessageIndex);
        if(cur_message != null) {
            // The in-memory copy is updated first so that updateChosenMessage persists the new
            // count and day, and the history row gets that same day as exec_day.
            cur_message.setRepeats(cur_message.getRepeats() + 1);
            cur_message.setLastExec(Helper.getCurrentDay());

            updateChosenMessage(cur_message);
            addMessageToHistory(cur_message);
            return cur_message;
        }
        return null;
    }

    /**
     * Writes only last_exec and repeats for the chosen id and reports whether a row matched.
     * getReadableDatabase normally returns the same writable handle that getWritableDatabase does.
     */
    private boolean updateChosenMessage(Message message){
        SQLiteDatabase sqd = getReadableDatabase();
        int res;
        ContentValues values = new ContentValues();
        values.put("last_exec", message.getLastExec());
        values.put("repeats", message.getRepeats());
        res = sqd.update("message", values, "id=" + message.getMessageId(), null);

        return res != 0;
    }

    /**
     * All interactions with the history table
     *
     */
    public boolean addMessageToHistory(Message message) {
        // Appends one history row. exec_day comes from the message's lastExec, which the caller
        // must set beforehand, as selectNewCurrentMessage does. insert returns -1 on failure,
        // which maps to false.
        SQLiteDatabase sqd = getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_MESSAGE_ID, message.getMessageId());
        values.put(KEY_EXEC_DAY, message.getLastExec());

        Long id = sqd.insert(TABLE_HISTORY, null, values);
        if(id == -1)
            return false;
        else
            return true;
    }

    /**
     * Returns up to amount history entries, newest first, each built from the joined message and
     * translation rows. A non-null schedule_id limits the result to that schedule. Returns null
     * without userdata and an empty list when no row matches.
     */
    public List<Message> getMessageHistory(int amount, Integer schedule_id) {
        SQLiteDatabase sqd = getReadableDatabase();

        // An amount of 0 means the Constants.MAX_MESSAGE_HISTORY default. A negative amount
        // reaches the query as a negative LIMIT, which SQLite treats as no limit.
        if(amount == 0) amount = Constants.MAX_MESSAGE_HISTORY;

        User user = getUserdata();
        if(user == null){
            Log.d(this.TAG, " No Userdata found");
            return null;
        }

        int genderStatus = user.getGender();

        Cursor cursor = null;
        String language = "en";
        String dbColumnMessage = KEY_MESSAGE_EN;
        // Only the default translation column is tracked here; the female translation columns
        // appear as literals in the switch below.
        String dbTableLang = TABLE_MESSAGES_EN;

        //determine language
        if (Locale.getDefault().getLanguage().equals("de")) {
            language = "de";
            dbColumnMessage = KEY_MESSAGE_EN;
            dbTableLang = TABLE_MESSAGES_EN;
        } else if (Locale.getDefault().getLanguage().equals("fr")) {
            language = "fr";
            dbColumnMessage = KEY_MESSAGE_FR;
            dbTableLang = TABLE_MESSAGES_FR;
        } else {
            language = "en";
            dbColumnMessage = KEY_MESSAGE_EN;
            dbTableLang = TABLE_MESSAGES_EN;
        }

        // SELECT * over three joined tables yields duplicate names such as id, so the reads below
        // use names found in only one table: message_id, exec_day and schedule_id from history,
        // and category and favorite from message.
        String query = "SELECT * FROM " + TABLE_HISTORY;
        // The INNER JOIN drops history rows whose message row no longer exists.
        query += " INNER JOIN " + TABLE_MESSAGES + " ON " + TABLE_HISTORY +"."+ KEY_MESSAGE_ID + " = " + TABLE_MESSAGES + "." + KEY_ID;
        query += " LEFT OUTER JOIN " + dbTableLang + " ON " + TABLE_MESSAGES + "." + KEY_ID + " = " + dbTableLang + "." + KEY_ID + " ";

        if(schedule_id != null)
            query += " WHERE " + TABLE_HISTORY +"."+ KEY_SCHEDULE_ID + " = " + schedule_id;

        // history.id autoincrements, so descending order lists the most recently added entries
        // first, and LIMIT keeps the newest ones.
        query += " ORDER BY " + TABLE_HISTORY +"."+ KEY_ID + " DESC";

        query += " LIMIT " + amount;

        cursor = sqd.rawQuery(query, null);

        List<Message> historyList = new ArrayList<>();

        if(cursor != null && cursor.moveToFirst()) do{
            String messageText = "";
            int messageId = 0;
            int categoryId = 0;
            int favoriteStatus = 0;
            int scheduleId = 0;

            if (genderStatus == 1) {
                switch(language) {
                    case "fr":
                        messageText = cursor.getString(cursor.getColumnIndex("message_f_fr"));
                        if(messageText == null || messageText.isEmpty())
                            messageText = cursor.getString(cursor.getColumnIndex(dbColumnMessage));
                        if(messageText == null || messageText.isEmpty())
                            messageText = cursor.getString(cursor.getColumnIndex(KEY_MESSAGE));
                        break;

                    case "de":
                        messageText = cursor.getString(cursor.getColumnIndex(KEY_MESSAGE_F));
                        if(messageText == null || messageText.isEmpty())
                            messageText = cursor.getString(cursor.getColumnIndex(KEY_MESSAGE));
                        break;

                    default:
                        messageText = cursor.getString(cursor.getColumnIndex("message_f_en"));
                        if(messageText == null || messageText.isEmpty())
                            messageText = cursor.getString(cursor.getColumnIndex(dbColumnMessage));
                        if(messageText == null || messageText.isEmpty())
                            messageText = cursor.getString(cursor.getColumnIndex(KEY_MESSAGE));
                        break;
                }
            } else {
                switch(language) {
                    case "fr":
                        messageText = cursor.getString(cursor.getColumnIndex(dbColumnMessage));
                        if(messageText == null || messageText.isEmpty())
                            messageText = cursor.getString(cursor.getColumnIndex(KEY_MESSAGE));
                        break;

                    case "de":
                        messageText = cursor.getString(cursor.getColumnIndex(KEY_MESSAGE));
                        break;

                    default:
                        messageText = cursor.getString(cursor.getColumnIndex(dbColumnMessage));
                        if(messageText == null || messageText.isEmpty())
                            messageText = cursor.getString(cursor.getColumnIndex(KEY_MESSAGE));
                        break;
                }
            }

            messageId = cursor.getInt(cursor.getColumnIndex(KEY_MESSAGE_ID));
            categoryId = cursor.getInt(cursor.getColumnIndex(KEY_CATEGORY));
            favoriteStatus = cursor.getInt(cursor.getColumnIndex(KEY_FAVORITE));
            scheduleId = cursor.getInt(cursor.getColumnIndex(KEY_SCHEDULE_ID));
            int execDay = cursor.getInt(cursor.getColumnIndex(KEY_EXEC_DAY));

            // enabled and premium are passed as null. The history day goes into lastExec and the
            // schedule id into scheduleTimeId, which is 0 for rows written without one.
            Message nextMessage = new Message(messageId, messageText, categoryId, null, null);
            nextMessage.setFavorite(favoriteStatus);
            nextMessage.setLastExec(execDay);
            nextMessage.setScheduleTimeId(scheduleId);

            historyList.add(nextMessage);
        } while(cursor.moveToNext());
        cursor.close();

        return  historyList;
    }


    /**
     *
     * All interactions with favorites
     *
     */
    public List<Message> getFavorites() {
        // Returns favorited messages sorted by favorite_date, newest first, with text chosen as in
        // getMessage. Returns null when there is no userdata, and also when no message is
        // favorited, rather than an empty list.
        SQLiteDatabase sqd = getReadableDatabase();
        Cursor cursor = null;

        User user = getUserdata();
        if(user == null){
            Log.d(this.TAG, " No Userdata found");
            return null;
        }

        int genderStatus = user.getGender();
        String language = "en";
        String dbColumnMessage = KEY_MESSAGE_EN;
        String dbColumnMessageF = KEY_MESSAGE_F_EN;
        String dbTableLang = TABLE_MESSAGES_EN;

        //determine language
        if (Locale.getDefault().getLanguage().equals("de")) {
            language = "de";
            dbColumnMessage = KEY_MESSAGE_EN;
            dbColumnMessageF = KEY_MESSAGE_F_EN;
            dbTableLang = TABLE_MESSAGES_EN;
        } else if (Locale.getDefault().getLanguage().equals("fr")) {
            language = "fr";
            dbColumnMessage = KEY_MESSAGE_FR;
            dbColumnMessageF = KEY_MESSAGE_F_FR;

            dbTableLang = TABLE_MESSAGES_FR;
        } else {
            language = "en";
            dbColumnMessage = KEY_MESSAGE_EN;
            dbColumnMessageF = KEY_MESSAGE_F_EN;
            dbTableLang = TABLE_MESSAGES_EN;
        }

        // Columns are listed explicitly here, so getColumnIndex(KEY_ID) below resolves to
        // message.id without ambiguity.
        String query = "SELECT " + TABLE_MESSAGES +"."+ KEY_ID;  //0
        query += ", " + TABLE_MESSAGES +"."+ KEY_MESSAGE;    //1
        query += ", " + TABLE_MESSAGES +"."+ KEY_MESSAGE_F;   //2
        query += ", " + TABLE_MESSAGES +"."+ KEY_CATEGORY;   //3
        query += ", " + dbTableLang + "." + dbColumnMessage;   //4
        query += ", " + dbTableLang + "." + dbColumnMessageF;   //5

        query += " FROM " + TABLE_MESSAGES;
        query += " LEFT OUTER JOIN " + dbTableLang + " ON " + dbTableLang +"."+ KEY_ID + " = " + TABLE_MESSAGES + "." + KEY_ID + " ";

        query += " WHERE " + TABLE_MESSAGES +"."+ KEY_FAVORITE + " = 1";
        query += " ORDER BY " + TABLE_MESSAGES +"."+ KEY_FAVORITE_DATE + " DESC";

        cursor = sqd.rawQuery(query, null);

        List<Message> historyList = new ArrayList<>();
        String messageText = "";

        if(cursor != null && cursor.moveToFirst()) do{
            int messageId = 0;
            int categoryId = 0;

            if (genderStatus == 1) {
                switch(language) {
                    case "fr":
                        messageText = cursor.getString(cursor.getColumnIndex("message_f_fr"));
                        if(messageText == null || messageText.isEmpty())
                            messageText = cursor.getString(cursor.getColumnIndex(dbColumnMessage));
                        if(messageText == null || messageText.isEmpty())
                            messageText = cursor.getString(cursor.getColumnIndex(KEY_MESSAGE));
                        break;

                    case "de":
                        messageText = cursor.getString(cursor.getColumnIndex(KEY_MESSAGE_F));
                        if(messageText == null || messageText.isEmpty())
                            messageText = cursor.getString(cursor.getColumnIndex(KEY_MESSAGE));
                        break;

                    default:
                        messageText = cursor.getString(cursor.getColumnIndex("message_f_en"));
                        if(messageText == null || messageText.isEmpty())
                            messageText = cursor.getString(cursor.getColumnIndex(dbColumnMessage));
                        if(messageText == null || messageText.isEmpty())
                            messageText = cursor.getString(cursor.getColumnIndex(KEY_MESSAGE));
                        break;
                }
            } else {
                switch(language) {
                    case "fr":
                        messageText = cursor.getString(cursor.getColumnIndex(dbColumnMessage));
                        if(messageText == null || messageText.isEmpty())
                            messageText = cursor.getString(cursor.getColumnIndex(KEY_MESSAGE));
                        break;

                    case "de":
                        messageText = cursor.getString(cursor.getColumnIndex(KEY_MESSAGE));
                        break;

                    default:
                        messageText = cursor.getString(cursor.getColumnIndex(dbColumnMessage));
                        if(messageText == null || messageText.isEmpty())
                            messageText = cursor.getString(cursor.getColumnIndex(KEY_MESSAGE));
                        break;
                }
            }
            messageId = cursor.getInt(cursor.getColumnIndex(KEY_ID));
            categoryId = cursor.getInt(cursor.getColumnIndex(KEY_CATEGORY));

            Message nextMessage = new Message(messageId, messageText, categoryId, null, null);
            nextMessage.setFavorite(1);
            historyList.add(nextMessage);
        } while(cursor.moveToNext());
        else {
            // Unlike getMessageHistory, an empty result here returns null.
            cursor.close();
            return null;
        }
        cursor.close();

        return historyList;
    }


    /**
     * Sets the favorite flag and stamps favorite_date with the current seconds, both when marking
     * and when unmarking. There is no insert fallback, so it returns false when no message has
     * that id.
     */
    public boolean updateMessageFavorite(int message_id, int favoriteState){
        SQLiteDatabase sqd = getReadableDatabase();

        int res;
        ContentValues values = new ContentValues();

        long date = Helper.getCurrentSeconds();

        values.put("favorite", favoriteState);
        values.put(KEY_FAVORITE_DATE, date);

        res = sqd.update(TABLE_MESSAGES, values, "id=" + message_id, null);

        return res != 0;
    }

    /**
     *
     * All interactions with the userdata table
     *
     */

   public boolean updateName(String name){
       // Upserts the name into userdata row 0. If that row is missing, REPLACE creates it with
       // every other column at its default, e.g. unlocked 0 and gender 0.
       SQLiteDatabase sqd = getWritableDatabase();

       int test = 0;

       int res = 0;
       ContentValues values = new ContentValues();
       values.put("name", name);

       res = sqd.update("userdata", values, "id=" + 0, null);

       if(res != 0) {
           test = 1;
       }else{
           values.put("id", 0);
           Long id = sqd.replace("userdata", null, values);
           if(id == -1)
               test = 102;
           else
               test = 2;
       }

       if(test == 1 || test == 2) {
           return true;
       }
       return false;
   }

    /**
     * Same upsert on row 0 for user_gender. A value of 1 makes the message readers return female
     * texts.
     */
    public boolean updateGender(int gender){
        SQLiteDatabase sqd = getWritableDatabase();

        int test = 0;

        int res = 0;
        ContentValues values = new ContentValues();
        values.put(KEY_GENDER, gender);

        res = sqd.update(TABLE_USERDATA, values, "id=" + 0, null);

        if(res != 0) {
            test = 1;
        }else{
            values.put("id", 0);
            Long id = sqd.replace(TABLE_USERDATA, null, values);
            if(id == -1)
                test = 102;
            else
                test = 2;
        }

        if(test == 1 || test == 2) {
            return true;
        }
        return false;
    }

    /**
     * Reads userdata row 0 and returns null when it does not exist. getMessage,
     * selectNewCurrentMessage, getMessageHistory and getFavorites then return null themselves.
     */
    public User getUserdata(){
        SQLiteDatabase sqd = getReadableDatabase();
        Cursor cursor;
        String selectQuery = "SELECT  * FROM " + TABLE_USERDATA + " WHERE id = " + 0 ;

        cursor = sqd.rawQuery(selectQuery, null);
        User user = null;

        if (cursor != null && cursor.moveToFirst()) {
            String name = cursor.getString(cursor.getColumnIndex(KEY_NAME));
            String email = cursor.getString(cursor.getColumnIndex(KEY_EMAIL));
            int gender = cursor.getInt(cursor.getColumnIndex(KEY_GENDER));
            int unlocked = cursor.getInt(cursor.getColumnIndex(KEY_UNLOCKED));
            int subscribed = cursor.getInt(cursor.getColumnIndex(KEY_SUBSCRIBED));
            int rated = cursor.getInt(cursor.getColumnIndex(KEY_RATED));

            user = new User(name, email, unlocked, subscribed, rated);
            user.setGender(gender);
        }
        cursor.close();

        return user;
    }

    /**
     * Builds one Category per entry of the category names array, where index i is the app category
     * id. It attaches theme-dependent drawables, the enabled flag from the database and the unlock
     * state from the user. Works without userdata by treating unlocked and gender as 0.
     */
    public List<Category> getAllCategories(boolean plusOneCategory){
        List<Integer> enabledCategories = getEnabledCategories();
        List<Category> listCategories = new ArrayList<>();

        int unlocked = 0;
        User user = getUserdata();
        if(user != null)
            unlocked = user.getUnlocked();
        // Any nonzero gender selects the female name array below.
        int genderStatus = user != null ? user.getGender() : 0;

        Resources res = this.context.getResources();
        String[] categoryNames;
        TypedArray categoryBackgrounds;
        TypedArray categoryBackgroundsBlurred;
        TypedArray categoryIcons;
        TypedArray categoryIconsRound;

        if(genderStatus == 0)
            categoryNames = res.getStringArray(R.array.category_names);
        else
            categoryNames = res.getStringArray(R.array.category_names_f);

        sharedPreferences = this.context.getSharedPreferences(Constants.PREFERENCES, Context.MODE_PRIVATE);
        // A stored theme value of 2 selects the non-light arrays. Any other value, including the
        // default 0 when the preference is absent, selects the _light arrays.
        if (sharedPreferences.getInt(Constants.APP_THEME, 0) != 2) {
            categoryBackgrounds = res.obtainTypedArray(R.array.category_backgrounds_light);
            categoryBackgroundsBlurred = res.obtainTypedArray(R.array.category_backgrounds_blurred_light);
            categoryIcons = res.obtainTypedArray(R.array.category_icons_light);
            categoryIconsRound = res.obtainTypedArray(R.array.category_icons_round_light);
        }
        else {
            categoryBackgrounds = res.obtainTypedArray(R.array.category_backgrounds);
            categoryBackgroundsBlurred = res.obtainTypedArray(R.array.category_backgrounds_blurred);
            categoryIcons = res.obtainTypedArray(R.array.category_icons);
            categoryIconsRound = res.obtainTypedArray(R.array.category_icons_round);
        }

        // Fallback drawables from the current theme, used for any index where hasValue reports
        // that the array holds no value.
        Drawable defaultIcon = Helper.getThemedIconDrawable(this.context, R.attr.ico_positiv_denken);
        Drawable defaultIconRound = Helper.getThemedIconDrawable(this.context, R.attr.ico_r_positiv_denken);
        Drawable defaultBackground = Helper.getThemedIconDrawable(this.context, R.attr.bg_positiv);
        Drawable defaultBackgroundBlurred = Helper.getThemedIconDrawable(this.context, R.attr.bg_blur_positiv);

        for(int i = 0; i < categoryNames.length; i++){
            int unlockStatus = 0;
            int isEnabled = 0;
            String name = categoryNames[i];
            // (i+1) <= 3 makes indices 0, 1 and 2 unlocked for everyone. A user with unlocked 1
            // gets every index unlocked.
            if(unlocked == 1 || (i+1) <= 3)
                unlockStatus = 1;
            Drawable icon;
            if(categoryIcons.hasValue(i))
                icon = categoryIcons.getDrawable(i);
            else
                icon = defaultIcon;

            Drawable iconRound;
            if(categoryIconsRound.hasValue(i))
                iconRound = categoryIconsRound.getDrawable(i);
            else
                iconRound = defaultIconRound;

            Drawable background;
            if(categoryBackgrounds.hasValue(i))
                background = categoryBackgrounds.getDrawable(i);
            else
                background = defaultBackground;

            Drawable backgroundBlurred;
            if(categoryBackgroundsBlurred.hasValue(i))
                backgroundBlurred = categoryBackgroundsBlurred.getDrawable(i);
            else
                backgroundBlurred = defaultBackgroundBlurred;


            // getEnabledCategories already returns app numbering, so it is compared with i
            // directly, without swapping 8 and 9.
            if(enabledCategories != null && enabledCategories.contains(i))
                isEnabled = 1;

            Category newCategory = new Category(i, name);
            newCategory.setUnlocked(unlockStatus);
            newCategory.setEnabled(isEnabled);
            newCategory.setIconRound(iconRound);
            newCategory.setIcon(icon);
            newCategory.setBackground(background);
            newCategory.setBackgroundBlur(backgroundBlurred);
            // With plusOneCategory true, indices 8 and 10 are left out. Example: 12 names give a
            // list of 10 categories, and the list position no longer equals the category id after
            // index 7.
            if(!plusOneCategory || (i != 8 && i != 10))
                listCategories.add(newCategory);
        }
        // TypedArrays must be recycled after use; the drawables already taken from them stay
        // usable.
        categoryBackgrounds.recycle();
        categoryBackgroundsBlurred.recycle();
        categoryIcons.recycle();
        categoryIconsRound.recycle();

        return listCategories;
    }

    /**
     * Single-category form of getAllCategories. With ignoreEnableStatus true, the categories table
     * is not queried and enabled stays 0. It always uses the default name array, regardless of
     * gender.
     */
    public Category getCategory(int id, boolean ignoreEnableStatus){
        int categoryEnabled = 0;

        // categories 8 and 9 are stored swapped in the database
        int dbId = id;
        if(id == 8) dbId = 9;
        else
            if(id == 9) dbId = 8;

        if(!ignoreEnableStatus  ){
            SQLiteDatabase sqd = getReadableDatabase();
            Cursor cursor;


            // A row is returned only when that database id exists with enabled 1, so any match
            // means the category is enabled.
            String query = "SELECT * FROM " + TABLE_CATEGORIES + " WHERE id = " + dbId + " AND " + KEY_ENABLED + " = 1";

            cursor = sqd.rawQuery(query, null);
            if(cursor != null && cursor.moveToFirst()){
                categoryEnabled = 1;
            }
            cursor.close();
        }
        int unlocked = 0;
        User user = getUserdata();
        if(user != null)
            unlocked = user.getUnlocked();

        Resources res = this.context.getResources();
        String[] categoryNames = res.getStringArray(R.array.category_names);

        TypedArray categoryBackgrounds;
        TypedArray categoryBackgroundsBlurred;
        TypedArray categoryIcons;
        TypedArray categoryIconsRound;

        sharedPreferences = this.context.getSharedPreferences(Constants.PREFERENCES, Context.MODE_PRIVATE);
        if (sharedPreferences.getInt(Constants.APP_THEME, 0) != 2) {
            categoryBackgrounds = res.obtainTypedArray(R.array.category_backgrounds_light);
            categoryBackgroundsBlurred = res.obtainTypedArray(R.array.category_backgrounds_blurred_light);
            categoryIcons = res.obtainTypedArray(R.array.category_icons_light);
            categoryIconsRound = res.obtainTypedArray(R.array.category_icons_round_light);
        }
        else {
            categoryBackgrounds = res.obtainTypedArray(R.array.category_backgrounds);
            categoryBackgroundsBlurred = res.obtainTypedArray(R.array.category_backgrounds_blurred);
            categoryIcons = res.obtainTypedArray(R.array.category_icons);
            categoryIconsRound = res.obtainTypedArray(R.array.category_icons_round);
        }

        Drawable defaultIcon = Helper.getThemedIconDrawable(this.context, R.attr.ico_positiv_denken);
        Drawable defaultIconRound = Helper.getThemedIconDrawable(this.context, R.attr.ico_r_positiv_denken);
        Drawable defaultBackground = Helper.getThemedIconDrawable(this.context, R.attr.bg_positiv);
        Drawable defaultBackgroundBlurred = Helper.getThemedIconDrawable(this.context, R.attr.bg_blur_positiv);

        // Ids at or past the length of the names array return null.
        if(id >= categoryNames.length){
            return null;
        }
        int unlockStatus = 0;
        String name = categoryNames[id];
        if(unlocked == 1 || (id+1) <= 3)
            unlockStatus = 1;
        Drawable icon;
        if(categoryIcons.hasValue(id))
            icon = categoryIcons.getDrawable(id);
        else
            icon = defaultIcon;

        Drawable iconRound;
        if(categoryIconsRound.hasValue(id))
            iconRound = categoryIconsRound.getDrawable(id);
        else
            iconRound = defaultIconRound;

        Drawable background;
        if(categoryBackgrounds.hasValue(id))
            background = categoryBackgrounds.getDrawable(id);
        else
            background = defaultBackground;

        Drawable backgroundBlurred;
        if(categoryBackgroundsBlurred.hasValue(id))
            backgroundBlurred = categoryBackgroundsBlurred.getDrawable(id);
        else
            backgroundBlurred = defaultBackgroundBlurred;
        categoryBackgrounds.recycle();
        categoryBackgroundsBlurred.recycle();
        categoryIcons.recycle();
        categoryIconsRound.recycle();

        Category newCategory = new Category(id, name);
        newCategory.setUnlocked(unlockStatus);
        newCategory.setEnabled(categoryEnabled);
        newCategory.setIconRound(iconRound);
        newCategory.setIcon(icon);
        newCategory.setBackground(background);
        newCategory.setBackgroundBlur(backgroundBlurred);

        return newCategory;
    }

    /**
     * Turns a category on or off by app id, swapping 8 and 9 to database numbering before an
     * update-then-REPLACE upsert. A new row inserted by REPLACE takes the given state.
     */
    public boolean updateCategory(int id, int state){

        List<Integer> enabledCategories = getEnabledCategories();
        // Disabling is refused while fewer than two categories are enabled. Example: with only [3]
        // enabled, updateCategory(3, 0) returns false; the check counts enabled rows and does not
        // look at which id is being disabled.
        if(state == 0 && (enabledCategories == null || enabledCategories.size() < 2))
            return false;

        if(id == 8) id = 9;
        else
        if(id == 9) id = 8;

        SQLiteDatabase sqd = getReadableDatabase();

        int test;

        int res = 0;
        ContentValues values = new ContentValues();
        values.put("enabled", state);

        res = sqd.update(TABLE_CATEGORIES, values, "id=" + id, null);

        if(res != 0) {
            test = 1;
        }else{
            values.put("id", id);
            Long rowId = sqd.replace(TABLE_CATEGORIES, null, values);
            if(rowId == -1)
                test = 102;
            else
                test = 2;
        }

        if(test == 1 || test == 2) {
            return true;
        }
        return false;
    }

    /**
     * Returns the app-numbered ids of all enabled categories. It always returns a list, which is
     * empty when none is enabled.
     */
    public List<Integer> getEnabledCategories(){
        SQLiteDatabase sqd = getReadableDatabase();
        Cursor cursor;
        String selectQuery = "SELECT  * FROM " + TABLE_CATEGORIES + " WHERE enabled = " + 1 ;

        cursor = sqd.rawQuery(selectQuery, null);
        List<Integer> IDs = new ArrayList<>();

        // looping through all rows and adding to list
        if (cursor != null && cursor.moveToFirst()) {
            do {
                int id = cursor.getInt(cursor.getColumnIndex(KEY_ID));

                // Converts database numbering back to app numbering, the reverse of the swap in
                // updateCategory.
                if(id == 8) id = 9;
                else
                if(id == 9) id = 8;

                IDs.add(id);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return IDs;
    }

    /**
     * Stores the email and sets subscribed to 1 on row 0. Unlike the name and gender writers there
     * is no insert fallback, so it returns false when the user row is missing.
     */
    public boolean updateNewsletterSubscription(String email){
        SQLiteDatabase sqd = getReadableDatabase();

        int res;
        ContentValues values = new ContentValues();
        values.put("email", email);
        values.put("subscribed", 1);

        res = sqd.update("userdata", values, "id=" + 0, null);
        return res != 0;
    }

    /**
     * Sets unlocked on row 0 with no insert fallback, returning false when the row does not exist.
     * The value decides the premium filter and category unlocks elsewhere in this class.
     */
    public boolean updateUnlocked(int unlocked){
        SQLiteDatabase sqd = getReadableDatabase();

        int res;
        ContentValues values = new ContentValues();
        values.put("unlocked", unlocked);

        res = sqd.update("userdata", values, "id=" + 0, null);
        return res != 0;
    }

    /**
     * Writes rated through raw SQL and always returns true without checking whether row 0 exists.
     * The quoted number is stored as an integer through the column's INTEGER affinity.
     */
    @Deprecated
    public boolean updateRated(int rated){
        SQLiteDatabase sqd = getReadableDatabase();
        String updateQuery = "UPDATE userdata SET rated = '" + rated + "' WHERE id = 0";
        sqd.execSQL(updateQuery);
        return true;
    }

    /**
     * Upserts the time value for a schedule slot whose settings id comes from
     * Helper.getScheduleOptionValue. A row created here keeps the default enabled 0.
     */
    public boolean updateScheduleTime(ScheduleTime scheduleTime, int value){
        SQLiteDatabase sqd = getWritableDatabase();
        int res = 0;
        int test;
        ContentValues values = new ContentValues();
        int id = Helper.getScheduleOptionValue(scheduleTime);

        values.put(KEY_VALUE, value);

        res = sqd.update(TABLE_SETTINGS, values, "id=" + id, null);

        if(res != 0) {
            test = 1;
        }else{
            values.put("id", id);

            Long rowId = sqd.replace(TABLE_SETTINGS, null, values);
            if(rowId == -1)
                test = 102;
            else
                test = 2;
        }

        return test == 1 || test == 2;
    }

    /**
     * Upserts the enabled flag of a schedule slot. Only when the row is new, value is seeded with
     * Helper.getScheduleDefaultTime instead of the column default 0.
     */
    public boolean updateScheduleEnable(ScheduleTime scheduleTime, int enabled){
        SQLiteDatabase sqd = getWritableDatabase();
        int res;
        int test;
        ContentValues values = new ContentValues();
        int id = Helper.getScheduleOptionValue(scheduleTime);

        values.put(KEY_ENABLED, enabled);

        res = sqd.update(TABLE_SETTINGS, values, "id=" + id, null);

        if(res != 0) {
            test = 1;
        }else{
            values.put("id", id);
            values.put(KEY_VALUE, Helper.getScheduleDefaultTime(scheduleTime));

            Long rowId = sqd.replace(TABLE_SETTINGS, null, values);
            if(rowId == -1)
                test = 102;
            else
                test = 2;
        }

        if(test == 1 || test == 2) {
            return true;
        }
        return false;
    }

    /**
     * Returns null when the slot maps to id 0 or when no settings row exists for it yet, for
     * example before any call to updateScheduleTime or updateScheduleEnable.
     */
    public Schedule getScheduleValue(ScheduleTime scheduleTime){
        SQLiteDatabase sqd = getReadableDatabase();

        int id = Helper.getScheduleOptionValue(scheduleTime);
        if(id == 0){
            return null;
        }
        Cursor cursor;
        String selectQuery = "SELECT  * FROM " + TABLE_SETTINGS + " WHERE id = " + id ;

        cursor = sqd.rawQuery(selectQuery, null);
        Schedule schedule = null;

        if (cursor != null && cursor.moveToFirst()) {
            int value = cursor.getInt(cursor.getColumnIndex(KEY_VALUE));
            int enabled = cursor.getInt(cursor.getColumnIndex(KEY_ENABLED));

            schedule = new Schedule(scheduleTime, value, enabled);
        } else {
            cursor.close();
            return null;
        }
        cursor.close();

        return schedule;
    }

    /**
     * Summarizes all settings rows into a code. The morning, afternoon and evening ids count as
     * one group and the daily id as the other, and a row counts only when its enabled flag is 1.
     */
    public int scheduleEmptyCheck(){
        SQLiteDatabase sqd = getReadableDatabase();
        Cursor cursor;
        String selectQuery = "SELECT * FROM " + TABLE_SETTINGS;

        cursor = sqd.rawQuery(selectQuery, null);
        boolean morningEnabled = false;
        boolean eveningEnabled = false;

        // every settings row is inspected
        if (cursor != null && cursor.moveToFirst()) {
            do {
            if((cursor.getInt(cursor.getColumnIndex("id")) == Constants.IDENTIFIER_MORNING || cursor.getInt(cursor.getColumnIndex("id")) == Constants.IDENTIFIER_AFTERNOON || cursor.getInt(cursor.getColumnIndex("id")) == Constants.IDENTIFIER_EVENING)
                    && cursor.getInt(cursor.getColumnIndex(KEY_ENABLED)) == 1)
                morningEnabled = true;
            else
            if((cursor.getInt(cursor.getColumnIndex("id")) == Constants.IDENTIFIER_DAILY) && cursor.getInt(cursor.getColumnIndex(KEY_ENABLED)) == 1)
                eveningEnabled = true;
            } while (cursor.moveToNext());
            cursor.close();

            // Returns 0 when both groups have an enabled row, 2 when only one group does and 1
            // when neither does. An empty table also returns 1. Example: morning enabled with
            // daily disabled gives 2.
            if(morningEnabled || eveningEnabled){
                if(morningEnabled && eveningEnabled)
                    return 0;
                else
                    return 2;
            } else {
                return 1;
            }
        }
        cursor.close();

        return 1;
    }

    /**
     * Reads the stored dataset version for a language from settings and returns 0 when that row
     * does not exist yet.
     */
    public int getDatasetVersion(Languages language){
        SQLiteDatabase sqd = getReadableDatabase();
        Cursor cursor;

        int id = Constants.IDENTIFIER_DATASETVERSION;

        // EN and FR use their own ids; any other language value keeps the general
        // IDENTIFIER_DATASETVERSION id.
        switch(language) {
            case EN:
                id = Constants.IDENTIFIER_DATASETVERSION_EN;
                break;

            case FR:
                id = Constants.IDENTIFIER_DATASETVERSION_FR;
                break;
        }

        String query = "SELECT * FROM " + TABLE_SETTINGS + " WHERE id = " + id;

        cursor = sqd.rawQuery(query, null);

        int version = 0;

        if (cursor != null && cursor.moveToFirst()) {
            version = cursor.getInt(cursor.getColumnIndex(KEY_VALUE));
        }
        cursor.close();

        return version;
    }

    /**
     * Stores a dataset version under the same language-to-id mapping as getDatasetVersion, using
     * an update-then-REPLACE upsert. A new row keeps enabled at 0.
     */
    public boolean setDatasetVersion(Languages language, int version){
        SQLiteDatabase sqd = getWritableDatabase();
        int res;
        boolean test;
        ContentValues values = new ContentValues();
        int id = Constants.IDENTIFIER_DATASETVERSION;

        switch(language) {
            case EN:
                id = Constants.IDENTIFIER_DATASETVERSION_EN;
                break;

            case FR:
                id = Constants.IDENTIFIER_DATASETVERSION_FR;
                break;
        }

        values.put(KEY_VALUE, version);

        res = sqd.update(TABLE_SETTINGS, values, "id=" + id, null);

        if(res != 0) {
            test = true;
        }else{
            values.put("id", id);

            Long rowId = sqd.replace(TABLE_SETTINGS, null, values);
            if(rowId == -1)
                test = false;
            else
                test = true;
        }

        return test;
    }


    /**
     *
     * for FIRST interactions up to now
     *
     */
    @Deprecated
    public boolean createUserdata(String name){
        // Plain insert of row 0 with a name. Because id is the primary key, insert returns -1 and
        // this returns false when the row already exists, whereas updateName would update it.
        SQLiteDatabase db = getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_NAME, name);
        values.put("id", 0);

        Long id = db.insert(TABLE_USERDATA, null, values);

        if(id == -1)
            return false;
        else
            return true;
    }

    /**
     * Returns every base message, highest id first, with only the base text. Translation, gender,
     * favorite and repeats data are not included. Returns an empty list when the table is empty.
     */
    public List<Message> getAllMessages() {
        List<Message> messageList = new ArrayList<>();

        // Select All Query
        String selectQuery = "SELECT * FROM " + TABLE_MESSAGES + " ORDER BY " + KEY_ID + " DESC";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor != null && cursor.moveToFirst()) {
            do {
                String message = cursor.getString(cursor.getColumnIndex(KEY_MESSAGE));
                int id = cursor.getInt( cursor.getColumnIndex(KEY_ID) );
                int category = cursor.getInt( cursor.getColumnIndex(KEY_CATEGORY) );
                int premium = cursor.getInt( cursor.getColumnIndex(KEY_PREMIUM) );
                int enabled = cursor.getInt( cursor.getColumnIndex(KEY_ENABLED) );

                // Adding message to list
                messageList.add(new Message(id, message, category, enabled, premium));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return messageList;
    }
}
