package com.milator;

/**
 * Wrapper class for the app's permissions.
 */
public final class Manifest {
    /**
     * The permission name is prefixed with the same id as BuildConfig.APPLICATION_ID.
     */
    public static final class permission {
        /**
         * Allows an application to receive push notifications.
         */
        public static final String C2D_MESSAGE = "com.milator.internethungary.permission.C2D_MESSAGE";
    }

}
