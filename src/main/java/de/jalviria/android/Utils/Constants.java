/*
 * Holds app-wide fixed values: boolean switches, preference file and key names, default schedule
 * times in minutes since midnight, schedule identifiers, notification and purchase codes, service
 * endpoints and keys. Helper reads many of them, including the preference file and theme key, the
 * schedule minutes and identifiers, the cooldown, the companion app's package name and the secret
 * mixed into license hashes. The nested LINK interface holds per-language legal-page URLs, and
 * Helper picks one of them by the device locale.
 */
package de.jalviria.android.Utils;

public final class Constants {
    /**
     * Boolean switches; FILTER_MESSAGES is the only one set to true.
     */
    public static final boolean SET_TO_FUTURE_TIME = false;
    public static final boolean DAILY_MESSAGE_LIMIT = false;
    public static final boolean ADMOB_DEV = false;
    public static final boolean ADMOB_DEV_TESTAD = false;
    public static final boolean TEST_BACKGROUNDS = false;
    public static final boolean TEST_AD_PUSH_NOTIFICATIONS = false;
    public static final boolean AD_NOTIF_TEST = false;
    public static final boolean CRASH_HEADERLOGO = false;
    public static final boolean DEBUG_FINAL = false;
    public static final boolean DEBUG = false;
    public static final boolean FILTER_MESSAGES = true;
    public static final boolean LOG_ENABLED = false;
    public static final String NOTIFICATION_CHANNEL_ID = "ky_o_channel_id_01";
    //AdMob Strings
    public static final String ADMOB_AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";
    public static final String ADMOB_APP_ID = "ca-app-pub-0000000000000000~0000000000";
    // kyo static values
    public static final String KYO_LOG_TAG = "Ky_o App";
    /**
     * This is an Android package name, not a web address: Helper.subliminalAppInstalled looks it
     * up through PackageManager.
     */
    public static final String KYO_SUBLIMINAL_URL = "de.jalviria.subliminal";
    public static final String SUBLIMINAL_APP_STORE_URI = "https://play.google.com/store/apps/details?id=de.jalviria.subliminal";
    /**
     * Default times in minutes since midnight, read as hours = value/60 and minutes = value%60, so
     * 540 is 9:00, 840 is 14:00, 1200 is 20:00 and 300 is 5:00.
     */
    public static final int DEFAULT_MORNING_MIN = 540;
    public static final int DEFAULT_AFTERNOON_MIN = 840;
    public static final int DEFAULT_EVENING_MIN = 1200;
    public static final int DEFAULT_DAILY_MIN = 300;
    /**
     * SharedPreferences file name. Helper.getThemeSelected reads the APP_THEME int from it, where
     * 2 means dark and any other value means light.
     */
    public static final String PREFERENCES = "kyopreferences";
    public static final String APP_THEME = "APP_THEME";
    public static final String SCHEDULE_TIME_IDENTIFIER = "scheduletimeid";
    public static final int MAX_MESSAGE_HISTORY = 99999;
    /**
     * Helper.messageIsFrozen compares this against the number of days since a stored epoch-day
     * number.
     */
    public static final int MSG_COOLDOWN = 60; //in days!
    public static final int MAX_CATEGORIES = 12;
    public static final int CATEGORIES_UNLOCKED = 3;
    /**
     * Schedule option values that Helper.getScheduleOptionValue and getScheduleOptionId map to and
     * from ScheduleTime. They are switch case labels there, so each value must stay distinct.
     */
    public static final int IDENTIFIER_MORNING = 9;
    public static final int IDENTIFIER_AFTERNOON = 14;
    public static final int IDENTIFIER_EVENING = 20;
    public static final int IDENTIFIER_DAILY = 24;
    public static final int IDENTIFIER_SCHEDULE_DEFAULT = 1000;
    public static final int IDENTIFIER_CURRENT_MSG = 77;
    public static final int IDENTIFIER_DATASETVERSION = 101;
    public static final int IDENTIFIER_DATASETVERSION_EN = 102;
    public static final int IDENTIFIER_DATASETVERSION_FR = 103;
    public static final int AD_WINDOW_DURATION = 1;
    public static final int NEW_APP_ADD_NOTIF_ID = 234527;
    public static final String START_COUNT_NEW_APP = "START_COUNT_NEW_APP";
    public static final String NEW_THEME_POPUP_SHOWN = "NEW_THEME_POPUP_SHOWN";
    public static final int APP_SKIP_COUNT = 2;
    public static final String NEW_CAT_UNLOCK = "NEW_CAT_UNLOCK";
    public static final String SUBLIMINAL_ADS_SCHEDULED = "SUBLIMINAL_ADS_SCHEDULED";
    // request code for the purchase flow
    public static final int RC_PURCHASE_REQUEST = 10001;
    // SKU for our product: the premium upgrade
    public static final String SKU_PREMIUM = "kyo.premium";
    public static final int IAB_PURCHASE_FAILED = 101;
    public static final int IAB_PURCHASE_FAILED_PAYLOAD_PROBLEM = 102;
    /**
     * The key is split over concatenated literals, which Java joins into one constant string at
     * compile time.
     */
    public static final String base64EncodedPublicKey =
            "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAkdhb8Cwcbw+gn5oOO" +
                    "/PGqmTAd6LnILG5iS3xHtLBVgENMpXT0LMS5ezfTJVmD5Isvi9l1UhoXOG" +
                    "ZY2bxcozQF1BDZChAdbRVA9QzgeTp5WYbU30+MlvO90iSNBBK9hOetgvqH5laFmpZ" +
                    "LJG++kiCSRaF+LalfD2eUS5lqqUp39k3UyOfOEpzWNWFFnzyHnrYU3T" +
                    "bapZO5u24ooPYdfRkgebkcCo8rJowBcAjA5rVGWbHNkFainY83X4DxBhpt" +
                    "+P3V2NI5TxYo1ufBBKwF311WVkMn10x1DIYL04" +
                    "/5y0WvKkUPAruyeYW5uKw3Br6Zo5AgOfZlEvtiQ6AJYE62tO7jQIDAQAB";

