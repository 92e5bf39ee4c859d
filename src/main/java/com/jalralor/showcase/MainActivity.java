/*
 * Wraps v6DocumentDownloadFragment as the activity's only content. The net code passes from the
 * launching intent into the fragment's arguments under the same key, and the fragment fills the
 * whole content view.
 */
package com.jalralor.showcase;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.jalralor.showcase.ui1.documentdownload.v6DocumentDownloadFragment;

/**
 * Launcher: shows the document list for the net code in the EXTAR_NETCODE extra (22 when none).
 */
public class MainActivity extends AppCompatActivity {

    public static final String EXTAR_NETCODE = "EXTAR_NETCODE";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on a fresh start: after recreation the fragment manager restores the fragment, and
        // replacing it again would throw away its restored state.
        if (savedInstanceState == null) {
            Bundle args = new Bundle();
            args.putInt(EXTAR_NETCODE, getIntent().getIntExtra(EXTAR_NETCODE, 22));
            v6DocumentDownloadFragment fragment = new v6DocumentDownloadFragment();
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
        }
    }
}
