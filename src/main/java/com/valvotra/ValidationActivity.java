/*
 * Shows the activity_validation layout and nothing more; it holds no state and sets no listeners.
 */
package com.valvotra;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class ValidationActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_validation);
    }
}
