/*
 * Turns paired per-step flags and switches into a latched on/off plan.
 */
package com.alvaza.mmd;

public final class PhysicsFlagPlan {
    private PhysicsFlagPlan() {}

    /**
     * Once a step has both true, every later entry stays true: initial false, flags [F,T,T] and
     * switches [T,T,F] give [false,true,true].
     */
    public static boolean[] fold(boolean initial, boolean[] flags, boolean[] switches) {
        if (flags == null || switches == null) return new boolean[0];
        boolean current = initial;
        boolean[] planned = new boolean[Math.min(flags.length, switches.length)];
        for (int i = 0; i < planned.length; i++) {
            if (turnsOn(flags[i], switches[i])) current = true;
            planned[i] = current;
        }
        return planned;
    }

    public static boolean turnsOn(boolean flag, boolean switched) {
        return flag && switched;
    }
}
