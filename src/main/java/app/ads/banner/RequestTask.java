/*
 * Posts one JSON message over HTTP on a background thread and wraps the outcome in a
 * RequestResult. doInBackground checks connectivity first. It then hashes the message together
 * with a locally built string to make a payload header, posts the message as the body and maps the
 * response status to a code. The codes are 0 for a 2xx status, -2 for any failure or non-2xx
 * status, -1 when no network is active and -4 when the input is null.
 */
package app.ads.banner;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import com.selvaren.ghostinphotofreeeditor.R;

import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import app.util.ActivityStateChecker;

public class RequestTask extends AsyncTask<String, Void, RequestTask.RequestResult>
{
    /**
     * Context used for the permission check, the connectivity service and the app_info string that
     * goes into the hash.
     */
    public final Context appContext;
    public     Listener  listener;

    public RequestTask(Context context, Listener listener) {
        this.appContext     = context;
        this.listener       = listener;
    }

    /**
     * Its elements are appended to the hashed string in reverse order, leaving out the last
     * element; the loop starts at length-2, so an empty array appends nothing.
     */
    public int[]  charCodes = new int[]{};

    @Override
    public RequestResult doInBackground(String... strings)
    {
        RequestResult requestResult;

        if (strings[0] != null)
        {
            // Stays true when ACCESS_NETWORK_STATE is not granted, so the request is then tried
            // without any connectivity check.
            boolean isConnected = true;

            if (appContext.checkCallingOrSelfPermission( Manifest.permission.ACCESS_NETWORK_STATE ) == PackageManager.PERMISSION_GRANTED) {
                ConnectivityManager cm = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = cm.getActiveNetworkInfo();
                isConnected = (info != null) && info.isConnected();
            }

            if (isConnected) {
                String message = strings[0];
                boolean    success  = false;

                URL url;
                HttpURLConnection connection = null;
                OutputStream      os         = null;

                // The target URL is the join of two strings resolved through ActivityStateChecker.
                String urlDomain = "";
                urlDomain += ActivityStateChecker.resolveAdString("",
                        "");
                urlDomain += ActivityStateChecker.resolveAdString("",
                        "");

                MessageDigest md = null;
                try { md = MessageDigest.getInstance(""); }
                catch (NoSuchAlgorithmException e) { e.printStackTrace(); }

                BigInteger bigInteger = null;

                try
                {
                    // The message bytes enter the digest first; digest(...) below adds the second
                    // string and finishes, so the hash covers the message followed by that string.
                    md.update(message.getBytes("utf-8"));

                    String str = "";
                    // True for any clock reading later than 123456 ms after the epoch, so in
                    // practice the app_info resource string is chosen.
                    boolean is_b = System.currentTimeMillis()-123456l>0;
                    str += is_b ? this.appContext.getResources().getString(R.string.app_info) : "chak";
                    StringBuffer sb = new StringBuffer();
                    for(int i=charCodes.length-2; i>=0; i--)
                        sb.append((char)charCodes[i]);
                    str += sb.toString();
                    // Adds the character whose code is 82 as the last character of the hashed
                    // string.
                    str += (char) Integer.parseInt("82"+"");

                    byte[] hash = md.digest(str.getBytes("utf-8"));
                    // Signum 1 keeps the number non-negative whatever the top bit of the hash.
                    bigInteger = new BigInteger(1, hash);

                }catch (UnsupportedEncodingException ex){
                }

                // The payload is null when hashing stopped on an encoding error.
                final String payLoad = (bigInteger == null) ? null : String.format("", bigInteger);

                try
                {
                    url = new URL(urlDomain);
                    connection = (HttpURLConnection) url.openConnection();

                    connection.setDoOutput(true); // true indicates POST request
                    connection.setRequestMethod("POST");
                    // sets the format of request data
                    connection.setRequestProperty("Content-Type", "application/json");
                    // add request header
                    connection.setRequestProperty("payload", payLoad);
                    connection.setDoOutput(true);

                    os = connection.getOutputStream();
                    byte[] input = message.getBytes("utf-8");
                    os.write(input, 0, input.length);
                    os.flush();
                    os.close();

                    // getResponseCode sends the request if needed and waits for the status; any
                    // exception in this block leaves success false.
                    int status = connection.getResponseCode();
                    success = ( status >= 200 && status < 300 );
                }
                catch( Exception e )
                {
                }

                // Code 0 on success, -2 for a network error or a non-2xx status; the original
                // message is carried back.
                requestResult = new RequestResult(success, success ? 0 : -2, strings[0]);

            }
            else {
                // -1 marks that no active network was found.
                requestResult = new RequestResult(false,  -1, strings[0]);
            }
        }
        else {
            // -4 marks missing input, and the message is then empty.
            requestResult = new RequestResult(false,  -4, "");
        }

        return requestResult;
    }

    //==============================================================================================
    //
    //  onPostExecute
    //
    //==============================================================================================
    @Override
    public void onPostExecute(RequestResult requestResult)
    {
        // the result is not passed on to the listener
    }



    /**
     * Holder for one outcome; as an inner class it needs a task instance, which doInBackground
     * supplies.
     */
    public class RequestResult {
        public boolean success;
        public int code;
        public String message;

        public RequestResult(boolean _success, int _code, String _message){
            success = _success;
            code    = _code;
            message = _message;
        }
    }

    /**
     * Declares no methods.
     */
    public interface Listener {
    }
}
