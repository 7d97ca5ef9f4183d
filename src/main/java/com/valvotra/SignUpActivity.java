/*
 * Collects and checks a new account's name, email, password pair, birth date, gender, country and
 * terms consent, then registers it through AWSMobileClient. onCreate binds views and listeners,
 * empties the string fields, fills the country spinner and sizes the gender icons, in that order.
 * Listeners on the email, password and confirmation fields, the gender buttons, the spinner and
 * the terms row update shared fields and flags, then call validationDataNoMSG, which only restyles
 * the sign-up button. Pressing sign-up rereads every field and runs validationData, which toasts
 * most failures, before the request; its result opens ConfirmActivity or the main screen.
 */
package com.valvotra;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.amazonaws.AmazonServiceException;
import com.amazonaws.mobile.client.AWSMobileClient;
import com.amazonaws.mobile.client.Callback;
import com.amazonaws.mobile.client.results.SignUpResult;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * One click listener serves the back, already-have-account, sign-up, gender, terms and policy
 * views; onClick tells them apart by view id.
 */
public class SignUpActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = SignUpActivity.class.getSimpleName();

    Context context;

    EditText su_fname_et, su_lname_et, su_email_et, su_pw_et, su_repw_et, su_birth_et;

    ImageView agreeIcon;
    TextView su_have_tv, su_terms_tv, su_pwer_tv, su_emailer_tv;
    Button su_female_btn, su_male_btn, su_su_btn;
    ImageButton su_back_btn;
    Spinner su_country_sp;
    LinearLayout su_term_container;

    /**
     * Current form values; setStringInit sets every one to an empty string, so the equals("")
     * checks in both validators work on empty strings rather than null until the user fills them
     * in.
     */
    String email, sex, country, pw, rePw, birth, firstName, lastName;

    String valvotraStationUUID, valvotraContainerUUID, SgardUUID;

    /**
     * All start false. The email focus listener sets correctEmailType, the password watchers set
     * matchPassword, and the terms row toggles agreeTerms.
     */
    boolean agreeTerms, matchPassword, correctEmailType;

    /**
     * displayCountries holds the spinner labels and countriesObjects the matching entries at the
     * same indices, with the placeholder last in both.
     */
    List<String> displayCountries;
    List<CountryObject> countriesObjects;

    /**
     * Check icons for the chosen and unchosen gender button; setEtc gives them bounds.
     */
    Drawable blueIcon, grayIcon;

    boolean upperLowerChecker = false;

    /**
     * Click feedback played on every clicked view in onClick, fading from full to 80% opacity.
     */
    AlphaAnimation buttonEffect = new AlphaAnimation(1F, 0.8F);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);

        // Kept so the anonymous callbacks in signUp can show toasts and open the main screen.
        context = this;

        setViews();
        // setStringInit must run before any listener reaches validationDataNoMSG, whose equals
        // checks on sex and country need non-null strings.
        setStringInit();
        setSpinner();
        setEtc();
    }

    private void setViews() {
        su_fname_et = findViewById(R.id.su_fname_et);
        su_lname_et = findViewById(R.id.su_lname_et);
        su_email_et = findViewById(R.id.su_email_et);
        su_pw_et = findViewById(R.id.su_pw_et);
        su_repw_et = findViewById(R.id.su_repw_et);
        su_birth_et = findViewById(R.id.su_birth_et);

        su_have_tv = findViewById(R.id.su_have_tv);
        su_terms_tv = findViewById(R.id.su_terms_tv);
        su_emailer_tv = findViewById(R.id.su_emailer_tv);
        su_pwer_tv = findViewById(R.id.su_pwer_tv);

        su_female_btn = findViewById(R.id.su_female_btn);
        su_male_btn = findViewById(R.id.su_male_btn);
        su_su_btn = findViewById(R.id.su_su_btn);

        su_country_sp = findViewById(R.id.su_country_sp);

        su_term_container = findViewById(R.id.su_term_container);

        agreeIcon = findViewById(R.id.su_agree_icon);

        su_back_btn = findViewById(R.id.su_back_btn);

        su_have_tv = findViewById(R.id.su_have_tv);

        su_back_btn.setOnClickListener(this);
        su_have_tv.setOnClickListener(this);

        su_su_btn.setOnClickListener(this);
        su_male_btn.setOnClickListener(this);
        su_female_btn.setOnClickListener(this);

        su_term_container.setOnClickListener(this);
        findViewById(R.id.sa_policy_tv).setOnClickListener(this);

        su_email_et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    email = su_email_et.getText().toString();

                    if (!email.equals("")) {
                        // 단지 '@'와 '.'의 존재여부만 확인함.
                        if (!email.contains("@") | !email.contains(".")) {
                            correctEmailType = false;
                            su_emailer_tv.setVisibility(View.VISIBLE);
                        } else {
                            correctEmailType = true;
                            su_emailer_tv.setVisibility(View.GONE);
                        }
                    }
                    validationDataNoMSG();
                }
            }
        });

        // Both password watchers run the same steps, so the match state follows whichever of the
        // two fields is typed in.
        su_pw_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                pw = su_pw_et.getText().toString();
                rePw = su_repw_et.getText().toString();

                // matchPassword changes only while both fields are non-empty; clearing one keeps
                // its previous value.
                if (!pw.equals("") && !rePw.equals("")) {
                    if (pw.equals(rePw)) {
                        matchPassword = true;
                        su_pwer_tv.setVisibility(View.GONE);
                    } else {
                        su_pwer_tv.setText(R.string.error_pw);
                        su_pwer_tv.setVisibility(View.VISIBLE);
                        matchPassword = false;
                    }
                }
                // Unlike the block above, checkPWFormat compares even when a field is empty, so
                // typing "abc" into one field alone shows the mismatch message.
                checkPWFormat();
                validationDataNoMSG();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Same steps as the password watcher, run for the confirmation field.
        su_repw_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                pw = su_pw_et.getText().toString();
                rePw = su_repw_et.getText().toString();

                if (!pw.equals("") && !rePw.equals("")) {
                    if (pw.equals(rePw)) {
                        matchPassword = true;
                        su_pwer_tv.setVisibility(View.GONE);
                    } else {
                        su_pwer_tv.setText(R.string.error_pw);
                        su_pwer_tv.setVisibility(View.VISIBLE);
                        matchPassword = false;
                    }
                }
                checkPWFormat();
                validationDataNoMSG();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void setStringInit() {
        firstName = "";
        lastName = "";
        pw = "";
        rePw = "";
        birth = "";
        sex = "";
        country = "";
        email = "";
    }

    /**
     * Builds one entry per ISO country code, named in the device locale's language, sorts them by
     * that name, and appends a placeholder that starts selected.
     */
    private void setSpinner() {
        countriesObjects = new ArrayList<>();
        displayCountries = new ArrayList<>();

        String[] strCountry = Locale.getISOCountries();

        String country = getResources().getConfiguration().locale.getCountry();
        String language = getResources().getConfiguration().locale.getLanguage();
        Locale dLocale = new Locale(language, country);
        Locale localeCountry;
        for (String code : strCountry) {
            CountryObject countryObject = new CountryObject();

            // Each entry pairs the device language with the country code, so every entry carries
            // the same language part.
            localeCountry = new Locale(dLocale.getLanguage(), code);
            String name = localeCountry.getDisplayCountry(dLocale);
            String countryName = localeCountry.getCountry();
            String languageName = localeCountry.getLanguage();

            countryObject.setDisplayName(name);
            countryObject.setName(countryName);
            countryObject.setLanguage(languageName);

            // Codes that have no display name in this locale are dropped.
            if (!name.equals("")) {
                countriesObjects.add(countryObject);
            }
        }

        // Sorting before displayCountries is built keeps both lists index-aligned, which
        // onItemSelected relies on when it looks up a position.
        Collections.sort(countriesObjects, new CountryComparator());

        for (CountryObject obj : countriesObjects) {
            displayCountries.add(obj.getDisplayName());
        }

        // Trailing placeholder entry, hidden from the drop-down by CountryAdapter
        displayCountries.add(getString(R.string.coutnry));
        // An empty CountryObject keeps countriesObjects as long as displayCountries, so the
        // placeholder position still maps to an entry.
        countriesObjects.add(new CountryObject());

        ArrayAdapter<Object> country_adapter = new CountryAdapter(this, R.layout.spinner_item, displayCountries.toArray());
        country_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        su_country_sp.setAdapter(country_adapter);
        // Starts on the placeholder, so no country counts as chosen until the user picks one.
        su_country_sp.setSelection(displayCountries.size() - 1);
        su_country_sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String language = countriesObjects.get(position).getLanguage();
                String country = countriesObjects.get(position).getName();
                // Stored as language-country, e.g. language "en" with code "US" gives "en-US";
                // this is sent as the locale attribute. The placeholder leaves it empty.
                SignUpActivity.this.country = position == displayCountries.size() - 1 ? "" : language + "-" + country;

                validationDataNoMSG();

                // getChildAt(0) is the spinner's displayed item view; a real country gets the
                // enabled text colour, the placeholder the disabled one.
                if (position != displayCountries.size() - 1) {
                    ((TextView) parent.getChildAt(0)).setTextColor(
                            getColor(R.color.text_enable));
                } else {
                    ((TextView) parent.getChildAt(0)).setTextColor(
                            getColor(R.color.text_disable));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void setEtc() {
        // setCompoundDrawables draws with the drawable's own bounds, so both icons need explicit
        // 60x60 bounds before onClick assigns them.
        blueIcon = getResources().getDrawable(R.drawable.check_b_act_svg);
        blueIcon.setBounds(0, 0, 60, 60);
        grayIcon = getResources().getDrawable(R.drawable.check_b_ina_svg);
        grayIcon.setBounds(0, 0, 60, 60);
    }

    /**
     * Turns an eight-character date such as "19900131" into "1990-01-31" by slicing characters
     * 0-4, 4-6 and 6-8. Shorter input throws; signUp calls it only after validationData required
     * exactly eight characters.
     */
    public String changeBirth(String birth) {
        String returnBirth = "";
        returnBirth += birth.substring(0, 4);
        returnBirth += "-";
        returnBirth += birth.substring(4, 6);
        returnBirth += "-";
        returnBirth += birth.substring(6, 8);
        return returnBirth;
    }

    private void signUp() {
        // Rereads every field because validationData tests the stored strings, not the views.
        email = su_email_et.getText().toString();
        firstName = su_fname_et.getText().toString();
        lastName = su_lname_et.getText().toString();
        pw = su_pw_et.getText().toString();
        rePw = su_repw_et.getText().toString();
        birth = su_birth_et.getText().toString();
        // The email is checked as on leaving its field, which may still have focus.
        su_email_et.getOnFocusChangeListener().onFocusChange(su_email_et, false);

        if (validationData()) {

            // Keys are the standard email and locale attributes plus custom: attributes; the
            // birthday goes out dashed and the locale as language-country.
            Map<String, String> userAttributes = new HashMap<>();

            userAttributes.put("email", email);
            userAttributes.put("custom:USER_GIVEN_NAME", firstName);
            userAttributes.put("custom:USER_FAMILY_NAME", lastName);
            userAttributes.put("custom:USER_GENDER", sex);
            userAttributes.put("custom:USER_BIRTHDAY", changeBirth(birth));
            userAttributes.put("locale", country);

            // Disabled for the request so repeated taps send no second sign-up; both callbacks
            // enable it again.
            su_su_btn.setClickable(false);

            // The email is used as the username. The callbacks may run off the main thread, so
            // each posts its view work through runOnUiThread.
            AWSMobileClient.getInstance().signUp(email, pw, userAttributes, null, new Callback<SignUpResult>() {
                @Override
                public void onResult(final SignUpResult signUpResult) {

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // An unconfirmed account opens ConfirmActivity with the email and
                            // password as extras; an already confirmed one goes straight to the
                            // main screen.
                            if (!signUpResult.getConfirmationState()) {
                                signUpResult.getUserCodeDeliveryDetails();
                                Intent i = new Intent(getApplicationContext(), ConfirmActivity.class);
                                i.putExtra("USER_NAME", email);
                                i.putExtra("USER_PW", pw);
                                startActivity(i);

                            } else {
                                Toast.makeText(context, "Sign-up done.", Toast.LENGTH_LONG).show();
                                CommonAction.openMain(context);
                            }
                            su_su_btn.setClickable(true);
                        }
                    });
                }

                @Override
                public void onError(final Exception e) {

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Only service errors show their message; any other exception just
                            // enables the button again.
                            if (e instanceof AmazonServiceException) {
                                AmazonServiceException cause =
                                        (AmazonServiceException) e;
                                Toast.makeText(context, cause.getErrorMessage(), Toast.LENGTH_LONG).show();
                            }
                            su_su_btn.setClickable(true);
                        }
                    });
                }
            });
        }
    }

    /**
     * Checks run in a fixed order and stop at the first failure. The email, match and birth-length
     * checks fail without a message; every other check shows its own toast.
     */
    private boolean validationData() {
        if (!correctEmailType) {
            return false;
        } else if (!matchPassword) {
            return false;
        } else if (pw.length() <= 7) {
            Toast.makeText(this, getString(R.string.pw_cha), Toast.LENGTH_LONG).show();
            return false;
        } else if (!pw.equals(rePw)) {
            Toast.makeText(this, getString(R.string.input_wrong_pw), Toast.LENGTH_LONG).show();
            return false;
        } else if (Pattern.matches("[^0-9]*", pw)) {
            Toast.makeText(this, getString(R.string.pw_need_nb), Toast.LENGTH_LONG).show();
            return false;
        } else if (!isLowerChecker()) {
            Toast.makeText(this, getString(R.string.pw_need_lc), Toast.LENGTH_LONG).show();
            return false;
        } else if (!isUpperChecker()) {
            Toast.makeText(this, getString(R.string.pw_need_uc), Toast.LENGTH_LONG).show();
            return false;
        } else if (!isSCChecker()) {
            Toast.makeText(this, getString(R.string.pw_need_sc), Toast.LENGTH_LONG).show();
            return false;
        } else if (birth.length() != 8) {
            return false;
        } else if (firstName.equals("") | lastName.equals("") | pw.equals("") | rePw.equals("") | birth.equals("") | sex.equals("") | country.equals("")) {
            Toast.makeText(this, getString(R.string.input_info), Toast.LENGTH_LONG).show();
            return false;
        } else if (!agreeTerms) {
            Toast.makeText(this, getString(R.string.su_agree_terms), Toast.LENGTH_LONG).show();
            return false;
        } else
            return true;
    }

    /**
     * Only shows or hides the mismatch label; matchPassword is left to the watchers.
     */
    private void checkPWFormat() {
        if (pw.equals(rePw)) {
            su_pwer_tv.setVisibility(View.GONE);
        } else {
            su_pwer_tv.setText(R.string.error_pw);
            su_pwer_tv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Rereads the fields and, only when every check passes, picks the sign-up button background by
     * agreeTerms. Any earlier failure returns without touching the button, so it keeps its last
     * background.
     */
    private void validationDataNoMSG() {
        email = su_email_et.getText().toString();
        firstName = su_fname_et.getText().toString();
        lastName = su_lname_et.getText().toString();
        pw = su_pw_et.getText().toString();
        rePw = su_repw_et.getText().toString();
        birth = su_birth_et.getText().toString();

        if (!correctEmailType) {
            return;
        } else if (!matchPassword) {
            return;
        } else if (!pw.equals(rePw)) {
            return;
        } else if (birth.length() > 8) {
            return;
        } else if (firstName.equals("") | lastName.equals("") | pw.equals("") | rePw.equals("") | birth.equals("") | sex.equals("") | country.equals("")) {
            return;
        } else if (agreeTerms) {
            su_su_btn.setBackground(getResources().getDrawable(R.drawable.radius_btn_default, null));
        } else {
            su_su_btn.setBackground(getResources().getDrawable(R.drawable.radius_btn_default_ns, null));
        }
    }

    private boolean isLowerChecker() {
        // True when uppercasing changes the password, that is, it holds a lowercase letter;
        // "ABC123!" gives false.
        return !pw.equals(pw.toUpperCase());
    }

    private boolean isUpperChecker() {
        // True when lowercasing changes the password, that is, it holds an uppercase letter;
        // "abc123!" gives false.
        return !pw.equals(pw.toLowerCase());
    }

    private boolean isSCChecker() {
        // True when some character falls outside the listed class of digits and ASCII letters:
        // "Abc12345" gives false, "Abc1234!" gives true.
        return !pw.matches("[0-9|a-z|A-Z|]*");
    }

    @Override
    public void onClick(View v) {
        v.startAnimation(buttonEffect);

        switch (v.getId()) {
            case R.id.su_back_btn:
                onBackPressed();
                break;

            case R.id.su_su_btn:
                signUp();
                break;

            case R.id.su_male_btn:
                sex = "male";
                su_male_btn.setSelected(true);
                su_female_btn.setSelected(false);
                su_male_btn.setTextColor(getColor(R.color.colorAccent));
                su_female_btn.setTextColor(getColor(R.color.text_disable));
                su_male_btn.setCompoundDrawables(blueIcon, null, null, null);
                su_female_btn.setCompoundDrawables(grayIcon, null, null, null);
                validationDataNoMSG();
                break;

            case R.id.su_female_btn:
                sex = "female";
                su_male_btn.setSelected(false);
                su_female_btn.setSelected(true);
                su_male_btn.setTextColor(getColor(R.color.text_disable));
                su_female_btn.setTextColor(getColor(R.color.colorAccent));
                su_male_btn.setCompoundDrawables(grayIcon, null, null, null);
                su_female_btn.setCompoundDrawables(blueIcon, null, null, null);
                validationDataNoMSG();
                break;

            case R.id.su_term_container:
                // The assignment flips agreeTerms and tests its new value, so the first tap sets
                // it true and shows the active icon.
                if (agreeTerms = !agreeTerms) {
                    agreeIcon.setImageResource(R.drawable.check_a_act_svg);
                    validationDataNoMSG();
                } else {
                    agreeIcon.setImageResource(R.drawable.ic_check_a_ina);
                    validationDataNoMSG();
                }
                break;

            case R.id.sa_policy_tv:
                startActivity(new Intent(this, PolicyActivity.class));
                break;

            case R.id.su_have_tv:
                onBackPressed();
                break;
        }
    }

    /**
     * Orders entries by display name with the default-locale Collator, so accented names sort as
     * that locale expects rather than by character code.
     */
    private class CountryComparator implements Comparator<CountryObject> {

        private Collator comparator;

        public CountryComparator() {
            comparator = Collator.getInstance();
        }

        @Override
        public int compare(CountryObject lhs, CountryObject rhs) {
            return comparator.compare(lhs.displayName, rhs.displayName);
        }
    }

    class CountryAdapter extends ArrayAdapter<Object> {
        public CountryAdapter(Context context, int textViewResourceId, Object[] objects) {
            super(context, textViewResourceId, objects);
        }

        @Override
        public int getCount() {
            // Reports one item fewer than the array holds, so the final element is never listed;
            // with zero items it stays zero rather than going negative.
            int count = super.getCount();
            return count > 0 ? count - 1 : count;
        }
    }
}
