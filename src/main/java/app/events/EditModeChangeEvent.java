/*
 * An empty event type; posting it carries no data beyond its class.
 */
package app.events;

import top.tordedor.foundation.base.CommonEvent;

public class EditModeChangeEvent extends CommonEvent {
}
