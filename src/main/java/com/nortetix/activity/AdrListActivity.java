package com.nortetix.activity;

import androidx.appcompat.app.AppCompatActivity;

// SKELETON: to be replaced by the real screen.
public class AdrListActivity extends AppCompatActivity {
    public void UpaddressDefault(String id) {}
    public void del(String id) {}
}
