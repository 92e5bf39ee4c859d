package com.jalralor.showcase.parent;

import androidx.fragment.app.Fragment;

/**
 * Base of the fragments shown from the bottom navigation.
 */
public class BottomNavLinkedFragment extends Fragment {
}
