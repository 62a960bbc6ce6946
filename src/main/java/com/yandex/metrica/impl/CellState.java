/*
 * Holds one snapshot of cell identity, read from CellInfoMonitor at construction: the country and
 * network codes, area code, cell id and operator name, each null when unavailable. Only
 * signalStrength stays mutable, and the monitor sets it later.
 */
package com.yandex.metrica.impl;

public final class CellState {
	Integer signalStrength;
	private final Integer mcc;
	private final Integer mnc;
	private final Integer lac;
	private final Integer cid;
	private final String operatorName;
	
	public CellState(final CellInfoMonitor cellInfoMonitor) {
        this.mcc = cellInfoMonitor.getMcc();
        this.mnc = cellInfoMonitor.getMnc();
        this.lac = cellInfoMonitor.getLac();
        this.cid = cellInfoMonitor.getCid();
        this.operatorName = cellInfoMonitor.telephonyManager.getNetworkOperatorName();
    }
	
	public Integer getSignalStrength() {
        return this.signalStrength;
    }
    
    public Integer getMcc() {
        return this.mcc;
    }
    
    public Integer getMnc() {
        return this.mnc;
    }
    
    public String getOperatorName() {
        return this.operatorName;
    }
    
    public Integer getLac() {
        return this.lac;
    }
    
    public Integer getCid() {
        return this.cid;
    }
}
