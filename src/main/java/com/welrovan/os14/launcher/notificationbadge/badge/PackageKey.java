/*
 * Wraps a package name so it can serve as a map or set key: two keys are equal when their names
 * are equal, and the hash is the name's hash.
 */
package com.welrovan.os14.launcher.notificationbadge.badge;

/** Identifies the app that a badge event belongs to. */
public class PackageKey {
    public final String mPackageName;

    public PackageKey(String packageName) {
        mPackageName = packageName;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof PackageKey && ((PackageKey) o).mPackageName.equals(mPackageName);
    }

    @Override
    public int hashCode() {
        return mPackageName.hashCode();
    }
}
