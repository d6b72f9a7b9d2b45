/*
 * Payload-free event that DialogHelper's permission dialog posts when its OK button is tapped.
 */
package app.events;

import top.tordedor.foundation.base.CommonEvent;

public class PermissionRequestEvent extends CommonEvent {
}
