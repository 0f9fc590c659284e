/*
 * Splash screen that, once BaseActivity's setup has run, starts TemplateActivity and finishes
 * itself.
 */
package com.obtetro.activity;

import android.content.Intent;

import com.color.by.number.poly.art.puzzle.R;

public class SplashActivity extends BaseActivity {

    @Override
    void setContentLayout() {
        setContentView(R.layout.activity_splash);
    }

    @Override
    void initViews() {
        Intent intent = new Intent(SplashActivity.this, TemplateActivity.class);
        startActivity(intent);
        finish();
    }
}
