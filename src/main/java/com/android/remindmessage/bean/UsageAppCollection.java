package com.android.remindmessage.bean;

import java.util.List;

/**
 * The recently used apps record: {"data":[{"packageName":"…"},…]}.
 */
public class UsageAppCollection {

    public List<PackageInfo> data;
}
