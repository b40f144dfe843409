package de.jalviria.android.Managers;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import de.jalviria.android.models.ApiRequest;
import de.jalviria.android.models.ApiResponse;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * Posts a JSON body to the request URL off the main thread. It reports start, end and result to
 * the Context passed in.
 */
public class HttpPostAsyncTask extends AsyncTask<ApiRequest, Void, ApiResponse> {

    Context c;
    String KYOTAG = "Kyo API";
    String LOGTAG = "audiotestapp";
    boolean hideLoader;

    // API request data
    JSONObject postData;

    // LIFECYCLE
    //
    // the parent activity must implement these callbacks
    public interface OnInteractionListener {
        // called when the API request is about to be send
        public void webTransactionStarted(boolean hideLoader);

        // called when the requesto has been finished and the loader can be hidden
        public void webTransactionEnded(boolean hideLoader);

        // API returned a success response
        public void apiResponse(ApiResponse response);

        // some server error occurred, no valid answer was obtained
        public void apiError(ApiResponse response);
    }

    // activity callbacks
    private OnInteractionListener mListener;







    public HttpPostAsyncTask(JSONObject data, Context context, boolean hideLoader){
        // define the context for later broadcasting the API response
        this.c = context;
        this.hideLoader = hideLoader;

        // throw exception when parent activity doesnt implement needed callbacks
        if (context instanceof OnInteractionListener) {
            // The same context serves as both c and the callback target.
            mListener = (OnInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }

        // if a json object was passed, add it to the request for later use
        if(data != null){
            // With null data, postData stays null and no body is written.
            this.postData = data;
        }
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Runs on the main thread before doInBackground, so the loader shows before any network
        // work.
        mListener.webTransactionStarted(hideLoader); // send broadcast to the parent activity that the request is about to start
    }


    @Override
    protected void onPostExecute(ApiResponse response) {
        int status = response.getStatusCode();
        // End is reported before success or error, so the loader is hidden in both cases.
        mListener.webTransactionEnded(hideLoader); // send broadcast to the parent activity that the request has finished

        //
        // check if the response has a status code that indicates that everything is fine
        // in this case, the parent activity should get a "success" signal so that it can proceed working on the response
        //
        if (status == 200 || status == 201 || status == 203 || status == 204){
            mListener.apiResponse(response);
        } else {
            mListener.apiError(response);
        }

    }


	@Override
	protected ApiResponse doInBackground(ApiRequest... param) {

        // Only the first request is used. This line is outside the try, so calling with no
        // argument throws instead of returning 502.
        ApiRequest request = param[0]; // request data

        try {

            // init connection
            URL url = new URL(request.getRequestUrl());
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();

            // prepare header
            conn.setDoInput(true);
            // Needed before getOutputStream can be used to write the body.
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Authorization", "someAuthString"); // add a nice auth string here

            // create post content
            if(postData != null){
                OutputStreamWriter out = new OutputStreamWriter(conn.getOutputStream());
                out.write(postData.toString());
                out.flush();
                out.close();
            }

            // read response
            // check first if we have a valid response
            int resCode = conn.getResponseCode();

            if(resCode == 200 || resCode == 201 || resCode == 203 || resCode == 204){

                // create the string response from json data
                InputStream in = new BufferedInputStream(conn.getInputStream());
                String response = convertInputStreamToString(in);
                Log.d(KYOTAG,"response success "+resCode+".."+response);
                conn.disconnect();

                return new ApiResponse(request, response, resCode);

            } else{
                // we have some error

                // check if we have an error stream
                String error = "x";
                try{
                    // If no error stream is available, reading fails, the catch below swallows it,
                    // and error keeps "x".
                    InputStream err = new BufferedInputStream(conn.getErrorStream());
                    error = convertInputStreamToString(err);
                } catch (Exception e) {
                    Log.d(KYOTAG, "inputstream failed  "+e.getLocalizedMessage());
                }
                String resMessage = conn.getResponseMessage();
                conn.disconnect();
                Log.d(KYOTAG, "  resmessage: "+resMessage+" errorstream: "+error+".."+resCode);

                // The status code is passed through unchanged. The body is log text, not the
                // server's JSON.
                return new ApiResponse(request,"resmessage: "+resMessage+" errorstream: "+error,resCode);
            }

        } catch (Exception e) {
            Log.d(KYOTAG, "http request exception : "+e.getLocalizedMessage());

            // we didnt even get a response code, it seems that the server didnt respond.
            // So return status code 502 to indicate this in the response
            return new ApiResponse(request,"",502);
        }

	}

    /**
     * Helper function, converts inputstream to string object
     *
     * @param inputStream
     * @return string response data
     */
    private String convertInputStreamToString(InputStream inputStream) throws IOException {
        // readLine drops line breaks, so a multi-line body comes back joined into one line. A read
        // error is passed on to the caller.
        BufferedReader bufferedReader = new BufferedReader( new InputStreamReader(inputStream));
        String line;
        StringBuilder result = new StringBuilder();
        try {
            while((line =bufferedReader.readLine() ) != null)
                result.append(line);

        } finally {
            bufferedReader.close();
        }

        return result.toString();
    }


}
