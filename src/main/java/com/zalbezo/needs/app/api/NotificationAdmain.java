package com.zalbezo.needs.app.api;

/**
 * Type of NDMainActivity's notification helper field, which nothing uses yet.
 */
public class NotificationAdmain {
}
