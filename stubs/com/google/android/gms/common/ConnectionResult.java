// Stand-in for Google Play services' sign-in service (a service that can't be had here): the
// result passed to a failed-connection listener.
package com.google.android.gms.common;

/** Describes a failed connection; carries nothing in this stand-in. */
public class ConnectionResult {
}
