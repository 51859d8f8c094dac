/*
 * Subscription states go pending, in progress, done; plus connection states.
 */
package com.obbetia.mqtt;

/**
 * MQTTTarget 的订阅与连接状态.
 */
public enum RunningStatus {
    toSubscribe, subscribing, subscribed, toUnsubscribe, unsubscribing, unsubscribed, connectted, disconnectted
}
