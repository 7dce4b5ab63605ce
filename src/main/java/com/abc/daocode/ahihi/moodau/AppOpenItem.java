/*
 * Holds one launchable app: its package name and label, both fixed at construction, and a lock
 * flag that starts false and changes only through setLock.
 */
package com.abc.daocode.ahihi.moodau;

public class AppOpenItem {

    private String packageName;
    private String name;
    private boolean lock;

    public AppOpenItem(String packageName, String name) {
        this.packageName = packageName;
        this.name = name;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getName() {
        return name;
    }

    public boolean isLock() {
        return lock;
    }

    public void setLock(boolean lock) {
        this.lock = lock;
    }
}
