package com.torletix.CookingCountry;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
