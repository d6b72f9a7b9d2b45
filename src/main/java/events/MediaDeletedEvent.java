/*
 * Marker EventBus event that carries no data; only its type is delivered.
 */
package events;

import top.tordedor.foundation.base.CommonEvent;

public class MediaDeletedEvent extends CommonEvent {
}
