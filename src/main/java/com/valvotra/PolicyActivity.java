/*
 * Fetches HTML for the device locale and shows it in a web view: onCreate builds a
 * language-country tag, a background task posts it with action APP_6 to the general endpoint, and
 * the CONTENT of the first returned item is loaded into the web view. The nav button simply goes
 * back.
 */
package com.valvotra;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.valvotra.http.RequestHandler;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Locale;

public class PolicyActivity extends AppCompatActivity {

    private WebView ppa_webview;
    private String country;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_policy);

        setNavbar();

        ppa_webview = findViewById(R.id.ppa_webview);
        // Joins language and country with a dash, e.g. fr-FR for a French (France) locale.
        country = getCurrentLocale(this).getLanguage() + "-" + getCurrentLocale(this).getCountry();

        PolicyTask task = new PolicyTask(this, country);
        task.execute();
    }
    /**
     * API 24 and above expose a locale list whose first entry is the primary one; older versions
     * have only the single locale field.
     */
    Locale getCurrentLocale(Context context){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            return context.getResources().getConfiguration().getLocales().get(0);
        } else{
            //noinspection deprecation
            return context.getResources().getConfiguration().locale;
        }
    }

    private void setNavbar() {
        ImageButton btn = findViewById(R.id.ppa_nav_btn);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    /**
     * Holds the activity weakly so a slow request does not keep a closed screen alive; the locale
     * tag is copied in at construction.
     */
    private static class PolicyTask extends AsyncTask<String, String, String> {
        private String country;
        private WeakReference<PolicyActivity> activityWeakReference;

        public PolicyTask(PolicyActivity activity, String country) {
            activityWeakReference = new WeakReference<PolicyActivity>(activity);
            this.country = country;
        }

        @Override
        protected String doInBackground(String... strings) {
            String result;

            try {

                HashMap<String, String> map = new HashMap<>();
                Gson gson = new Gson();

                map.put("type_action", "APP_6");
                map.put("FROM", "APP");
                map.put("METHOD", "R");
                map.put("LOCALE", country);

                // Uses sendGeneralPost and the general endpoint, and sends no user id, unlike the
                // per-user tasks.
                result = RequestHandler.sendGeneralPost("https://api.example/v1/app-general", gson.toJson(map));
                return result;

            } catch (Exception e) {

                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            PolicyActivity activity = activityWeakReference.get();
            // Nothing is shown once the screen is gone.
            if (activity == null) {
                return;
            }
            if (s == null) {
                // A null result means the request threw, so the user gets a connection toast
                // instead of content.
                Toast.makeText(activity, "Check Valvotra Connection", Toast.LENGTH_LONG).show();
                return;
            }
            JsonElement jsonElement = new JsonParser().parse(s);
            JsonObject jsonObject = jsonElement.getAsJsonObject();

            // Only the first entry of Items is shown; an empty array (no policy) shows nothing.
            if (jsonObject != null && jsonObject.getAsJsonArray("Items").size() > 0) {
                JsonObject subJson = jsonObject.getAsJsonArray("Items").get(0).getAsJsonObject();
                String result = subJson.get("CONTENT").getAsString();
                activity.updateUI(result);
            }
        }
    }

    /**
     * Base64-encodes the HTML bytes (platform default charset) so loadData reads it as encoded
     * data and characters such as # or % in the markup are not taken as URL syntax.
     */
    private void updateUI(String result) {
        String unencodedHtml =
                result;
        String encodedHtml = Base64.encodeToString(unencodedHtml.getBytes(),
                Base64.NO_PADDING);
        ppa_webview.loadData(encodedHtml, "text/html", "base64");
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {

        super.onStop();
    }
}
