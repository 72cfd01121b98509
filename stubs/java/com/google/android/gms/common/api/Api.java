// Stand-in for Google Play services' Api: a token naming an API that a GoogleApiClient uses.
package com.google.android.gms.common.api;

public class Api {
}
