/*
 * Forwards each signal strength change from the telephony service to the owning CellInfoMonitor,
 * which converts the reading to dBm and stores it.
 */
package com.yandex.metrica.impl;

import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;

class SignalListener extends PhoneStateListener {
	final CellInfoMonitor owner;

	SignalListener(final CellInfoMonitor owner) {
        this.owner = owner;
    }
	
	@Override
    public void onSignalStrengthsChanged(final SignalStrength signalStrength) {
        super.onSignalStrengthsChanged(signalStrength);
        this.owner.updateSignalStrength(signalStrength);
    }
}
