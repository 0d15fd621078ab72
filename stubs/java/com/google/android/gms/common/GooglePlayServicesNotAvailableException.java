/*
 * Stand-in for Google Play services' GooglePlayServicesNotAvailableException (not served by a
 * registry): thrown when the services are missing from the device.
 */
package com.google.android.gms.common;

public class GooglePlayServicesNotAvailableException extends Exception {
}
