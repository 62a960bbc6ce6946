/*
 * Keeps a process-wide snapshot of the current mobile cell: the operator codes, location area,
 * cell id and latest signal strength in dBm. A single instance, built lazily, owns a background
 * handler thread on which the phone state listener is created and listening is started and
 * stopped, so those steps run in the order they were posted. Each signal callback converts the raw
 * reading to dBm and stores it in a CellState held by the pool. getCellState either reuses the
 * pooled state or builds a fresh one from the telephony service, carrying over the last known
 * signal strength.
 */
package com.yandex.metrica.impl;

import android.content.Context;
import android.os.Build.VERSION;
import android.os.Build.VERSION_CODES;
import android.os.Handler;
import android.os.HandlerThread;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;

public final class CellInfoMonitor extends SignalMonitorBase {
	/**
	 * Assigned once under the lock, and volatile so other threads see the fully built monitor.
	 */
	private static volatile CellInfoMonitor instance;
	private static final Object lock = new Object();
	private Handler handler;
	final TelephonyManager telephonyManager;
	PhoneStateListener phoneStateListener;
	/**
	 * Read and written only inside runnables posted to the handler thread, so start and stop
	 * requests cannot race on it.
	 */
	boolean listening;
	private StatePool pool;

	private CellInfoMonitor(Context appContext) {
        this.listening = false;
        this.pool = new StatePool();
        final HandlerThread handlerThread = new HandlerThread("TelephonyProviderThread");
        handlerThread.start();
        this.handler = new Handler(handlerThread.getLooper());
        this.telephonyManager = (TelephonyManager)appContext.getSystemService(Context.TELEPHONY_SERVICE);
        // Posted rather than run inline so the listener is created on the handler thread; later
        // start and stop runnables queue behind this one and find the listener already set.
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                if (VERSION.SDK_INT >= VERSION_CODES.ECLAIR) {
                    CellInfoMonitor.this.phoneStateListener = new SignalListener(CellInfoMonitor.this);
                }
            }
        });
    }
	
	public static CellInfoMonitor getInstance(final Context context) {
        if (CellInfoMonitor.instance == null) {
            synchronized (lock) {
                if (CellInfoMonitor.instance == null) {
                    CellInfoMonitor.instance = new CellInfoMonitor(context.getApplicationContext());
                }
            }
        }
        return CellInfoMonitor.instance;
    }
	
	/**
	 * GSM readings arrive in ASU and are converted to dBm; CDMA readings take the weaker of the
	 * CDMA and EVDO values when both are present.
	 */
	synchronized void updateSignalStrength(final SignalStrength signalStrength) {
        final CellState cellState = this.obtainCellState();
        int dbm;
        if (signalStrength.isGsm()) {
            final int gsmSignalStrength = signalStrength.getGsmSignalStrength();
            int asu;
            // 99 means the GSM signal strength is unknown
            if (99 == gsmSignalStrength) {
                asu = -1;
            }
            else {
                asu = gsmSignalStrength;
            }
            dbm = -1;
            if (asu != -1) {
                // ASU to dBm
                dbm = asu * 2 - 113;
            }
        }
        else {
            final int cdmaDbm = signalStrength.getCdmaDbm();
            final int evdoDbm = signalStrength.getEvdoDbm();
            // -120 dBm stands for no reading
            if (-120 == evdoDbm) {
                dbm = cdmaDbm;
            }
            else if (-120 == cdmaDbm) {
                dbm = evdoDbm;
            }
            else {
                // With both readings present, the lower one wins: CDMA -90 and EVDO -100 give
                // -100.
                dbm = Math.min(cdmaDbm, evdoDbm);
            }
        }
        cellState.signalStrength = dbm;
        this.pool.update(cellState);
    }
	
	private synchronized CellState obtainCellState() {
        // A new state is read from the telephony service when the pool has none or reports it
        // stale; otherwise the pooled object is reused and changed in place.
        if (this.pool.isEmpty() || this.pool.isStale()) {
            return new CellState(this);
        }
        return (CellState)this.pool.get();
    }
	
	final Integer getMcc() {
        try {
            // The operator string begins with the three-digit country code, so "25001" gives 250;
            // a null or too-short string throws and yields null.
            final String substring = this.telephonyManager.getNetworkOperator().substring(0, 3);
            if (TextUtils.isEmpty(substring)) {
                return null;
            }
            return Integer.parseInt(substring);
        }
        catch (Exception ex) {
            return null;
        }
    }
	
	final Integer getMnc() {
        try {
            // The remaining digits form the network code, so "25001" gives 1 because parseInt
            // drops the leading zero.
            final String substring = this.telephonyManager.getNetworkOperator().substring(3);
            if (TextUtils.isEmpty(substring)) {
                return null;
            }
            return Integer.parseInt(substring);
        }
        catch (Exception ex) {
            return null;
        }
    }
	
	final Integer getCid() {
        try {
            // The cast fails on a non-GSM location and a null location throws, and both give null;
            // only the low 16 bits are kept, so 0x12345 becomes 0x2345.
            final int cid = ((GsmCellLocation)this.telephonyManager.getCellLocation()).getCid();
            if (-1 == cid) {
                return null;
            }
            return cid & 0xFFFF;
        }
        catch (Exception ex) {
            return null;
        }
    }
	
	final Integer getLac() {
        try {
            // Uses the same cast, -1 check and 16-bit mask as getCid.
            final int lac = ((GsmCellLocation)this.telephonyManager.getCellLocation()).getLac();
            if (-1 == lac) {
                return null;
            }
            return lac & 0xFFFF;
        }
        catch (Exception ex) {
            return null;
        }
    }
	
	public synchronized void startListening() {
        // Runs on the handler thread after the runnable that creates the listener, so
        // phoneStateListener is set by then; the flag makes repeated calls register only once.
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                if (!CellInfoMonitor.this.listening && VERSION.SDK_INT >= VERSION_CODES.ECLAIR) {
                    CellInfoMonitor.this.telephonyManager.listen(CellInfoMonitor.this.phoneStateListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
                    CellInfoMonitor.this.listening = true;
                }
            }
        });
    }
	
	public synchronized void stopListening() {
        // Unregisters by passing LISTEN_NONE, and does nothing when not currently listening.
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                if (CellInfoMonitor.this.listening && VERSION.SDK_INT >= VERSION_CODES.ECLAIR) {
                    CellInfoMonitor.this.telephonyManager.listen(CellInfoMonitor.this.phoneStateListener, PhoneStateListener.LISTEN_NONE);
                    CellInfoMonitor.this.listening = false;
                }
            }
        });
    }
	
	public synchronized CellState getCellState() {
        final CellState cellState = this.obtainCellState();
        // A freshly read state has no signal strength, so the last pooled value is copied in
        // before the new state replaces it in the pool.
        if (cellState.signalStrength == null && !this.pool.isEmpty()) {
            cellState.signalStrength = ((CellState)this.pool.get()).getSignalStrength();
            this.pool.update(cellState);
        }
        return cellState;
    }
}
