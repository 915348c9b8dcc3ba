/*
 * Wraps a support-library fragment transaction. Every public method goes through replace, which
 * attaches any arguments, swaps the fragment into the container, adds the step to the back stack
 * when asked, and commits.
 */
package com.milator.util;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

/**
 * Replaces the fragment shown in a container. With the back stack, back returns to the previous
 * screen; without it, the previous screen is dropped.
 */
public class FragmentManager {

    public static void replaceWithBackStack(android.support.v4.app.FragmentManager fragmentManager,
                                            int containerId, Fragment fragment) {
        replace(fragmentManager, containerId, fragment, null, true);
    }

    public static void replaceWithBackStack(android.support.v4.app.FragmentManager fragmentManager,
                                            int containerId, Fragment fragment, Bundle args) {
        replace(fragmentManager, containerId, fragment, args, true);
    }

    public static void replaceWithoutBackStack(android.support.v4.app.FragmentManager fragmentManager,
                                               int containerId, Fragment fragment, Bundle args) {
        replace(fragmentManager, containerId, fragment, args, false);
    }

    private static void replace(android.support.v4.app.FragmentManager fragmentManager,
                                int containerId, Fragment fragment, Bundle args, boolean backStack) {
        // Null args leave any arguments the fragment already has in place.
        if (args != null) {
            fragment.setArguments(args);
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction().replace(containerId, fragment);
        if (backStack) {
            transaction.addToBackStack(null);
        }
        // commit runs later, not at once, and throws if the host has already saved its state. Call
        // these methods only while the activity is active.
        transaction.commit();
    }
}
