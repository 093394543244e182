package com.zalvizo.calapp.activity;

import android.support.v4.app.FragmentActivity;

/**
 * Base of the app's screens; each screen carries its own TopbarView.
 */
public class BaseActivity extends FragmentActivity {
}
