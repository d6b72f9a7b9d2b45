package app.events;

import top.tordedor.foundation.base.CommonEvent;

public class LogoutEvent extends CommonEvent {
}
