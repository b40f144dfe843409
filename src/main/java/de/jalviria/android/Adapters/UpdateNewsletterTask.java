/*
 * Sends a user's email, name, unlock state and language to a mailing-list service in the
 * background, then reports the result through OnTaskCompleted. doInBackground first calls the
 * Sendinblue ContactsApi with the configured key. It then issues an HTTP PUT with Basic auth to a
 * list-member URL keyed by the MD5 hash of the email, and returns the user only on status 200.
 * onPostExecute, on the main thread, picks the listener callback from premiumUpdate, which
 * doInBackground sets when the user's subscribed flag is 1.
 */
package de.jalviria.android.Adapters;

import android.os.AsyncTask;
import android.util.Base64;

import de.jalviria.android.Utils.Constants;
import de.jalviria.android.models.User;

import org.json.JSONObject;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import sendinblue.ApiClient;
import sendinblue.ApiException;
import sendinblue.Configuration;
import sendinblue.auth.ApiKeyAuth;

import sibApi.ContactsApi;

import sibModel.CreateDoiContact;

public class UpdateNewsletterTask extends AsyncTask<User, Void, User> {

    private UpdateNewsletterTask.OnTaskCompleted mListener;
    /**
     * Written on the worker thread in doInBackground and read afterwards in onPostExecute, which
     * AsyncTask runs on the main thread.
     */
    boolean premiumUpdate = false;

    public interface OnTaskCompleted {
        void onNewsletterUpdated(User user);
        void onPremiumNewsletterUpdate(User user);
    }

    public UpdateNewsletterTask(UpdateNewsletterTask.OnTaskCompleted listener) {
        this.mListener = listener;
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected void onProgressUpdate(Void... values) {
    }

    @Override
    protected User doInBackground(User... params) {
        // Only the first User passed to execute is used.
        User user = params[0];
        String language = user.getLang();
        String email = user.getEmail();
        String name = user.getName();
        int unlocked = user.getUnlocked();
        if(user.getSubscribed() == 1) {
            premiumUpdate = true;
        }

        String lang = "en";
        // For example, "de-DE" gives "de", "fr_CA" gives "fr", and anything else, such as "es",
        // gives "en".
        if(language.startsWith("de")) {
            lang = "de";
        } else if(language.startsWith("fr")) {
            lang = "fr";
        }

        // The hash is taken from the email exactly as given, so addresses that differ only in
        // letter case produce different member URLs.
        String MailchimpEmail = getMD5(email);
        String urlstring = "https://us14.api.mailchimp.com/3.0/lists/YOUR_LIST_ID/members/"+MailchimpEmail.toLowerCase();
        // Basic auth credentials made of a fixed user part and the API key as the password.
        String credentials = "anystring:"+Constants.MC_APIKEY;

        try {

            ApiClient defaultClient = Configuration.getDefaultApiClient();
            ApiKeyAuth sendinblue = (ApiKeyAuth) defaultClient.getAuthentication("api-key");
            sendinblue.setApiKey(Constants.SEND_IN_BLUE_API_KEY);
            ApiKeyAuth sendinblue2 = (ApiKeyAuth) defaultClient.getAuthentication("partner-key");
            sendinblue2.setApiKey(Constants.SEND_IN_BLUE_API_KEY);

            ContactsApi apiInstance = new ContactsApi();
            CreateDoiContact createDoiContact = new CreateDoiContact(); // CreateDoiContact | Values to create a contact
            try {
                // A failure here is only printed, and the PUT below still runs.
                apiInstance.createDoiContact(createDoiContact);
            } catch (ApiException e) {
                System.err.println("Exception when calling ContactsApi#createDoiContact");
                e.printStackTrace();
            }

            // NO_WRAP keeps the encoded credentials on one line, as a single header value.
            String basicAuth = Base64.encodeToString(credentials.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
            URL url = new URL(urlstring);

            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            conn.setRequestProperty("Accept", "application/json");
            conn.setRequestProperty("Authorization", "Basic " + basicAuth);
            conn.setRequestMethod("PUT");
            String data = "";
            data = "{ \"email_address\": " + JSONObject.quote(email) + ",";

            // JSONObject.quote escapes and quotes email and name, while unlocked and lang go
            // between literal quotes, so PREMIUM is sent as a string such as "1".
            data += "       \"merge_fields\" : {\"FNAME\":"+JSONObject.quote(name)+",\"PREMIUM\":\""+unlocked+"\",\"LANGUAGE\":\""+lang+"\"}";
            data += ",      \"status_if_new\" : \"subscribed\"";
            data += "}";

            OutputStreamWriter writer = new OutputStreamWriter(conn.getOutputStream());
            writer.write(data);
            writer.flush();
            writer.close();

            InputStream in;
            // The body is read to the end on either stream but never used; only the status decides
            // the result.
            int status = conn.getResponseCode();
            if(status == 200)
                in = conn.getInputStream();
            else
                in = conn.getErrorStream();

            Reader reader = new InputStreamReader(in, "UTF-8");
            StringBuilder buf = new StringBuilder();
            char[] cbuf = new char[4096];
            int l = 0;

            while ((l = reader.read(cbuf)) >= 0)
                buf.append(cbuf, 0, l);
            reader.close();
            conn.disconnect();

            // Any status other than 200, including other 2xx codes, gives null.
            if(status != 200)
                return null;
            return user;

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached after any exception, in which case the listener receives null.
        return null;
    }

    @Override
    protected void onPostExecute(User user) {
        super.onPostExecute(user);

        // The callback is chosen only by premiumUpdate, not by success, so both callbacks receive
        // null when the update failed.
        if(!premiumUpdate) {
            mListener.onNewsletterUpdated(user);
        } else {
            mListener.onPremiumNewsletterUpdate(user);
        }
    }

    private String getMD5(String in) {
        MessageDigest digest = null;
        try {
            digest = java.security.MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // getBytes uses the platform default charset.
        digest.update(in.getBytes());
        byte[] messageDigest = digest.digest();

        // Signum 1 keeps the value positive, and %032x pads with leading zeros; for example, a
        // digest whose first byte is 0x0a produces a string starting with "0a", not "a".
        BigInteger digestInt = new BigInteger(1, messageDigest);

        // Convert the digest into a 32 digit hex value
        String hashtext = String.format("%032x", digestInt);

        return hashtext;
    }

}
