// Stand-in for a support-library notification builder.
package r;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

public class i_2 {
    private final Context ctx;
    private final String ch;
    public Notification H = new Notification();
    public CharSequence e, f;
    public PendingIntent g;
    public int k;

    public i_2(Context ctx, String ch) {
        this.ctx = ctx;
        this.ch = ch;
    }

    public static CharSequence c(CharSequence s) {
        return s != null && s.length() > 5120 ? s.subSequence(0, 5120) : s;
    }

    public void d(int flag, boolean on) {
        H.flags = on ? H.flags | flag : H.flags & ~flag;
    }

    /**
     * Copies only these fields and flags; the real builder applies every field it holds.
     */
    public Notification b() {
        Notification n = new Notification.Builder(ctx, ch).setSmallIcon(H.icon).setContentTitle(e)
                .setContentText(f).setContentIntent(g).setPriority(k).build();
        n.flags |= H.flags;
        return n;
    }
}
