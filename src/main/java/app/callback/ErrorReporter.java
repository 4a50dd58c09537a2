/*
 * Coordinates two alert dispatchers, one for serious and one for medium alerts, sharing the same
 * aircraft state and each given this reporter. startReporting processes pending alerts once and
 * sets the reporting flag. The flag is cleared when the aircraft has no alerts, or on reset, which
 * also stops both dispatchers. refreshLevel lets the dispatcher of the given severity process
 * again and can also wake the other one. A separate timeout value is tracked only for
 * isTimeoutActive.
 */
package app.callback;

import android.content.Context;

import com.briritor.x8sdk.entity.ErrorCodeBean;

import app.midaro.flymode.Severity;
import app.midaro.panel.AircraftState;
import app.flight.AlertDispatcher;

public class ErrorReporter {
	private AircraftState aircraft;
	private long timeoutMs;
	/**
	 * 是否开始上报
	 */
	private boolean reporting = false;
	/**
	 * Marks that setTimeout was called; reset clears it.
	 */
	private boolean timeoutSet = false;

	private AlertDispatcher mediumMonitor = null;
	private AlertDispatcher seriousMonitor = null;

	public ErrorReporter(Context context, AircraftState aircraft) {
		this.aircraft = aircraft;
		seriousMonitor = new AlertDispatcher(context, aircraft, Severity.serious, this);
		mediumMonitor = new AlertDispatcher(context, aircraft, Severity.medium, this);
	}


	/**
	 * Serious alerts are processed before medium ones; with no alerts at all the flag is dropped
	 * so the next startReporting runs again.
	 */
	private void reportPending() {
		if (aircraft.hasAlerts()) {
			if (aircraft.hasSeriousAlerts()) {
				//执行上报
				seriousMonitor.processAlerts();
			}

			if (aircraft.hasMediumAlerts()) {
				//执行上报
				mediumMonitor.processAlerts();
			}
		} else {
			reporting = false;
		}
	}

	public void reset() {
		this.seriousMonitor.stopAlert();
		this.mediumMonitor.stopAlert();
		this.reporting = false;
		this.timeoutMs = 0L;
		this.timeoutSet = false;
	}

	public void refreshLevel(Severity severity) {
		if (Severity.serious == severity) {

			if (seriousMonitor.getTimeout() == 0) {
				//执行上报
				seriousMonitor.processAlerts();
			}

			// A serious refresh also hands over to the medium dispatcher when it has pending
			// alerts, but only while it is in state 0, so a dispatcher in another state is not
			// asked to process again.
			if (aircraft.hasPendingMediumAlerts() && mediumMonitor.getAlertState() == 0) {
				//执行上报
				mediumMonitor.processAlerts();
			}
		} else if (Severity.medium == severity) {

			if (mediumMonitor.getTimeout() == 0) {
				//执行上报
				mediumMonitor.processAlerts();
			}

			if (aircraft.hasPendingSeriousAlerts() && seriousMonitor.getAlertState() == 0) {
				//执行上报
				seriousMonitor.processAlerts();
			}
		}
	}

	public void setLevel(Severity severity) {
		aircraft.updateSeverity(severity);

		// Clearing the flag here lets the next startReporting begin a fresh pass once alerts
		// appear again.
		if (!aircraft.hasAlerts()) {
			reporting = false;
			return;
		}
	}

	public void setTimeout(long timeout) {
		timeoutSet = true;
		timeoutMs = timeout;
	}


	/**
	 * 用于控制 seriousMonitor ，mediumMonitor 开启检测
	 * 开启 seriousMonitor.processAlerts();
	 * 开启 mediumMonitor.processAlerts();
	 */
	public void startReporting() {
		// Repeated calls while the flag is set do nothing, so alerts are processed once per pass.
		if (!reporting) {
			reporting = true;
			reportPending();
		}
	}

	public boolean isTimeoutActive() {
		// Both checks are needed: setTimeout(0) sets the flag but this still gives false.
		return timeoutSet && timeoutMs != 0L;
	}

	public void setReporting(boolean state) {
		this.reporting = state;
	}

	public void onMediumAction(ErrorCodeBean.ActionBean action) {
		mediumMonitor.removeAction(action);
	}

	public void onSeriousAction(ErrorCodeBean.ActionBean action) {
		seriousMonitor.removeAction(action);
	}
}
