package services;

import android.service.notification.NotificationListenerService;

/** Base of the launcher's notification listener. */
public class MusicNotificationListenerService extends NotificationListenerService {
}
