package events;

import top.tordedor.foundation.base.CommonEvent;

/**
 * Posted when the refreshed session shows VIP after a purchase.
 */
public class VipOpenedEvent extends CommonEvent {
}
