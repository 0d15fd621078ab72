package com.dalsavo.bilbaoinmobile;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
    /**
     * Generated from the manifest, so hand edits here are overwritten.
     */
    public static final class permission {
        /** Allows an application to receive data from Google Maps-related APIs. */
        public static final java.lang.String MAPS_RECEIVE="com.dalsavo.bilbaoinmobile.permission.MAPS_RECEIVE";
    }
}
