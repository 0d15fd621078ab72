/*
 * Stand-in for Google Play services' ConnectionResult (not served by a registry): the reason a
 * client could not connect, handed to OnConnectionFailedListener. The stand-in client never fails.
 */
package com.google.android.gms.common;

public class ConnectionResult {
}
