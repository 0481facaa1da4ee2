package fr.elsavio.algoid.language.sensor;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

public class ALDataSensorEventListener implements SensorEventListener {

	private float threshold;
	private float on;
	
	private SensorDataAction sensorAction;

	public ALDataSensorEventListener(SensorDataAction action, float threshold) {
		this.sensorAction = action;
		this.threshold = threshold;
	}
	
	private boolean isThresholdReached(float n, float o) {
		return Math.abs(n - o) < threshold;
	}
		
	@Override
	public void onSensorChanged(SensorEvent event) {
			float gn = event.values[0];
			if (!isThresholdReached(gn, on)) {
				sensorAction.action(this, gn);
			}
			on = gn;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		// Nothing for this sensor listener.
	}
}
