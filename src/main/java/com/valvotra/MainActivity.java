/*
 * Runs the signed-in main screen: a three-tab bar swaps a home, record or setting fragment into
 * one container, while onCreate starts background posts that load per-user settings and the
 * profile, starts the S3 transfer service and registers the Firebase token. Each task posts a Gson
 * map of strings to one endpoint, keyed by the AWSMobileClient email, and reports back through a
 * weak reference to the activity. The profile is cached via PreferenceManager and in userObject,
 * where UserUpdateTask reads it back. A picked album image is scaled to 300 px wide, saved as
 * JPEG, uploaded to S3, and its URL is posted as the new picture.
 */
package com.valvotra;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobile.client.AWSMobileClient;
import com.amazonaws.mobile.client.SignOutOptions;
import com.amazonaws.mobile.config.AWSConfiguration;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferService;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.CannedAccessControlList;
import com.valvotra.etc.UserObject;
import com.valvotra.fragment.HomeFragment;
import com.valvotra.fragment.RecordFragment;
import com.valvotra.fragment.SettingFragment;
import com.valvotra.http.RequestHandler;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.UUID;

public class MainActivity extends AppCompatActivity {
    /**
     * Null until a profile reply has been parsed and handed in by receiveUserData; every reader,
     * including UserUpdateTask's result step, must allow for that.
     */
    UserObject userObject = null;
    /**
     * Built once in createFragment and reused, so switching tabs puts the same instances back into
     * the container rather than new ones.
     */
    HomeFragment homeFragment;
    RecordFragment recordFragment;
    SettingFragment settingFragment;

    TextView ma_nav_text;
    FrameLayout fragmentContainer;
    TabLayout tabLayout;
    /**
     * Visible only while the record tab is selected; its click asks recordFragment to refresh.
     */
    ImageButton ma_refresh_btn;

    private static final String TAG = "MainActivity";

    /**
     * Request code that onActivityResult matches before treating returned data as a picked image;
     * being public and static, other classes can pass the same value.
     */
    public static int PICK_FROM_ALBUM = 2451;

    /**
     * Time in ms of the last back press that showed the exit toast; starting at 0 means the first
     * press always shows the toast.
     */
    private long backKeyPressedTime = 0;
    /**
     * Kept so the exit toast can be cancelled when the second press finishes the activity.
     */
    private Toast toast;

    /**
     * Registers this device for push by posting an APP_PUSH action with the user's email, the
     * custom given-name attribute and the token saved under DEVICE_TOKEN; it must run only after
     * that token is stored, which awsSNS ensures by executing it from the token callback.
     */
    private static class AWSSNSTask extends AsyncTask<String, String, String> {
        private WeakReference<MainActivity> activityWeakReference;
        private String uEmail;
        private String uName;
        private String deviceToken;

        public AWSSNSTask(MainActivity activity) {
            activityWeakReference = new WeakReference<MainActivity>(activity);
        }

        @Override
        protected String doInBackground(String... strings) {
            String result;

            try {
                uEmail = AWSMobileClient.getInstance().getUserAttributes().get("email");
                uName = AWSMobileClient.getInstance().getUserAttributes().get("custom:USER_GIVEN_NAME");
                // The token is read back from preferences rather than passed in, so the value
                // saved in awsSNS's callback is what gets sent.
                deviceToken = PreferenceManager.getString(activityWeakReference.get(), "DEVICE_TOKEN");

                HashMap<String, String> map = new HashMap<>();
                Gson gson = new Gson();

                map.put("type_action", "APP_PUSH");
                map.put("FROM", "APP");
                map.put("PLATFORM", "AND");
                map.put("USER_ID", uEmail);
                map.put("USER_NAME", uName);
                map.put("DEVICE_TOKEN", deviceToken);

                // Any failure, from the attribute lookup or the post, is caught below and turns
                // into a null result.
                result = RequestHandler.sendPost("https://api.example/v1/app-resource", gson.toJson(map));

                return result;

            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // Runs on the main thread whatever the post returned, null included, and turns both
            // the push and the reminder settings on.
            MainActivity activity = activityWeakReference.get();

            PreferenceManager.setBoolean(activity, "SETTING_PUSH", true);
            PreferenceManager.setBoolean(activity, "SETTING_REMIND", true);

        }
    }

