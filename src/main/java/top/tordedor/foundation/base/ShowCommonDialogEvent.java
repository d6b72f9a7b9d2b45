/*
 * EventBus event that describes a dialog; every constructor chains down to the five-argument one,
 * which assigns the fields.
 */
package top.tordedor.foundation.base;

/**
 * 显示通用对话框事件，由当前页面显示：
 * url 不为空时多一个打开链接的按钮；force 时没有取消按钮；finish 时确定后关闭页面
 */
public class ShowCommonDialogEvent extends CommonEvent {
    public String title;
    public String text;
    public String url;
    public boolean cancelable;
    public boolean force;
    public boolean finish;

    public ShowCommonDialogEvent(String title, String text) {
        // With two arguments there is no url, the dialog is not forced and does not finish the
        // page, so cancelable ends up true.
        this(title, text, null, false, false);
    }

    public ShowCommonDialogEvent(String title, String text, String url, boolean force, boolean finish) {
        // Cancelable is set to the opposite of force, so a forced dialog is never cancelable
        // through this constructor.
        this(title, text, !force, force, finish);
        this.url = url;
    }

    public ShowCommonDialogEvent(String title, String text, boolean cancelable, boolean force, boolean finish) {
        this.title = title;
        this.text = text;
        this.cancelable = cancelable;
        this.force = force;
        this.finish = finish;
    }
}
