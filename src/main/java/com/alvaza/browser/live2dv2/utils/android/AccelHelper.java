/*
 * Turns accelerometer events into readings in g, which update() eases toward by 30% per call, plus
 * a shake total that grows with each jump and decays by a tenth per call. Events only store the
 * latest sample, so the getters change only when the caller runs update(), for example once per
 * frame. Listening starts in the constructor, stop() pauses it and start() resumes it.
 */
package com.alvaza.browser.live2dv2.utils.android;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Smoothed accelerometer reading in units of g, plus a decaying shake amount.
 */
public class AccelHelper implements SensorEventListener {
    private final SensorManager sensorManager;
    private final Sensor sensor;
    private final float[] raw = new float[3];
    private float accelX, accelY, accelZ, shake;

    public AccelHelper(Activity activity) {
        sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        // With no sensor service or no accelerometer, start() registers nothing and every reading
        // stays at zero.
        sensor = sensorManager == null ? null : sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        start();
    }

    public void start() {
        if (sensor != null) sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
    }

    public void stop() {
        if (sensorManager != null) sensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        synchronized (raw) {
            // X and Y are negated; dividing by gravity makes a device lying flat read about 1 on
            // Z.
            raw[0] = -event.values[0] / SensorManager.GRAVITY_EARTH;
            raw[1] = -event.values[1] / SensorManager.GRAVITY_EARTH;
            raw[2] = event.values[2] / SensorManager.GRAVITY_EARTH;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /** Moves the smoothed values toward the last reading; a jump adds to the shake. */
    public void update() {
        float x, y, z;
        synchronized (raw) {
            x = raw[0];
            y = raw[1];
            z = raw[2];
        }
        float dx = x - accelX, dy = y - accelY, dz = z - accelZ;
        // The jump is measured against the smoothed value, so a step keeps adding while that value
        // catches up: a 1 g step from rest adds 1, then 0.7, then 0.49.
        shake = shake * 0.9f + (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
        // A 1 g step reads 0.3 after one call and 0.51 after two.
        accelX += dx * 0.3f;
        accelY += dy * 0.3f;
        accelZ += dz * 0.3f;
    }

    public float getAccelX() { return accelX; }

    public float getAccelY() { return accelY; }

    public float getAccelZ() { return accelZ; }

    public float getShake() { return shake; }

    public void resetShake() { shake = 0f; }
}
