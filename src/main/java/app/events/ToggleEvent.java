/*
 * Event carrying one public boolean flag, set in the constructor.
 */
package app.events;

import top.tordedor.foundation.base.CommonEvent;

public class ToggleEvent extends CommonEvent {

    public boolean enable;

    public ToggleEvent(boolean enable) {
        this.enable = enable;
    }
}
