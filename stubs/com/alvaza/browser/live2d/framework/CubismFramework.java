// Stand-in for the Cubism 3/4 framework's entry point (engine code, not served): start-up flags, id manager, logging.
package com.alvaza.browser.live2d.framework;

import com.alvaza.browser.live2d.framework.id.CubismIdManager;

public class CubismFramework {
    public enum LogLevel { VERBOSE, DEBUG, INFO, WARNING, ERROR, OFF }

    public static class Option {
        public ICubismLogger logFunction;
        public LogLevel loggingLevel = LogLevel.VERBOSE;
    }

    private static boolean started;
    private static boolean initialized;
    private static Option option;
    private static CubismIdManager idManager;

    /**
     * Start-up here only keeps the option and sets a flag and logs nothing, whereas the
     * framework's start-up logs the Core version.
     */
    public static boolean startUp(Option o) {
        if (started) return true;
        option = o;
        started = true;
        return true;
    }

    public static void cleanUp() {
        started = false;
        initialized = false;
        option = null;
        idManager = null;
    }

    public static void initialize() {
        if (!started || initialized) return;
        idManager = new CubismIdManager();
        initialized = true;
    }

    public static void dispose() {
        initialized = false;
        idManager = null;
    }

    public static boolean isStarted() { return started; }

    public static boolean isInitialized() { return initialized; }

    public static CubismIdManager getIdManager() { return idManager; }

    public static void coreLogFunction(String message) {
        Option o = option;
        if (o != null && o.logFunction != null) o.logFunction.print(message);
    }

    static LogLevel getLoggingLevel() {
        Option o = option;
        return o == null ? LogLevel.OFF : o.loggingLevel;
    }
}
