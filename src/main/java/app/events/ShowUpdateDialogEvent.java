package app.events;

import top.tordedor.foundation.base.CommonEvent;

/**
 * The config was loaded and stored: Home reloads its cards and notice and checks the version.
 */
public class ShowUpdateDialogEvent extends CommonEvent {
}
