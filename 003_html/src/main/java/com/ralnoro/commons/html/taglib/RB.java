/*
 * Looks up the taglib's localized strings by key.
 */
package com.ralnoro.commons.html.taglib;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * The taglib's strings, from the bundle messages.properties beside the tag classes.
 */
public final class RB {

    private static final String BUNDLE = "com.ralnoro.commons.html.taglib.messages";

    private RB() {
    }

    public static String getStringResource(String key, Locale locale) {
        // A null locale falls back to the JVM default; a key that is absent throws
        // MissingResourceException.
        return ResourceBundle.getBundle(BUNDLE, locale == null ? Locale.getDefault() : locale).getString(key);
    }

    /**
     * The prefix is joined to the key with no separator.
     */
    public static String getStringResource(String prefix, String key, Locale locale) {
        return getStringResource(prefix + key, locale);
    }
}
