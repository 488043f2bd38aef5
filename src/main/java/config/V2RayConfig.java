package config;

import java.io.Serializable;

/**
 * One VPN session's settings, sent to XrayVPNService as the V2RAY_CONFIG extra.
 */
public final class V2RayConfig implements Serializable {
    public String fullJsonConfig;
    public String notificationTitle;
    public int notificationIcon;
    /** 0 turns auto-disconnect off. */
    public int autoDisconnectSeconds;
    public boolean showRemainingTime;
    /** 1 posts a notice when auto-disconnect fires. */
    public int autoDisconnectNotice;
    public String autoDisconnectMessage;
}
