/*
 * Shows the nickname layout only: nothing is bound or sent, and it extends AppCompatActivity
 * rather than BaseActivity.
 */
package com.example.nagoya.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.example.nagoya.R;

public class ModifyNicknameActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_nickname);

    }
}
