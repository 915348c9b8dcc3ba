package com.milator.util;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * Replaces the fragment shown in a container. With the back stack, back returns to the previous
 * screen; without it, the previous screen is dropped.
 */
public class FragmentManager {

    public static void replaceWithBackStack(android.support.v4.app.FragmentManager fragmentManager,
                                            int containerId, Fragment fragment) {
        replaceWithBackStack(fragmentManager, containerId, fragment, null);
    }

    public static void replaceWithBackStack(android.support.v4.app.FragmentManager fragmentManager,
                                            int containerId, Fragment fragment, Bundle args) {
        if (args != null) {
            fragment.setArguments(args);
        }
        fragmentManager.beginTransaction()
                .replace(containerId, fragment)
                .addToBackStack(null)
                .commit();
    }

    public static void replaceWithoutBackStack(android.support.v4.app.FragmentManager fragmentManager,
                                               int containerId, Fragment fragment, Bundle args) {
        if (args != null) {
            fragment.setArguments(args);
        }
        fragmentManager.beginTransaction()
                .replace(containerId, fragment)
                .commit();
    }
}