    /**
     * Sends the profile update (APP_USER, METHOD U) built from the name, gender, birthday and
     * locale cached in preferences plus the uploaded picture URL, then copies that URL into the
     * activity's userObject. A strong context serves the background preference reads and a weak
     * reference the result step.
     */
    private static class UserUpdateTask extends AsyncTask<String, String, String> {
        private Context context;
        private WeakReference<MainActivity> activityWeakReference;
        private String uEmail;
        private String pic_url;
        private UserObject userObject;
        public UserUpdateTask(MainActivity activity, String pic_url , UserObject userObject) {
            this.context = activity;
            activityWeakReference = new WeakReference<MainActivity>(activity);
            this.pic_url = pic_url;
            this.userObject = userObject;
        }

        @Override
        protected String doInBackground(String... strings) {
            String result;

            try {
                uEmail = AWSMobileClient.getInstance().getUserAttributes().get("email");

                HashMap<String, String> map = new HashMap<>();
                Gson gson = new Gson();

                map.put("type_action", "APP_USER");
                map.put("FROM", "APP");
                map.put("METHOD", "U");
                map.put("USER_ID", uEmail);
                map.put("GIVEN_NAME", PreferenceManager.getString(context, "GIVEN_NAME"));
                map.put("FAMILY_NAME", PreferenceManager.getString(context, "FAMILY_NAME"));
                map.put("GENDER", PreferenceManager.getString(context, "GENDER"));
                map.put("BIRTHDAY", PreferenceManager.getString(context, "BIRTHDAY"));
                map.put("LOCALE", PreferenceManager.getString(context, "LOCALE"));
                // pic_url is the S3 resource URL produced in uploadUserPicture's completion
                // callback.
                map.put("PICTURE", pic_url);

                result = RequestHandler.sendPost("https://api.example/v1/app-resource", gson.toJson(map));
                return result;

            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {

            MainActivity activity = activityWeakReference.get();
            // Not once the screen is gone or before the user's data has come in.
            if (activity == null || activity.getUserObject() == null) {
                return;
            }

            // Only the in-memory profile gets the new URL; the reply string is not read here.
            activity.getUserObject().setPicURL(pic_url);
        }
    }

    /**
     * Reads the profile (APP_USER, METHOD R) and, on a reply, parses it into a new UserObject,
     * caches six of its fields in preferences for later update requests, and hands the object to
     * the activity.
     */
    private static class UserDataTask extends AsyncTask<String, String, String> {
        private WeakReference<MainActivity> activityWeakReference;
        private String uEmail;


        public UserDataTask(MainActivity activity) {
            activityWeakReference = new WeakReference<MainActivity>(activity);
        }

        @Override
        protected String doInBackground(String... strings) {
            String result;

            try {
                uEmail = AWSMobileClient.getInstance().getUserAttributes().get("email");

                HashMap<String, String> map = new HashMap<>();
                Gson gson = new Gson();

                map.put("type_action", "APP_USER");
                map.put("FROM", "APP");
                map.put("METHOD", "R");
                map.put("USER_ID", uEmail);

                result = RequestHandler.sendPost("https://api.example/v1/app-resource", gson.toJson(map));
                return result;

            } catch (Exception e) {

                // Any exception in the read, from the attribute lookup or the post, signs the user
                // out globally; a sign-out failure is only printed, and null is still returned.
                SignOutOptions signOutOptions = SignOutOptions.builder().signOutGlobally(true).build();

                try {
                    AWSMobileClient.getInstance().signOut(signOutOptions);

                } catch (Exception ee) {
                    ee.printStackTrace();
                }

                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {

            MainActivity activity = activityWeakReference.get();
            // A null reply leaves userObject unchanged and caches nothing.
            if (activity == null || s == null) {
                return;
            }
            // The reply must be a JSON object; Gson's getAsJsonObject throws for any other shape.
            JsonElement jsonElement = new JsonParser().parse(s);
            JsonObject jsonObject = jsonElement.getAsJsonObject();


            if (jsonObject != null) {
                UserObject userObject = new UserObject();

                // Each optional field is copied only when present and not JSON null, so absent
                // fields stay unset on the new object.
                if (jsonObject.has("GIVEN_NAME") && !jsonObject.get("GIVEN_NAME").isJsonNull()) {
                    userObject.setFirstName(jsonObject.get("GIVEN_NAME").getAsString());
                }
                if (jsonObject.has("FAMILY_NAME") && !jsonObject.get("FAMILY_NAME").isJsonNull()) {
                    userObject.setLastName(jsonObject.get("FAMILY_NAME").getAsString());
                }
                if (jsonObject.has("USER_ID") && !jsonObject.get("USER_ID").isJsonNull()) {
                    userObject.setuEmail(jsonObject.get("USER_ID").getAsString());
                }
                if (jsonObject.has("GENDER") && !jsonObject.get("GENDER").isJsonNull()) {
                    userObject.setSex(jsonObject.get("GENDER").getAsString());
                }
                if (jsonObject.has("BIRTHDAY") && !jsonObject.get("BIRTHDAY").isJsonNull()) {
                    userObject.setBirth(jsonObject.get("BIRTHDAY").getAsString());
                }

                if (jsonObject.has("LOCALE") && !jsonObject.get("LOCALE").isJsonNull()) {
                    userObject.setLocale(jsonObject.get("LOCALE").getAsString());
                }

                if (jsonObject.has("PICTURE") && !jsonObject.get("PICTURE").isJsonNull()) {
                    userObject.setPicURL(jsonObject.get("PICTURE").getAsString());
                }


                // The two UDID keys are stored as the S and C UUIDs whenever they are present.
                if (jsonObject.has("VALVOTRA_UDID_S")) {
                    String test = jsonObject.get("VALVOTRA_UDID_S").getAsString();

                    userObject.setS_UUID(jsonObject.get("VALVOTRA_UDID_S").getAsString());
                }

                if (jsonObject.has("VALVOTRA_UDID_C")) {
                    String test2 = jsonObject.get("VALVOTRA_UDID_C").getAsString();

                    userObject.setC_UUID(jsonObject.get("VALVOTRA_UDID_C").getAsString());
                }


                // These six are cached so UserUpdateTask can rebuild its request; the picture and
                // the UUIDs live only in userObject.
                PreferenceManager.setString(activity, "USER_ID", userObject.getuEmail());
                PreferenceManager.setString(activity, "GIVEN_NAME", userObject.getFirstName());
                PreferenceManager.setString(activity, "FAMILY_NAME", userObject.getLastName());
                PreferenceManager.setString(activity, "GENDER", userObject.getSex());
                PreferenceManager.setString(activity, "BIRTHDAY", userObject.getBirth());
                PreferenceManager.setString(activity, "LOCALE", userObject.getLocale());

                // Publishing last means the activity only ever sees a fully filled object.
                activity.receiveUserData(userObject);

            }

        }
    }

    /**
     * Fetches per-user device settings (action APP_1) and stores the S_CLEAN_TIMESET value as the
     * int preference SET_C_TIME.
     */
    private static class DeviceTask extends AsyncTask<String, String, String> {
        private WeakReference<MainActivity> activityWeakReference;
        private String uEmail;

        public DeviceTask(MainActivity activity) {
            activityWeakReference = new WeakReference<MainActivity>(activity);
        }

        @Override
        protected String doInBackground(String... strings) {
            String result;

            try {
                uEmail = AWSMobileClient.getInstance().getUserAttributes().get("email");

                HashMap<String, String> map = new HashMap<>();
                Gson gson = new Gson();

                map.put("type_action", "APP_1");
                map.put("FROM", "APP");
                map.put("USER_ID", uEmail);

                result = RequestHandler.sendPost("https://api.example/v1/app-resource", gson.toJson(map));
                return result;

            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {

            MainActivity activity = activityWeakReference.get();
            if (activity == null || s == null) {
                return;
            }

            JsonElement jsonElement = new JsonParser().parse(s);
            JsonObject jsonObject = jsonElement.getAsJsonObject();


            if (jsonObject != null) {
                // The value arrives as a string and is parsed to an int, e.g. "30" becomes 30, so
                // the key has to be present in the reply.
                PreferenceManager.setInt(activity, "SET_C_TIME", Integer.valueOf(jsonObject.get("S_CLEAN_TIMESET").getAsString()));
            }
        }
    }

    /**
     * A new task is built per call, since an AsyncTask instance can be executed only once.
     */
    private void getDeviceData(){
        DeviceTask deviceTask = new DeviceTask(this);
        deviceTask.execute();
    }

    private void getUserData(){
        UserDataTask task = new UserDataTask(this);
        task.execute();
    }

    /**
     * Must run before setViews and setTabLayout, whose refresh listener and initial transaction
     * use these instances.
     */
    private void createFragment() {
        homeFragment = HomeFragment.newInstance(null, null);
        recordFragment = RecordFragment.newInstance(null, null);
        settingFragment = SettingFragment.newInstance(null, null);
    }

    /**
     * Finds the views; the refresh button starts hidden because the home tab is shown first.
     */
    private void setViews() {
        ma_nav_text = findViewById(R.id.ma_nav_text);
        fragmentContainer = findViewById(R.id.ma_fragment_container);
        tabLayout = findViewById(R.id.ma_tab_layout);

        ma_refresh_btn = findViewById(R.id.ma_refresh_btn);
        ma_refresh_btn.setVisibility(View.GONE);

        ma_refresh_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                recordFragment.refresh();
            }
        });
    }

    /**
     * Adds the tabs in home, record, setting order, which the switch positions 0, 1 and 2 below
     * depend on; only home starts with its active icon, matching the home fragment placed in the
     * container here.
     */
    private void setTabLayout() {
        tabLayout.addTab(tabLayout.newTab().setIcon(R.drawable.icon_m_home_act_svg));
        tabLayout.addTab(tabLayout.newTab().setIcon(R.drawable.icon_m_rec_ina_svg));
        tabLayout.addTab(tabLayout.newTab().setIcon(R.drawable.icon_m_set_ina_svg));

        // Unselected tab text uses text_disable and the selected tab uses colorAccent.
        tabLayout.setTabTextColors(getColor(R.color.text_disable), getColor(R.color.colorAccent));

        tabLayout.getTabAt(0).setText(getString(R.string.home));
        tabLayout.getTabAt(1).setText(getString(R.string.record));
        tabLayout.getTabAt(2).setText(getString(R.string.setting));

        // Home is shown first without a back-stack entry, since tab 0 is selected on creation.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.ma_fragment_container, homeFragment);
        transaction.commit();

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

                // Each case retitles the bar, swaps in that tab's fragment and gives the tab its
                // active icon; only the record case shows the refresh button.
                switch (tab.getPosition()) {
                    case 0:
                        ma_nav_text.setText(getString(R.string.home));
                        transaction.replace(R.id.ma_fragment_container, homeFragment);
                        tab.setIcon(R.drawable.icon_m_home_act_svg);
                        break;

                    case 1:
                        ma_nav_text.setText(getString(R.string.record));
                        transaction.replace(R.id.ma_fragment_container, recordFragment);
                        tab.setIcon(R.drawable.icon_m_rec_act_svg);
                        ma_refresh_btn.setVisibility(View.VISIBLE);
                        break;

                    case 2:
                        ma_nav_text.setText(getString(R.string.setting));
                        transaction.replace(R.id.ma_fragment_container, settingFragment);
                        tab.setIcon(R.drawable.icon_m_set_act_svg);
                        break;
                }

                // Each tab switch adds one back-stack entry.
                transaction.addToBackStack(null);
                transaction.commit();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

                // Every case restores the inactive icon and hides the refresh button, so leaving
                // any tab hides it; only the record case of onTabSelected shows it again.
                switch (tab.getPosition()) {
                    case 0:
                        tab.setIcon(R.drawable.icon_m_home_ina_svg);
                        ma_refresh_btn.setVisibility(View.GONE);
                        break;

                    case 1:
                        tab.setIcon(R.drawable.icon_m_rec_ina_svg);
                        ma_refresh_btn.setVisibility(View.GONE);
                        break;

                    case 2:
                        tab.setIcon(R.drawable.icon_m_set_ina_svg);
                        ma_refresh_btn.setVisibility(View.GONE);
                        break;
                }
            }

            // Reselecting the current tab does nothing, so no duplicate transaction is made.
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Order matters: fragments first, then the views and tabs that use them; the four network
        // starts are asynchronous and may finish in any order.
        createFragment();
        setViews();
        setTabLayout();
        getDeviceData();
        getUserData();
        setS3Service();
        awsSNS();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful pick with this request code and non-null data is handled; a cancel or
        // any other result is ignored.
        if (requestCode == PICK_FROM_ALBUM && resultCode == RESULT_OK && data != null) {

            try {
                Uri originalUri = data.getData();
                InputStream is = getContentResolver().openInputStream(originalUri);
                Bitmap originalBm = BitmapFactory.decodeStream(is);
                is.close();
                // The setting screen gets the full-size bitmap at once, while setImage writes a
                // smaller copy and starts its upload.
                settingFragment.setUserImage(originalBm);
                setImage(originalBm);

            } catch (IOException e) {
                e.printStackTrace();
                // A failure to open or close the stream shows an error toast and nothing is
                // uploaded.
                Toast.makeText(this, "Error : 이미지를 등록할 수 없습니다", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Returns null until the profile has loaded.
     */
    public UserObject getUserObject() {
        return userObject;
    }

    /**
     * Called only from UserDataTask's result step, on the main thread.
     */
    private void receiveUserData(UserObject userObject) {
        this.userObject = userObject;
    }

    // Starts the S3 transfer service
    private void setS3Service() {
        // Started on the application context so the service is not tied to this activity's
        // lifetime.
        Intent intent = new Intent(getApplicationContext(), TransferService.class);
        getApplicationContext().startService(intent);
    }

    /**
     * Builds a fresh Cognito-backed S3 client per upload from the app's AWS configuration in the
     * AP_NORTHEAST_2 region, and uploads the file under its own name plus .jpg with a public-read
     * ACL.
     */
    private void uploadUserPicture(File file) {

        AWSConfiguration configuration = new AWSConfiguration(getApplicationContext());

        CognitoCachingCredentialsProvider credentialsProvider = new CognitoCachingCredentialsProvider(
                getApplicationContext(),
                configuration);

        final AmazonS3Client s3Client = new AmazonS3Client(credentialsProvider, Region.getRegion(Regions.AP_NORTHEAST_2));

        TransferUtility transferUtility = TransferUtility.builder()
                .context(getApplicationContext())
                .awsConfiguration(configuration)
                .s3Client(s3Client)
                .build();

        final TransferObserver uploadObserver =
                transferUtility.upload("example-public",
                        file.getName() + ".jpg",
                        file, CannedAccessControlList.PublicRead);

        // Only COMPLETED triggers the profile update; other states, progress and errors leave the
        // profile unchanged.
        uploadObserver.setTransferListener(new TransferListener() {

            @Override
            public void onStateChanged(int id, TransferState state) {
                if (TransferState.COMPLETED == state) {

                    // The URL is built from the observer's bucket and key, matching the
                    // public-read object just written.
                    String picURL = s3Client.getResourceUrl(uploadObserver.getBucket(), uploadObserver.getKey());

                    // userObject is read at completion time, so it is still null here if the
                    // profile has not loaded yet.
                    UserUpdateTask task = new UserUpdateTask(MainActivity.this, picURL, userObject);
                    task.execute();
                }
            }

            @Override
            public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {

            }

            @Override
            public void onError(int id, Exception ex) {

            }

        });
    }

    /**
     * Scales the bitmap, writes it as a JPEG under a random UUID file name in the app's files
     * directory, then uploads it; any exception is printed and nothing is uploaded.
     */
    private void setImage(Bitmap bitmap) {

        File tempFile = new File(getApplicationContext().getFilesDir(), UUID.randomUUID().toString());

        try {

            // For a 1200 x 900 image, changeHeight = 900 * 300 / 1200 = 225; integer division
            // rounds any fraction down.
            int height = bitmap.getHeight();
            int width = bitmap.getWidth();
            // Height for a width of 300 px, keeping the aspect ratio
            int changeHeight = height * 300 / width;
            // A zero-degree rotation about (300, changeHeight), so the copy made below keeps the
            // scaled orientation.
            Matrix rotatedMatrix = new Matrix();
            rotatedMatrix.setRotate(0, 300, changeHeight);

            FileOutputStream out = new FileOutputStream(tempFile);

            Bitmap resizeBitmap = Bitmap.createScaledBitmap(bitmap, 300, changeHeight, true);
            Bitmap afterBitmap = Bitmap.createBitmap(resizeBitmap, 0, 0, resizeBitmap.getWidth(), resizeBitmap.getHeight(), rotatedMatrix, true);
            // Quality 100 is the highest JPEG setting; the stream is closed before the upload
            // reads the file.
            afterBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();

            uploadUserPicture(tempFile);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // AWS SNS integration
    private void awsSNS() {

        // Turns on automatic Firebase Messaging initialization before the token is requested.
        FirebaseMessaging.getInstance().setAutoInitEnabled(true);

        // Created once outside the callback and executed only after the token is saved, because
        // its background step reads DEVICE_TOKEN from preferences.
        final AWSSNSTask snsTask = new AWSSNSTask(this);

        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(Task<InstanceIdResult> task) {
                        // A failed token fetch skips registration entirely.
                        if (!task.isSuccessful()) {
                            return;
                        }

                        // Get new Instance ID token
                        String token = task.getResult().getToken();

                        PreferenceManager.setString(getApplicationContext(), "DEVICE_TOKEN", token);

                        snsTask.execute();

                    }
                });
    }

    @Override
    public void onBackPressed() {
        // Two presses within 2000 ms exit: a press at t = 10000 stores that time and shows the
        // toast, a second at 11500 (≤ 12000) finishes, and one at 12500 instead restarts the
        // window.
        if (System.currentTimeMillis() > backKeyPressedTime + 2000) {
            backKeyPressedTime = System.currentTimeMillis();
            toast = Toast.makeText(this, "'뒤로' 버튼을 한번 더 누르시면 종료됩니다.", Toast.LENGTH_SHORT);
            toast.show();
            return;
        }
        if (System.currentTimeMillis() <= backKeyPressedTime + 2000) {
            // super.onBackPressed is never called, so a back press only exits or shows the toast
            // and does not pop tab transactions.
            finish();
            toast.cancel();
        }
    }
}
