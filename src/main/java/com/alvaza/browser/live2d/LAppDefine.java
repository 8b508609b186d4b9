/*
 * Holds fixed settings as enums, each pairing a constant with its value: a priority number, an id
 * string, a view edge or a scale limit. The logging level passed to the framework is kept here as
 * a single constant.
 */
package com.alvaza.browser.live2d;

import com.alvaza.browser.live2d.framework.CubismFramework;

/**
 * Constants of the Live2D sample layer.
 */
public class LAppDefine {
    /**
     * Verbose is the most detailed of the framework's log levels.
     */
    public static final CubismFramework.LogLevel cubismLoggingLevel = CubismFramework.LogLevel.VERBOSE;

    public enum Priority {
        /**
         * The numbers rise with strength, from NONE at 0 up to FORCE at 3, so priorities can be
         * compared by their int values.
         */
        NONE(0), IDLE(1), NORMAL(2), FORCE(3);

        private final int priority;

        Priority(int priority) { this.priority = priority; }

        public int getPriority() { return priority; }
    }

    public enum HitAreaName {
        /**
         * The id strings are the names that pair each constant with its hit area.
         */
        HEAD("Head"), BODY("Body");

        private final String id;

        HitAreaName(String id) { this.id = id; }

        public String getId() { return id; }
    }

    public enum MotionGroup {
        IDLE("Idle"), TAP_BODY("TapBody");

        private final String id;

        MotionGroup(String id) { this.id = id; }

        public String getId() { return id; }
    }

    /** Logical view edges in view coordinates. */
    public enum LogicalView {
        /**
         * The view spans -1 to 1 on both axes, so its centre is the origin.
         */
        LEFT(-1.0f), RIGHT(1.0f), BOTTOM(-1.0f), TOP(1.0f);

        private final float value;

        LogicalView(float value) { this.value = value; }

        public float getValue() { return value; }
    }

    public enum Scale {
        /**
         * DEFAULT 1.0 lies between MIN 0.8 and MAX 2.0.
         */
        DEFAULT(1.0f), MAX(2.0f), MIN(0.8f);

        private final float value;

        Scale(float value) { this.value = value; }

        public float getValue() { return value; }
    }
}
