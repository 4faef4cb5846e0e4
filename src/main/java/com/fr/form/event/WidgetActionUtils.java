package com.fr.form.event;

/**
 * Scripts that widget events share.
 */
public class WidgetActionUtils {

    /**
     * This class holds only static scripts and has no instances.
     */
    private WidgetActionUtils() {
    }

    /**
     * Disables the clicked widget until the page enables it again, so a second click doesn't
     * submit twice.
     */
    public static String getDisableAction() {
        return "this.disable();";
    }

    /**
     * Enables the clicked widget again.
     */
    public static String getEnableAction() {
        return "this.enable();";
    }
}
