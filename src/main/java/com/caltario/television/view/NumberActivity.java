/*
 * Shows the number screen layout and does nothing more.
 */
package com.caltario.television.view;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.caltario.television.R;

public class NumberActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_number);
    }
}
