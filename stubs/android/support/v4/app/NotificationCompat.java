// Stand-in for the Android support library's NotificationCompat (not served), on Notification.Builder.
package android.support.v4.app;

import android.app.Notification;
import android.content.Context;

public class NotificationCompat {
    public static class Builder extends Notification.Builder {
        public Builder(Context context, String channelId) {
            // Needs API 26, unlike the library's builder.
            super(context, channelId);
        }
    }
}
