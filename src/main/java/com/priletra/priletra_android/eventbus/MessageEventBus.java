package com.priletra.priletra_android.eventbus;

/**
 * 事件总线
 */
public class MessageEventBus {

}