    public static final String KYO_API_URL = "https://backend.example/api/";
    public static final String KYO_API_TOKEN = "YOUR_API_TOKEN";
    /**
     * Appended to the upper-cased username before SHA-1 hashing in Helper.checkLicense, so
     * changing it changes every expected license code.
     */
    public static final String KYO_SECRET_KEY = "YOUR_SECRET_KEY";
    public static final String URL_IMPRESSUM = "https://appsite.example/impressum";
    public static final String URL_DATENSCHUTZ = "https://appsite.example/datenschutz";
    public static final String URL_WWW = "https://appsite.example/";
    public static final String MC_APIKEY = "YOUR_MAILCHIMP_API_KEY";
    public static final String MC_LISTID = "YOUR_MAILCHIMP_LIST_ID";
    public static final String MC_APIBASE = "us14";
    public static final String SEND_IN_BLUE_API_KEY = "";

    /**
     * Per-language legal-page URLs. Helper returns the DE or FR variant when the locale language
     * starts with de or fr, and the EN variant otherwise.
     */
    public interface LINK {
        String IMPRESSUM_DE = "https://appsite.example/impressum/";
        String IMPRESSUM_EN = "https://appsite.example/impressum-englisch/";
        String IMPRESSUM_FR = "https://appsite.example/impressum-franzoesisch/";
        String DATENSCHUTZ_DE = "https://appsite.example/datenschutz/";
        String DATENSCHUTZ_EN = "https://appsite.example/datenschutz-englisch/";
        String DATENSCHUTZ_FR = "https://appsite.example/datenschutz-franzoesisch/";
    }

}
