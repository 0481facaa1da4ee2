/*
 * Turns three-axis sensor events into motion deltas for a SensorMotionAction. Each event's x and y
 * are first remapped to the current display rotation. Each axis is then compared with its previous
 * reading, and the action fires when any axis moves by at least the threshold. In relative mode
 * the action gets the change on each axis; otherwise it gets the new positions.
 */
package fr.elsavio.algoid.language.sensor;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

public class ALMotionSensorEventListener implements SensorEventListener {

	private float threshold;
	private float ox,oy,oz;
	
	private boolean isRelative;
	private Display mDisplay;
	private SensorMotionAction sensorAction;
	
	public ALMotionSensorEventListener(Activity activity, SensorMotionAction action, float threshold, boolean isRelative) {
		this.sensorAction = action;
		this.threshold = threshold;
		this.isRelative = isRelative;
		WindowManager mWindowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
		mDisplay = mWindowManager.getDefaultDisplay();
	}
	
	private boolean isBelowThreshold(float n, float o) {
		return Math.abs(n - o) < threshold;
	}
	
	/**
	 * Inside the threshold an axis reports 0 in relative mode or the old value in absolute mode;
	 * e.g. threshold 0.5, o=2, n=3 gives -1 relative or 3 absolute, while n=2.2 gives 0 or 2.
	 */
	private float getDelta(float n, float o) {
		float result;
		if (isRelative) {
			result = 0;
		} else {
			result = o;
		}
		if (!isBelowThreshold(n, o)) {
			if (isRelative) {
				result = o - n;
			} else {
				result = n;
			}
		}
		return result;
	}
		
	@Override
	public void onSensorChanged(SensorEvent event) {
			float gx = 0,
				 gy = 0,
			 	 gz = event.values[2];
			// Device axes are rotated so that x and y follow the screen as displayed; z is never
			// remapped, and a rotation outside these four cases leaves x and y at 0.
			switch (mDisplay.getRotation()) {
				case Surface.ROTATION_0:
					gx = event.values[0];
					gy = event.values[1];
					break;
				case Surface.ROTATION_90:
					gx = -event.values[1];
					gy = event.values[0];
					break;
				case Surface.ROTATION_180:
					gx = -event.values[0];
					gy = -event.values[1];
					break;
				case Surface.ROTATION_270:
					gx = event.values[1];
					gy = -event.values[0];
					break;
			}
			
			float dx = getDelta(gx, ox);
			float dy = getDelta(gy, oy);
			float dz = getDelta(gz, oz);
			
			// A single axis past the threshold is enough to fire, and the other axes then carry
			// their in-threshold values from getDelta.
			if (!isBelowThreshold(gx, ox) || !isBelowThreshold(gy, oy) || !isBelowThreshold(gz, oz)) {
				sensorAction.action(this, dx, dy, dz);
			}
			ox = gx;
			oy = gy;
			oz = gz;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		// Nothing for this sensor listener.
	}
}
