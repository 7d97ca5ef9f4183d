/*
 * Runs a two-step password reset through AWSMobileClient. The first press of the send button asks
 * the service to send a confirmation code to the email entered. When the service reports
 * CONFIRMATION_CODE, the code and new-password fields appear, and the same button then submits
 * them. The email_checker flag picks which step a press performs. Two text watchers keep curPW,
 * newPW and matchPassword in step with the password fields, and validationData reads those fields
 * before the confirm call.
 */
package com.valvotra;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.amazonaws.mobile.client.AWSMobileClient;
import com.amazonaws.mobile.client.Callback;
import com.amazonaws.mobile.client.results.ForgotPasswordResult;

import java.util.regex.Pattern;

public class ForgotPWActivity extends AppCompatActivity {

    private static final String TAG="ForgotPWActivity";

    EditText fpa_email_et, fpa_new_pw, fpa_new_pw_re,fpa_code;
    Button fpa_send_btn;
    ImageButton fpa_nav_btn;
    private String curPW;
    private String newPW;
    /**
     * Stays null until both password fields are non-empty at the same moment; if a field is later
     * emptied, the last comparison result is kept.
     */
    private Boolean matchPassword;
    Boolean email_checker = false;
    /**
     * Fades from full opacity to 0.8 and is shared by both buttons as press feedback.
     */
    AlphaAnimation buttonEffect = new AlphaAnimation(1f, .8f);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_pw);

        fpa_email_et = (EditText)findViewById(R.id.fpa_email_et);
        fpa_send_btn = (Button)findViewById(R.id.fpa_send_btn);
        fpa_nav_btn = (ImageButton)findViewById(R.id.fpa_nav_btn);
        fpa_new_pw = (EditText)findViewById(R.id.fpa_new_pw);
        fpa_new_pw_re = (EditText)findViewById(R.id.fpa_new_pw_re);
        fpa_code = (EditText) findViewById(R.id.fpa_code);

        fpa_nav_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(buttonEffect);
                onBackPressed();
            }
        });

        fpa_send_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(buttonEffect);

                // False means the code has not been requested yet; only the CONFIRMATION_CODE
                // branch in sendEmail sets it to true, on the UI thread.
                if(email_checker){
                    // The new password is read straight from fpa_new_pw and the code as typed; on
                    // success the activity finishes, and on error the screen stays open so the
                    // user can retry.
                    if(validationData()) {
                        // after email send

                        AWSMobileClient.getInstance().confirmForgotPassword(fpa_new_pw.getText().toString(), fpa_code.getText().toString(), new Callback<ForgotPasswordResult>() {
                            @Override
                            public void onResult(ForgotPasswordResult result) {
                                runOnUiThread(() -> {
                                    Toast.makeText(getApplicationContext(), "Success Change Password", Toast.LENGTH_SHORT).show();
                                    finish();
                                });
                            }

                            @Override
                            public void onError(Exception e) {
                                runOnUiThread(() -> Toast.makeText(getApplicationContext(), "Error : "+e, Toast.LENGTH_SHORT).show());
                            }
                        });

                    }
                }
                else {
                    // The only email check is the presence of an "@", so "a@" is accepted and the
                    // service decides the rest.
                    if(fpa_email_et.getText().toString().contains("@"))
                        sendEmail();
                    else Toast.makeText(getApplicationContext(), "Enter Correct Email", Toast.LENGTH_SHORT).show();
                }
            }
        });

        fpa_new_pw.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Both fields are re-read in full, so typing in either one re-runs the comparison;
                // for example "Abc1!" against "Abc1" gives false.
                curPW = fpa_new_pw.getText().toString();
                newPW = fpa_new_pw_re.getText().toString();

                // While either field is empty, matchPassword keeps its previous value, or stays
                // null.
                if (!curPW.equals("") && !newPW.equals("")) {
                    if (curPW.equals(newPW))
                        matchPassword = true;
                    else
                        matchPassword = false;

                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Mirrors the watcher above so that edits to the repeat field also update the match.
        fpa_new_pw_re.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                curPW = fpa_new_pw.getText().toString();
                newPW = fpa_new_pw_re.getText().toString();

                if (!curPW.equals("") && !newPW.equals("")) {
                    if (curPW.equals(newPW))
                        matchPassword = true;
                    else
                        matchPassword = false;

                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }


    /**
     * Returns true when upper-casing changes curPW, which means it holds a lowercase letter;
     * "ABC1" is unchanged, so this returns false.
     */
    private boolean isLowerChecker(){
        String s=curPW;

        if(s.equals(s.toUpperCase())){
            return false;
        }else
            return true;
    }
    /**
     * Returns true when lower-casing changes curPW, which means it holds an uppercase letter.
     */
    private boolean isUpperChecker(){
        String s=curPW;

        if(s.equals(s.toLowerCase())) {
            return false;
        }else
            return true;
    }
    private boolean isSCChecker(){
        // The class accepts digits, letters and '|', so a password made only of those, such as
        // "Abc1", counts as having no special character, while "Abc1!" does.
        if(curPW.matches("[0-9|a-z|A-Z|]*")) {
            return false;
        }else
            return true;
    }
    /**
     * Checks run in a fixed order, and only the first failure is shown as a toast; for example
     * "abc1!" passes the digit and lowercase checks and stops at the uppercase one. A non-null
     * matchPassword means a watcher has already set curPW.
     */
    private boolean validationData(){

        // matchPassword stays null until both password fields have been filled in
        if(matchPassword == null || !matchPassword){
            Toast.makeText(this,getString(R.string.input_wrong_pw),Toast.LENGTH_LONG).show();
        }else if(Pattern.matches("[^0-9]*",curPW)){
            Toast.makeText(this,getString(R.string.pw_need_nb),Toast.LENGTH_LONG).show();
        }else if(!isLowerChecker()){
            Toast.makeText(this,getString(R.string.pw_need_lc),Toast.LENGTH_LONG).show();
        }else if(!isUpperChecker()){
            Toast.makeText(this,getString(R.string.pw_need_uc),Toast.LENGTH_LONG).show();
        }else if(!isSCChecker()){
            Toast.makeText(this,getString(R.string.pw_need_sc),Toast.LENGTH_LONG).show();

        }else
            return true;

        return false;
    }

    private void sendEmail(){
        // Blocks repeat taps while the request is in flight; each callback path makes the button
        // clickable again.
        fpa_send_btn.setClickable(false);
        AWSMobileClient.getInstance().forgotPassword(fpa_email_et.getText().toString(), new Callback<ForgotPasswordResult>() {
            @Override
            public void onResult(final ForgotPasswordResult result) {
                ForgotPWActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Any other state leaves the screen on the email step, with only the
                        // button re-enabled.
                        switch (result.getState()) {
                            case CONFIRMATION_CODE:
                                fpa_code.setVisibility(View.VISIBLE);
                                fpa_new_pw.setVisibility(View.VISIBLE);
                                fpa_new_pw_re.setVisibility(View.VISIBLE);
                                fpa_send_btn.setText("Confirm");
                                email_checker = true;
                                Toast.makeText(getApplicationContext(),"Confirmation code is sent to reset password", Toast.LENGTH_SHORT).show();
                                break;
                            default:
                                break;
                        }
                        fpa_send_btn.setClickable(true);
                    }
                });
            }

            @Override
            public void onError(final Exception e) {
                runOnUiThread(() -> {
                    Toast.makeText(getApplicationContext(), "Error : "+e, Toast.LENGTH_SHORT).show();
                    fpa_send_btn.setClickable(true);
                });
            }
        });
    }
    /**
     * Delegates to the superclass only; nothing is restored here.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
