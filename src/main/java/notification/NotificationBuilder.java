/*
 * Wraps a NotificationCompat.Builder: the set methods forward to it at once, while the icon,
 * flags, priority, category and colour sit in public fields that build copies onto it at the end.
 */
package notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;

import androidx.core.app.NotificationCompat;

/** Notification settings kept in fields, built by androidx's NotificationCompat.Builder. */
public class NotificationBuilder {
    private final NotificationCompat.Builder builder;
    /** Holds the small icon and the flags. */
    public final Notification notification = new Notification();
    public int priority;
    public String category;
    public boolean colorized;
    public boolean colorizedSet;
    public int color;

    public NotificationBuilder(Context context, String channelId) {
        builder = new NotificationCompat.Builder(context, channelId);
    }

    public NotificationBuilder setContentTitle(CharSequence title) {
        builder.setContentTitle(title);
        return this;
    }

    public NotificationBuilder setContentText(CharSequence text) {
        builder.setContentText(text);
        return this;
    }

    /**
     * Sets or clears the bits of flag: with flags 0b0010, setFlag(0b1000, true) gives 0b1010, and
     * then setFlag(0b0010, false) gives 0b1000.
     */
    public void setFlag(int flag, boolean on) {
        notification.flags = on ? notification.flags | flag : notification.flags & ~flag;
    }

    public NotificationBuilder setLargeIcon(Bitmap icon) {
        builder.setLargeIcon(icon);
        return this;
    }

    public NotificationBuilder setContentIntent(PendingIntent intent) {
        builder.setContentIntent(intent);
        return this;
    }

    public Notification build() {
        builder.setSmallIcon(notification.icon).setPriority(priority).setCategory(category).setColor(color);
        // colorizedSet tells an unset value apart from false, so the builder keeps its own default
        // unless colorized was assigned along with it.
        if (colorizedSet) builder.setColorized(colorized);
        Notification built = builder.build();
        // Flags are OR-ed onto what the builder produced, so setFlag(flag, false) cannot clear a
        // flag that the builder itself set.
        built.flags |= notification.flags;
        return built;
    }
}
