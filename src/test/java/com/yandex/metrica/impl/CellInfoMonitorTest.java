/*
 * Tests how the singleton CellInfoMonitor builds a CellState from a shadowed TelephonyManager,
 * under Robolectric: the network operator code and the cell location become MCC, MNC, LAC and CID,
 * and signal readings reach the state only while the monitor listens. The instance and its state
 * pool outlive each test, so every read that must show new telephony values first moves the shadow
 * clock past the pool's freshness window. Listening is started and stopped on the monitor's own
 * looper thread, so each start or stop is followed by running that thread's queue before any
 * reading is pushed.
 */
package com.yandex.metrica.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthNr;
import android.telephony.CellSignalStrengthTdscdma;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.SignalStrength;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowTelephonyManager;

@RunWith(RobolectricTestRunner.class)
public class CellInfoMonitorTest {
    private CellInfoMonitor monitor;
    private ShadowTelephonyManager telephony;

    @Before
    public void setUp() {
        // getInstance hands back one shared object, so this field and the shadow taken from it
        // point at state that every test in the class sees.
        monitor = CellInfoMonitor.getInstance(RuntimeEnvironment.getApplication());
        telephony = shadowOf(monitor.telephonyManager);
        // Each test starts from a well-formed numeric operator code;
        // cellIdentityIsReadFromTelephony later overwrites it with malformed ones.
        telephony.setNetworkOperator("25001");
        // The monitor is a singleton: a state pooled by an earlier test goes stale here.
        readStateLater();
    }

    private CellState readStateLater() {
        // Ten minutes is far beyond the sixty-second freshness window, so the pooled state is
        // stale and getCellState has to build a new one from the current telephony values.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(10));
        return monitor.getCellState();
    }

    /** Runs what the monitor posted to its own thread. */
    private static void idleMonitorThread() {
        // Listener registration and removal are queued on a looper thread with this name;
        // Robolectric leaves such loopers paused, so idle() is what actually runs them.
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if ("TelephonyProviderThread".equals(looper.getThread().getName())) {
                shadowOf(looper).idle();
            }
        }
    }

    private static SignalStrength gsm(int rssiDbm) {
        // Only the GSM part carries a value; every other technology keeps its default.
        return new SignalStrength(new CellSignalStrengthCdma(), new CellSignalStrengthGsm(rssiDbm, 0, 0),
                new CellSignalStrengthWcdma(), new CellSignalStrengthTdscdma(), new CellSignalStrengthLte(),
                new CellSignalStrengthNr());
    }

    private static SignalStrength cdma(int cdmaDbm, int evdoDbm) {
        // Only the CDMA part carries data: the CDMA and EVDO dBm values are the ones under test,
        // and the remaining arguments stay the same on every call.
        return new SignalStrength(new CellSignalStrengthCdma(cdmaDbm, -10, evdoDbm, -10, 5),
                new CellSignalStrengthGsm(), new CellSignalStrengthWcdma(), new CellSignalStrengthTdscdma(),
                new CellSignalStrengthLte(), new CellSignalStrengthNr());
    }

    private int strengthAfter(SignalStrength reading) {
        // The shadow passes the reading to any listener the monitor has registered; the clock does
        // not move, so the result shows what the listener wrote into the current state.
        telephony.setSignalStrength(reading);
        return monitor.getCellState().getSignalStrength();
    }

    @Test
    public void cellIdentityIsReadFromTelephony() {
        // Also checks the singleton: a second getInstance returns the very object setUp took.
        assertSame(monitor, CellInfoMonitor.getInstance(RuntimeEnvironment.getApplication()));
        telephony.setNetworkOperatorName("MegaFon");
        GsmCellLocation location = new GsmCellLocation();
        location.setLacAndCid(0x1ABCD, 0x12345);
        telephony.setCellLocation(location);
        CellState state = readStateLater();
        assertEquals(Integer.valueOf(250), state.getMcc());
        assertEquals(Integer.valueOf(1), state.getMnc());
        // LAC 0x1ABCD and CID 0x12345 come back as 0xABCD and 0x2345, so only the low 16 bits of
        // each are expected to survive.
        assertEquals(Integer.valueOf(0xABCD), state.getLac());
        assertEquals(Integer.valueOf(0x2345), state.getCid());
        assertEquals("MegaFon", state.getOperatorName());

        // "25" is too short to hold a three-digit MCC and "abcde" is not numeric; both must leave
        // MCC and MNC null rather than throw.
        for (String operator : new String[] {"25", "abcde"}) {
            telephony.setNetworkOperator(operator);
            state = readStateLater();
            assertNull(state.getMcc());
            assertNull(state.getMnc());
        }

        // A GsmCellLocation created without values must read as null LAC and CID, and a CDMA
        // location yields no LAC at all.
        telephony.setCellLocation(new GsmCellLocation());
        state = readStateLater();
        assertNull(state.getLac());
        assertNull(state.getCid());
        telephony.setCellLocation(new CdmaCellLocation());
        assertNull(readStateLater().getLac());
    }

    @Test
    public void readingsArriveWhileListening() {
        monitor.startListening();
        // The listener is registered only once the monitor thread runs, so this must come before
        // the first reading or nothing would arrive.
        idleMonitorThread();
        assertEquals(-71, strengthAfter(gsm(-71)));
        // Integer.MAX_VALUE marks an unavailable GSM value; the expected result is -1, not the raw
        // number.
        assertEquals(-1, strengthAfter(gsm(Integer.MAX_VALUE)));
        // CDMA -120 with EVDO -80 gives -80, yet CDMA -90 gives -90 whether EVDO is -120 or the
        // stronger -80, so the higher of the two is not simply taken.
        assertEquals(-80, strengthAfter(cdma(-120, -80)));
        assertEquals(-90, strengthAfter(cdma(-90, -120)));
        assertEquals(-90, strengthAfter(cdma(-90, -80)));

        monitor.stopListening();
        idleMonitorThread();
        // Once stopListening has run on its thread the -51 reading no longer reaches the state,
        // which keeps its last value, -90.
        assertEquals(-90, strengthAfter(gsm(-51)));
    }

    @Test
    public void pooledStateIsReusedWhileFreshAndReadAgainOnceStale() {
        monitor.startListening();
        idleMonitorThread();
        telephony.setSignalStrength(gsm(-71));
        CellState first = monitor.getCellState();
        assertEquals(-81, strengthAfter(gsm(-81)));
        // The -81 reading changed the strength, yet getCellState still returns the same object:
        // within the window the pooled state is kept and updated in place.
        assertSame(first, monitor.getCellState());

        telephony.setNetworkOperator("25002");
        // isStale uses a strict greater-than, so moving by exactly the window would still count as
        // fresh; one more millisecond forces a rebuild.
        ShadowSystemClock.advanceBy(Duration.ofMillis(StatePool.FRESHNESS_WINDOW_MILLIS + 1));
        CellState later = monitor.getCellState();
        assertNotSame(first, later);
        // The rebuilt state picks up the new operator code, giving MNC 2, and still reports -81,
        // the last reading pushed.
        assertEquals(Integer.valueOf(2), later.getMnc());
        assertEquals(Integer.valueOf(-81), later.getSignalStrength());
        // Stopping here keeps the shared singleton from listening on into later tests.
        monitor.stopListening();
        idleMonitorThread();
    }
}
