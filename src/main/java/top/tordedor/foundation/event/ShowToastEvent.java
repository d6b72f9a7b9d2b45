/*
 * EventBus event whose only payload is the message text to show.
 */
package top.tordedor.foundation.event;

import top.tordedor.foundation.base.CommonEvent;

/**
 * 显示提示事件
 */
public class ShowToastEvent extends CommonEvent {
    public String msg;

    public ShowToastEvent(String msg) {
        this.msg = msg;
    }
}
