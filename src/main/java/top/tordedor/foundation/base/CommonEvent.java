package top.tordedor.foundation.base;

/**
 * EventBus 事件基类
 */
public class CommonEvent {
}
