package com.elrino;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
    /**
     * Holds the permission name the platform uses for cloud-to-device messages sent to this
     * package.
     */
    public static final class permission {
        public static final String C2D_MESSAGE="com.elrino.permission.C2D_MESSAGE";
    }
}
