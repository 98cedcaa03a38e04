/*
 * Minimal activity that only shows the dsssdk_activity_test layout, with no view model or state
 * handling.
 */
package ru.zaltevio.mydss.sdk.v2;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public final class __ui_activities_DSSTestActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        setContentView(R.layout.dsssdk_activity_test);
    }
}
