/*
 * Callback that ALMotionSensorEventListener invokes with per-axis deltas or positions.
 */
package fr.elsavio.algoid.language.sensor;

public interface SensorMotionAction {
	void action(ALMotionSensorEventListener listener, float dx, float dy, float dz);
}
