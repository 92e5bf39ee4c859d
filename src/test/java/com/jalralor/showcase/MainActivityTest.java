/*
 * Starts the main activity with a net code in its intent, then checks that the document list
 * fragment fills the content frame, carries that code on and shows its list.
 */
package com.jalralor.showcase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.jalralor.showcase.ui1.documentdownload.v6DocumentDownloadFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void opensTheDocumentListForTheNetCodeOfItsIntent() {
        Intent intent = new Intent(Intent.ACTION_MAIN).putExtra(MainActivity.EXTAR_NETCODE, 23);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Runs the work posted to the main looper, such as the fragment transaction, so the
        // fragment exists before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();

        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        assertTrue(fragment instanceof v6DocumentDownloadFragment);
        // The fragment's arguments carry the same net code, under the activity's extra key.
        assertEquals(23, fragment.getArguments().getInt(MainActivity.EXTAR_NETCODE));
        assertTrue(fragment.getView().findViewById(R.id.rv_documents).isShown());
    }
}
