/*
 * Event carrying one public int type, chosen by whoever posts it.
 */
package app.events;

import top.tordedor.foundation.base.CommonEvent;

public class TypeEvent extends CommonEvent {

    public int type;

    public TypeEvent(int type) {
        this.type = type;
    }

}
