// Stand-in for the Huawei AI kit's hair colour entry, as the colour list from the server fills it (name, colour "#RRGGBB").
package com.huawei.hms.videoeditor.ai;

public class HVEAIColorBean {
    String name;
    String color;
}
