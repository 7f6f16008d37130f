/*
 * Reports which package names from a supplied list are installed on the device.
 * updateForbiddenPackages replaces the list, and getInstalledForbiddenPackages probes each name
 * through the package manager.
 */
package org.quavilia.taxi42.mobile.driver;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.HashSet;
import java.util.Set;

public class ForbiddenPackagesManager {

    private Set<String> forbiddenPackages = new HashSet<>();
    private Context context;

    public ForbiddenPackagesManager(Context context) {
        this.context = context;
    }

    /**
     * Clears before checking the argument, so null or an empty set leaves no names to look for.
     */
    public void updateForbiddenPackages(Set<String> packagesNames) {
        forbiddenPackages.clear();
        if (packagesNames == null || packagesNames.isEmpty()) {
            return;
        }
        forbiddenPackages.addAll(packagesNames);
    }

    /**
     * Returns null rather than an empty set when nothing matches or no names are set.
     */
    public Set<String> getInstalledForbiddenPackages() {
        Set<String> result = null;
        if (forbiddenPackages != null && !forbiddenPackages.isEmpty()) {
            for (String packageName : forbiddenPackages) {
                if (testPackageInstalled(packageName)) {
                    if (result == null) {
                        result = new HashSet<>();
                    }
                    result.add(packageName);
                }
            }
        }
        return result;
    }

    /**
     * A NameNotFoundException from getPackageInfo is read as the package not being installed.
     */
    private boolean testPackageInstalled(String packageName) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_META_DATA);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
