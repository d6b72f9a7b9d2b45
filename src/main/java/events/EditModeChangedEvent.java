/*
 * Marker EventBus event with no fields; subscribers react to its type alone.
 */
package events;

import top.tordedor.foundation.base.CommonEvent;

public class EditModeChangedEvent extends CommonEvent {
}
