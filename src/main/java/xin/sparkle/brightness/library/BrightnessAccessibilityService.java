/*
 * Tracks whether the accessibility service is connected through one static field.
 * onServiceConnected stores the instance and onDestroy clears it, so isAccessibilityServiceRunning
 * reports a live connection rather than whether the service is enabled in settings.
 */
package xin.sparkle.brightness.library;

import android.accessibilityservice.AccessibilityService;
import android.view.accessibility.AccessibilityEvent;

/**
 * 辅助服务：连接后其窗口管理器可显示 TYPE_ACCESSIBILITY_OVERLAY 遮罩
 */
public class BrightnessAccessibilityService extends AccessibilityService {

    /**
     * The connected service, or null when it is not running.
     */
    static BrightnessAccessibilityService instance;

    public static boolean isAccessibilityServiceRunning() {
        return instance != null;
    }

    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
        instance = this;
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
    }

    @Override
    public void onInterrupt() {
    }

    @Override
    public void onDestroy() {
        // Cleared before super.onDestroy so no caller sees a destroyed service as running.
        instance = null;
        super.onDestroy();
    }
}
