/*
 * Screens a raw JSON reply by its code before callers use it: a returned string means carry on,
 * and null means stop.
 */
package app.config;

import com.lcw.imagebeautify.MApplication;
import com.lcw.imagebeautify.R;

import org.greenrobot.eventbus.EventBus;

import app.events.LoginExpiredEvent;

import top.tordedor.foundation.base.BaseEntity;
import top.tordedor.foundation.base.ShowCommonDialogEvent;
import top.tordedor.foundation.event.ShowToastEvent;
import top.tordedor.foundation.utils.GsonUtil;

public class ResponseChecker {

    public static String checkResponse(String response) {
        BaseEntity baseEntity = GsonUtil.gsonToBean(response, BaseEntity.class);
        if (baseEntity != null) {
            // Code 500 toasts the server message but still returns the body, so callers continue.
            // Code 403 posts LoginExpiredEvent plus a tip dialog and returns null. Every other
            // code passes through unchanged.
            if (baseEntity.getCode() == 500) {
                EventBus.getDefault().post(new ShowToastEvent(baseEntity.getMessage()));
                return response;
            } else if (baseEntity.getCode() == 403) {
                EventBus.getDefault().post(new LoginExpiredEvent());
                EventBus.getDefault().post(new ShowCommonDialogEvent(MApplication.getInstance().getString(R.string.dialog_title_tip), baseEntity.getMessage()));
                return null;
            } else {
                return response;
            }
        }
        // Null is also returned when parsing yields no entity, so callers must treat null as a
        // stop signal.
        return null;
    }
}
