package com.android.remindmessage.bean;

public class PackageInfo {

    public String packageName;
}
