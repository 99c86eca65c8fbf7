package com.nortetix.activity;

import androidx.appcompat.app.AppCompatActivity;

// SKELETON: to be replaced by the real screen.
public class MySocreActivity extends AppCompatActivity {

}
