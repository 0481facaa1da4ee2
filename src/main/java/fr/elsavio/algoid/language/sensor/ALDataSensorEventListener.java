/*
 * Relays the first value of each sensor event to a SensorDataAction, but only when it differs from
 * the previous reading by at least the threshold.
 */
package fr.elsavio.algoid.language.sensor;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

public class ALDataSensorEventListener implements SensorEventListener {

	private float threshold;
	private float previous;
	
	private SensorDataAction sensorAction;

	public ALDataSensorEventListener(SensorDataAction action, float threshold) {
		this.sensorAction = action;
		this.threshold = threshold;
	}
	
	private boolean isBelowThreshold(float n, float o) {
		return Math.abs(n - o) < threshold;
	}
		
	/**
	 * The previous value is stored on every event, even an ignored one, so slow drift never adds
	 * up to a trigger; it starts at 0, so the first event is compared against 0.
	 */
	@Override
	public void onSensorChanged(SensorEvent event) {
			float value = event.values[0];
			if (!isBelowThreshold(value, previous)) {
				sensorAction.action(this, value);
			}
			previous = value;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		// Nothing for this sensor listener.
	}
}
