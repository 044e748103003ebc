/*
 * Holds the app's custom permission name as a string constant.
 */
package com.torletix.CookingCountry;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.torletix.CookingCountry.permission.C2D_MESSAGE";
    }
}
