/*
 * Plain holder for a target app's package name, launch activity class name and apk name, all set
 * by the constructor.
 */
package com.alsadex.partition.model;

public class AppInfo {

    public String packageName;
    public String activityName;
    public String apkName;

    public AppInfo(String ppackageName, String pactivityName, String ppapkName) {
        packageName = ppackageName;
        activityName = pactivityName;
        apkName = ppapkName;
    }
}
