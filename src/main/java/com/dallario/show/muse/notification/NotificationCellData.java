/*
 * Declares an empty public class in the notification package, with no fields or methods.
 */
package com.dallario.show.muse.notification;

public class NotificationCellData {
}
