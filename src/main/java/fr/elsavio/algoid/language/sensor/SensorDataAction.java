/*
 * Callback that ALDataSensorEventListener invokes with each reading that passes its threshold.
 */
package fr.elsavio.algoid.language.sensor;

public interface SensorDataAction {
	void action(ALDataSensorEventListener listener, float value);
}
