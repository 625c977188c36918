/*
 * Obtains an anonymous carrier-billing identifier for a session through three HTTPS calls. init
 * runs them in order on a background thread: the account bootstrap yields the carrier-billing base
 * address, an availability check for the fixed merchant id gates the next step, and a register
 * call is polled until it settles. Every request carries JSON headers, a fresh X-Request-ID and
 * the session as a bearer token. anonymousBillingIdentifier stays null until the last step
 * succeeds, so readers must tolerate null while init runs or after any failure.
 */
package com.quanora.services.http;

import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.UUID;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

public class SwisscomService {

    /**
     * Written from the background thread started by init; holds the register response with
     * newlines and double quotes removed.
     */
    public String anonymousBillingIdentifier = null;
    private String sessionId;
    private String eleanorEndpoint;

    private static final String MERCHANTID = "STT01";

    public SwisscomService(String sessionId, String endpoint) {
        this.sessionId = sessionId;
        this.eleanorEndpoint = "https://" + endpoint;
    }

    public void init(){
        // Runs the three blocking network calls in order on a thread of AsyncTask's pool, so that
        // polling while the registration is pending holds up no other AsyncTask; init itself
        // returns immediately.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                Uri carrierBillingUri;

                carrierBillingUri = getCarrierBillingUri();

                // A null base address from a failed bootstrap makes the availability check throw
                // inside its own try and return false, so registration is skipped.
                if (getCarrierBillingAvailability(carrierBillingUri)) {
                    anonymousBillingIdentifier = getAnonymousBillingIdentifier(carrierBillingUri);
                } else {
                    Log.i("myLog", "carrierBilling is not enabled");
                }
            }
        });
    }


    private void setDefaultHeaders(HttpsURLConnection conn) {
        conn.setRequestProperty("Accept", "application/json");
        conn.setRequestProperty("Content-Type", "application/json");
        // A new UUID per call gives each request, including each polling attempt, its own id.
        conn.setRequestProperty("X-Request-ID", UUID.randomUUID().toString());
    }


    /**
     * Reads line by line and appends a newline after each line, so the result ends with one; a
     * read error is logged and the text read so far is returned.
     */
    private static String streamToString(InputStream inputStream) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
        String line;
        StringBuilder builder = new StringBuilder();
        try {
            while ((line = reader.readLine()) != null) {
                builder.append(line + "\n");
            }
            reader.close();
        } catch (Exception e) {
            Log.e("myLog","Exception caught: " + e.getMessage());
            e.printStackTrace();
        }
        return builder.toString();
    }

    private Uri getCarrierBillingUri() {

        Uri carrierBillingUri = null;

        try {

            Uri accountUri = Uri.parse(eleanorEndpoint).buildUpon().appendEncodedPath("account/bootstrap").build();

            HttpsURLConnection connection = (HttpsURLConnection) new URL(accountUri.toString()).openConnection();

            setDefaultHeaders(connection);

            connection.setRequestProperty("Authorization", "bearer " + sessionId);
            connection.connect();

            if (connection.getResponseCode() == HttpsURLConnection.HTTP_OK) {
                String jsonResponse = streamToString(connection.getInputStream());
                // The address lives at Platform.Services["Portfolio.CarrierBilling"].Address; a
                // missing level throws and is caught below, which leaves the result null.
                String jsonEndpointAddress = new JSONObject(jsonResponse).getJSONObject("Platform")
                        .getJSONObject("Services")
                        .getJSONObject("Portfolio.CarrierBilling")
                        .getString("Address");
                carrierBillingUri = Uri.parse(jsonEndpointAddress);
            } else {
                Log.d("myLog","Backend Connection Failed with HTTP-Code  " + connection.getResponseCode());
            }

            connection.disconnect();

        } catch (Exception e) {
            Log.e("myLog","Exception caught: " + e.getMessage());
            e.printStackTrace();
        }
        return carrierBillingUri;
    }



    private boolean getCarrierBillingAvailability(Uri url) {

        boolean result = false;

        try {

            Uri availabilityUri = url.buildUpon().appendEncodedPath("availability").appendEncodedPath(MERCHANTID).build();

            HttpsURLConnection connection = (HttpsURLConnection) new URL(availabilityUri.toString()).openConnection();

            setDefaultHeaders(connection);

            connection.setRequestProperty("Authorization", "bearer " + sessionId);

            connection.connect();
            int responseCode = connection.getResponseCode();

            // Both 200 and 204 count as enabled; any other code or an exception yields false.
            if ((responseCode == HttpsURLConnection.HTTP_OK) || (responseCode == HttpsURLConnection.HTTP_NO_CONTENT)) {

                Log.d("myLog","Carrier Billing is enabled for MEARCHANTID " + MERCHANTID);
                result = true;
            } else {
                Log.e("myLog","Response code unexpected: " + responseCode);
            }

        } catch (Exception e) {
            Log.e("myLog","Exception caught: " + e.getMessage());
            e.printStackTrace();
        }

        return result;
    }

    private String getAnonymousBillingIdentifier(Uri url) {

        String result = null;

        try {
            Uri registerUri = url.buildUpon().appendEncodedPath("register").appendEncodedPath(MERCHANTID).build();

            int responseCode = 0;

            URL registerUrl = new URL(registerUri.toString());
            HttpsURLConnection connection;

            // Poll while the backend answers 202 (registration still pending)
            do {

                // Opens a fresh connection with caches off on each attempt, so each poll reaches
                // the backend.
                connection = (HttpsURLConnection) registerUrl.openConnection();

                setDefaultHeaders(connection);
                connection.setRequestProperty("Authorization", "bearer " + sessionId);
                connection.setUseCaches(false);

                connection.connect();
                responseCode = connection.getResponseCode();

                try {
                    // The 2 s pause follows every response, including the final one, so three 202
                    // answers followed by a 200 mean four requests and about 8 s of waiting.
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    Log.e("myLog","Exception caught: " + e.getMessage());
                    e.printStackTrace();
                }
            } while (responseCode == HttpsURLConnection.HTTP_ACCEPTED);

            if (responseCode == HttpsURLConnection.HTTP_OK) {
                Log.d("myLog","Waiting for backend response, this may take a while as the user may need to manually enter a pin code on the TV-Box");

                String response = streamToString(connection.getInputStream());
                // The body is expected to be a JSON string, so stripping newlines and quotes turns
                // "abc" plus a trailing newline into abc.
                result = response.replace("\n", "").replace("\"", "");
                Log.d("myLog","anonymousBillingIdentifier is " + result);

            } else {
                Log.d("myLog","Getting the anonymousBillingIdentifier failed!");
            }

        } catch (Exception e) {
            Log.e("myLog","Exception caught: " + e.getMessage());
            e.printStackTrace();
        }

        return result;
    }

}
