/*
 * Declares one callback that receives an event base together with the NotificationType classifying
 * it.
 */
package com.elvora.cce.lib.interfaces;

import com.elvora.cce.lib.datatype.NotificationType;
import com.elvora.qs.datatype.qse.events.QSEEventBase;

public interface NotificationCallback {
    void reportNotification(QSEEventBase qseEventBase, NotificationType notificationType);
}
