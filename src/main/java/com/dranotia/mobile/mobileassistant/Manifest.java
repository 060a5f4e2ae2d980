/*
 * Holds one custom permission name as a string constant for code that references it.
 */
package com.dranotia.mobile.mobileassistant;

public final class Manifest { 
    public static final class permission { 
        public static final java.lang.String C2D_MESSAGE="com.dranotia.mobile.mobileassistant.permission.C2D_MESSAGE"; 
    } 
}
