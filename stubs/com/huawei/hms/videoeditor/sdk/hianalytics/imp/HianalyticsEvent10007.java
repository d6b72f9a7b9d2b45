// Stand-in for the Huawei SDK's analytics event "materials selected": analytics is not sent from here.
package com.huawei.hms.videoeditor.sdk.hianalytics.imp;

import com.huawei.hms.videoeditor.sdk.materials.network.response.MaterialsCutContent;

public class HianalyticsEvent10007 {
    public static void postEvent(MaterialsCutContent content, int selectedCount, long time, boolean success, int resultCode) {
    }
}
