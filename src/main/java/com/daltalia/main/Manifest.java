/*
 * Holds the custom permission string that the receiver in LoadRN_Show_Activity requires of
 * senders.
 */
package com.daltalia.main;

/**
 * 极光权限
 */
public final class Manifest {

    public static final class permission {

        public static final String JPUSH_MESSAGE = "com.daltalia.main.permission.JPUSH_MESSAGE";
    }
}
