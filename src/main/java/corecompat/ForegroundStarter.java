/*
 * Makes the service a foreground service with the given notification. The media-playback type
 * passed here must be one of the foreground service types the manifest declares for it.
 */
package corecompat;

import android.app.Notification;
import android.app.Service;
import android.content.pm.ServiceInfo;

/** Puts a service in the foreground from API 29, with the type that the manifest gives it. */
public final class ForegroundStarter {

    public static void start(Service service, Notification notification) {
        service.startForeground(
                35000, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
    }
}
