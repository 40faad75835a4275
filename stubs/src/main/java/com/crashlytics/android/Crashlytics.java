/*
 * Stand-in for Crashlytics, which no registry serves: a kit that Fabric.with takes and that
 * reports nothing.
 */
package com.crashlytics.android;

public class Crashlytics {
}
