/*
 * Event with no fields, recognized by subscribers through its class alone.
 */
package app.events;

import top.tordedor.foundation.base.CommonEvent;

public class ResetEvent extends CommonEvent {
}
