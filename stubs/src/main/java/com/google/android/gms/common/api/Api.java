/*
 * Stand-in for Google Play services (common): its client library only talks to the Play services
 * app of a phone. An API that GoogleApiClient.Builder.addApi takes.
 */
package com.google.android.gms.common.api;

public class Api {
}
