/*
 * Static helpers covering theme lookup and themed icons, a persisted per-install random ID, device
 * info as JSON, message text formatting with name insertion and non-breaking spaces,
 * locale-dependent links and time strings, name and email checks, mappings between ScheduleTime
 * and Constants values, day-based cooldowns and a SHA-1 license check. The cached install ID is
 * the only shared state: id fills it once, under the class lock, from SharedPreferences or from a
 * fresh UUID, and getDeviceId wraps that call. Times are minutes since midnight throughout;
 * getHourFromAbsTime, getMinFromAbsTime and getAbsoluteTime split and join them.
 */
package de.jalviria.android.Utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;

import de.jalviria.android.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class Helper {
    /**
     * Cache of the install ID, filled by id on its first call and reused for the rest of the
     * process lifetime.
     */
    private static String uniqueID = null;
    private static final String PREF_UNIQUE_ID = "PREF_UNIQUE_ID";


    /**
     * Returns DARK only when the stored APP_THEME int is 2. A null context, a missing key (read as
     * 0) or any other value gives LIGHT.
     */
    public static KyoTheme getThemeSelected(Context context)
    {
        if(context != null) {
            int theme = context.getSharedPreferences(Constants.PREFERENCES, Context.MODE_PRIVATE).getInt(Constants.APP_THEME, 0);
            if (theme == 2) {
                //DARK
                return KyoTheme.DARK;
            } else //default is light
            {
                return KyoTheme.LIGHT;
            }
        }
        else
        {
            return KyoTheme.LIGHT;
        }
    }


    /**
     * getPackageInfo throws NameNotFoundException when the package named by KYO_SUBLIMINAL_URL is
     * absent, and that exception is what turns the result to false.
     */
    public static boolean subliminalAppInstalled(Context context) {
        PackageManager pm = context.getPackageManager();
        boolean app_installed = true;

        try {
            pm.getPackageInfo(Constants.KYO_SUBLIMINAL_URL, PackageManager.GET_ACTIVITIES);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            app_installed = false;
        }
        return app_installed;
    }

    /**
     * Any exception from id, such as a null context before the ID is cached, yields the fixed
     * string no_device_id.
     */
    public static String getDeviceId(Context c) {
        try {
            return id(c);
        }
        catch(Exception e)
        {
            return "no_device_id";
        }
    }

    /**
     * imageResource is a theme attribute id, not a drawable id. It is resolved against LightTheme
     * or DarkTheme, following getThemeSelected, and the drawable it points to is loaded; an
     * attribute the theme does not set resolves to id 0.
     */
    public static Drawable getThemedIconDrawable(Context c, int imageResource) {
        int resource = getThemeSelected(c) == KyoTheme.LIGHT?R.style.LightTheme:R.style.DarkTheme;
        int[] attribute = new int[] {imageResource};
        TypedArray array = c.getTheme().obtainStyledAttributes(resource, attribute);
        int imageId = array.getResourceId(0, 0);
        // The TypedArray must be recycled, and only after the resource id has been read from it.
        array.recycle();
        return c.getResources().getDrawable(imageId);
    }


    /**
     * Synchronized so that concurrent first calls create and store a single UUID. The ID lives in
     * its own preference file and so survives restarts; apply writes in the background, but the
     * static cache already holds the value.
     */
    public synchronized static String id(Context context) {
        if (uniqueID == null) {
            SharedPreferences sharedPrefs = context.getSharedPreferences(
                    PREF_UNIQUE_ID, Context.MODE_PRIVATE);
            uniqueID = sharedPrefs.getString(PREF_UNIQUE_ID, null);
            if (uniqueID == null) {
                uniqueID = UUID.randomUUID().toString();
                if(uniqueID.equals(""))
                {
                    Log.e(Constants.KYO_LOG_TAG, "error creating UUID");
                }
                SharedPreferences.Editor editor = sharedPrefs.edit();
                editor.putString(PREF_UNIQUE_ID, uniqueID);
                editor.apply();
            }
        }
        return uniqueID;
    }

    /**
     * Builds {"deviceinfo": {...}} from Build fields. osversion is the SDK level followed by "
     * Version: " and the release string. Returns null only when a put throws JSONException.
     */
    public static JSONObject getDeviceInfo()
    {
        JSONObject devinfo = new JSONObject();
        try {

            JSONObject deviceinfo = new JSONObject();
            deviceinfo.put("device", Build.DEVICE);
            deviceinfo.put("manufacturer", Build.MANUFACTURER);
            deviceinfo.put("model", Build.MODEL);
            deviceinfo.put("brand", Build.BRAND);
            deviceinfo.put("osversion", Build.VERSION.SDK_INT + " Version: " + Build.VERSION.RELEASE);
            deviceinfo.put("securitypatch", Build.VERSION.SECURITY_PATCH);
            devinfo.put("deviceinfo", deviceinfo);

            return devinfo;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Fills the name markers: '$' becomes ", N" and '#' becomes "N, ". For example, name N with
     * "#go on$" gives "N, go on, N". A null or empty name drops both markers. The text then passes
     * through applynobreakspace.
     */
    public static String insertNameInMessage(String name, String message) {
        String s;
        if(name == null || name.equals(""))
        {
            s = message.replace("$","");
            s = s.replace("#", "");
        }
        else {
            s = message.replace("$", ", " + name);  //End of message
            s = s.replace("#", name + ", ");     //Begin of Message
        }
        s = applynobreakspace(s);
        return s;
    }

    /**
     * Turns the spaces inside each <nobreak>…</nobreak> span into U+00A0 so the span cannot wrap,
     * then replaces each tag with a single space.
     */
    public static String applynobreakspace(String s) {
        String temp = s;
        //remove spaces next to the tags
        temp = temp.replace("<nobreak> ", "<nobreak>");
        temp = temp.replace(" <nobreak>", "<nobreak>");
        temp = temp.replace(" </nobreak>", "</nobreak>");
        temp = temp.replace("</nobreak> ", "</nobreak>");
        // stripped keeps the text with normalized tags. temp is cut down during the scan, so every
        // offset recorded below points into stripped.
        String stripped = temp;

        // collect the positions of opening and closing tags, alternating
        boolean open = true;
        int currentindex = 0;
        List<Integer> pos_open = new ArrayList<Integer>();
        List<Integer> pos_close = new ArrayList<Integer>();
        while(currentindex != -1) {
            int index = temp.indexOf("nobreak");
            currentindex = currentindex + index;
            if (index == -1) {
                currentindex = -1;
            } else {
                Log.d("Kyo", "index found:" + currentindex);
                if (open) //open tag was found
                {
                    pos_open.add(currentindex);
                } else {
                    pos_close.add(currentindex);
                }
                temp = temp.substring(index + 1);
                Log.d("Kyo", "tempmessage after index found:" + temp);
                open = !open;
                currentindex = currentindex + 1;
            }
        }

        String outstring = stripped;
        for(int i = 0; i < pos_open.size(); i++)
        {
            // An opening tag with no closing partner is ignored. The pair text includes parts of
            // the tags, and replace changes every identical occurrence of it in outstring.
            if(i < pos_close.size()) {
                Log.d("Kyo", "breakpair found.. making adjustments:" + i);
                String breakpair = stripped.substring(pos_open.get(i), pos_close.get(i));
                String temppair = breakpair.replace(" ", "\u00A0");
                outstring = outstring.replace(breakpair, temppair);
            }
        }

        //clearing out tags
        outstring = outstring.replace("<nobreak>"," ");
        outstring = outstring.replace("</nobreak>"," ");

        return outstring;
    }

    /**
     * Uses the German or French page when the locale language starts with de or fr, and English
     * otherwise.
     */
    public static String getImpressumLink()
    {
        if (Locale.getDefault().getLanguage().startsWith("de")) {
            return Constants.LINK.IMPRESSUM_DE;
        } else if (Locale.getDefault().getLanguage().startsWith("fr")) {
            return Constants.LINK.IMPRESSUM_FR;
        } else {
            return Constants.LINK.IMPRESSUM_EN;
        }
    }

    /**
     * Uses the same locale rule as getImpressumLink.
     */
    public static String getDatenschutzLink()
    {
        if (Locale.getDefault().getLanguage().startsWith("de")) {
            return Constants.LINK.DATENSCHUTZ_DE;
        } else if (Locale.getDefault().getLanguage().startsWith("fr")) {
            return Constants.LINK.DATENSCHUTZ_FR;
        } else {
            return Constants.LINK.DATENSCHUTZ_EN;
        }
    }

    /**
     * Formats minutes since midnight. German gives "H:MM" (1200 gives "20:00") and French gives
     * "HhMM" ("20h00"). Any other language gives 12-hour time with am/pm, where hour 0 shows as
     * 12: 1200 gives "8:00 pm" and 30 gives "12:30 am".
     */
    public static String getTimeString(int absTime) {
        int hours = absTime/60;
        int minutes = absTime%60;
        String ampm = "";
        if(!Locale.getDefault().getLanguage().startsWith("de") && !Locale.getDefault().getLanguage().startsWith("fr")) {
            ampm = hours>=12?" pm":" am";
            hours = hours%12;
            hours = hours==0?12:hours;
        }
        if (Locale.getDefault().getLanguage().startsWith("fr")) {
            return String.format("%dh%02d", hours, minutes) + ampm;
        }
        else {
            return String.format("%d:%02d", hours, minutes) + ampm;
        }

    }

    public static int getHourFromAbsTime(int absTime) {
        return absTime/60;
    }

    public static int getMinFromAbsTime(int absTime) {
        return absTime%60;
    }

    /**
     * Accepts only 2 to 15 characters, all drawn from ASCII letters and the listed German and
     * French letters. Spaces, hyphens and digits fail.
     */
    public static boolean checkName(String name) {
        if(name == null) return false;
        if(!name.matches("[a-zA-Zßüäö\\u00DC\\u00C4\\u00D6\\u00E8\\u00E9\\u00EA\\u00EB\\u00E0\\u00E1\\u00E2\\u00EE\\u00EF\\u00ED\\u00F4\\u00F3\\u00F2\\u00FB\\u00F9\\u00FA]+")) return false;
        if(name.length() >= 2 && name.length() < 16) return true;
        else return false;
    }


    /**
     * Null or empty input fails; otherwise Android's EMAIL_ADDRESS pattern decides.
     */
    public static boolean checkEmail(String email) {
        if (TextUtils.isEmpty(email)) return false;
        if (Patterns.EMAIL_ADDRESS.matcher(email).matches()) return true;
        else return false;
    }

    /**
     * Maps MORNING, AFTERNOON and EVENING to 10, 20 and 30. DAILY and DEFAULT_SCHEDULE_TIME keep
     * 10, the same as MORNING. A null argument throws NullPointerException at the switch.
     * getRequestCodeString turns these codes back into labels.
     */
    public static int getRequestCode(ScheduleTime scheduleTime)
    {
        int requestCode = 10;
        switch (scheduleTime) {
            case MORNING:
                requestCode = 10;
                break;
            case AFTERNOON:
                requestCode = 20;
                break;
            case EVENING:
                requestCode = 30;
                break;
            default:
                break;
        }
        return  requestCode;
    }

    /**
     * Null is treated as DAILY. DEFAULT_SCHEDULE_TIME has no case and keeps the initial
     * IDENTIFIER_DAILY, so it also gives 24.
     */
    public static int getScheduleOptionValue(ScheduleTime scheduleTime)
    {
        int optionValue = Constants.IDENTIFIER_DAILY;
        if(scheduleTime == null)
        {
            scheduleTime = ScheduleTime.DAILY;
        }
        switch (scheduleTime) {
            case MORNING:
                optionValue = Constants.IDENTIFIER_MORNING;
                break;
            case AFTERNOON:
                optionValue = Constants.IDENTIFIER_AFTERNOON;
                break;
            case EVENING:
                optionValue = Constants.IDENTIFIER_EVENING;
                break;
            case DAILY:
                optionValue = Constants.IDENTIFIER_DAILY;
                break;
        }
        return  optionValue;
    }

    /**
     * Inverse of getScheduleOptionValue, and any unknown value maps to DAILY. The switch unboxes
     * the Integer, so null throws NullPointerException.
     */
    public static ScheduleTime getScheduleOptionId(Integer value)
    {
        switch (value) {
            case Constants.IDENTIFIER_MORNING: return ScheduleTime.MORNING;
            case Constants.IDENTIFIER_AFTERNOON: return ScheduleTime.AFTERNOON;
            case Constants.IDENTIFIER_EVENING: return ScheduleTime.EVENING;
            case Constants.IDENTIFIER_DAILY: return ScheduleTime.DAILY;
            default: return ScheduleTime.DAILY;
        }
    }

    /**
     * Default minutes for a slot; for example, EVENING gives 1200 (20:00). DEFAULT_SCHEDULE_TIME
     * keeps the daily default of 300, and null throws at the switch.
     */
    public static int getScheduleDefaultTime(ScheduleTime scheduleTime)
    {
        int abstime = Constants.DEFAULT_DAILY_MIN;
        switch (scheduleTime) {
            case MORNING:
                abstime = Constants.DEFAULT_MORNING_MIN;
                break;
            case AFTERNOON:
                abstime = Constants.DEFAULT_AFTERNOON_MIN;
                break;
            case EVENING:
                abstime = Constants.DEFAULT_EVENING_MIN;
                break;
            case DAILY:
                abstime = Constants.DEFAULT_DAILY_MIN;
                break;
        }
        return  abstime;
    }

    /**
     * Builds a one-line preview by removing name markers and nobreak tags, turning newlines into
     * spaces, then collapsing runs of three spaces and then runs of two.
     */
    public static String shortenMessage(String msg)
    {
        String s = msg.replace("$","");
        s = s.replace("#", "");
        s = s.replace("\n", " ");
        s = s.replace("<nobreak>","");
        s = s.replace("</nobreak>","");
        s = s.replace("   ", " ");
        s = s.replace("  ", " ");
        return s;
    }

    /**
     * days_past is an absolute epoch-day number, not a count of days. The message stays frozen
     * while fewer than MSG_COOLDOWN days have passed since that day: stored day 1000 is frozen
     * through day 1059 and free from day 1060.
     */
    public static boolean messageIsFrozen(int days_past)
    {
        int current_day = getCurrentDay();
        if((current_day - days_past) < Constants.MSG_COOLDOWN) return true;
        else return false;
    }

    /**
     * Whole days since the Unix epoch, truncated.
     */
    public static int getCurrentDay()
    {
        long currentTime = System.currentTimeMillis();
        return  (int) TimeUnit.MILLISECONDS.toDays(currentTime);
    }

    /**
     * Whole seconds since the Unix epoch, truncated.
     */
    public static long getCurrentSeconds()
    {
        long currentTime = System.currentTimeMillis();
        return  TimeUnit.MILLISECONDS.toSeconds(currentTime);
    }



    /**
     * The license is valid when it equals the first six hex characters of SHA-1(upper-cased
     * username + KYO_SECRET_KEY). Both sides are upper-cased, so the comparison ignores case. A
     * null license or username throws NullPointerException.
     */
    public static boolean checkLicense(String license, String username) {
        String input = license.toUpperCase();
        String hashed = Security.SHA1(username.toUpperCase() + Constants.KYO_SECRET_KEY);
        hashed = hashed.toUpperCase();
        if(hashed != null && input.equals(hashed.substring(0,6))) return true;
        else return false;
    }

    /**
     * Inverse of getHourFromAbsTime and getMinFromAbsTime; for example, 14 and 30 give 870.
     */
    public static int getAbsoluteTime(int hour, int minute)
    {
        return 60*hour + minute;
    }

    /**
     * Label for a getRequestCode value; any code other than 10, 20 or 30 reads "Day".
     */
    public static String getRequestCodeString(int request_code)
    {
        switch (request_code) {
            case 10:
                return  "Morning";
            case 20:
                return  "Afternoon";
            case 30:
                return  "Evening";
            default:
                return  "Day";
        }
    }

}
