/*
 * Reads bundled asset files as text and parses that text into Message lists or a dataset version
 * number. A caller loads a file with loadJSONFromAsset and passes the string to
 * getMessagesFromJSON or getDatasetVersionFromJSON. The stored context is used only to reach the
 * assets.
 */
package de.jalviria.android.Utils;

import android.content.Context;

import de.jalviria.android.models.Message;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonHandlerX {

    Context context;

    public JsonHandlerX(Context context) {
        this.context = context;
    }

    /**
     * Returns the file decoded as UTF-8, or null when opening or reading throws IOException. The
     * buffer is sized by available() and filled by a single read call.
     */
    public  String loadJSONFromAsset(String filename) {
        String json = null;
        try {
            InputStream is = context.getAssets().open(filename);
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }



    /**
     * Expects a top-level "messages" array whose items carry id, message and messagefemale. When
     * body_only is false, each item also needs category, enabled and premium; when it is true,
     * these stay 0. A JSONException stops parsing and returns the messages read before it, so a
     * bad item shortens the list instead of failing the call.
     */
    public  List<Message> getMessagesFromJSON(String json, boolean body_only) {
        List<Message> messageList = new ArrayList<>();

        try {
            JSONObject obj = new JSONObject(json);
            JSONArray messages = obj.getJSONArray("messages");

            // looping through All Messages
            for (int i = 0; i < messages.length(); i++) {
                JSONObject c = messages.getJSONObject(i);

                int id = c.getInt("id");
                String msg = c.getString("message");
                String msgfemale = c.getString("messagefemale");
                int category = 0;
                int enabled = 0;
                int premium = 0;
                if(!body_only) {
                    category = c.getInt("category");
                    enabled = c.getInt("enabled");
                    premium = c.getInt("premium");
                }
                Message m = new Message(id,msg,category,enabled,premium);
                m.setFemaleMessage(msgfemale);
                messageList.add(m);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }



        return messageList;
    }

    /**
     * Returns the top-level "version" int, or null when that key is missing, is not an int, or the
     * text is not valid JSON.
     */
    public Integer getDatasetVersionFromJSON(String json) {
        Integer version = null;
        try {
            JSONObject obj = new JSONObject(json);
            version = obj.getInt("version");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return version;
    }




}
