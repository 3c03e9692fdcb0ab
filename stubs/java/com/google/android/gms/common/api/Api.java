// Stand-in for Google Play services' Api, which is not served here.
package com.google.android.gms.common.api;

/**
 * A name for an API a client asks for; the stand-in client needs nothing from it.
 */
public final class Api<O> {
}
