package com.nortetix.google.zxing.activity;

import androidx.appcompat.app.AppCompatActivity;

// SKELETON: to be replaced by the real screen.
public class CaptureActivity extends AppCompatActivity {
}
