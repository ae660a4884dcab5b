package com.evrofen;

import android.os.Binder;

/**
 * Simple binder class that allows access to scanner service instance.
 */
public final class ScannerBinder extends Binder {
	/**
	 * Clients that bind to the service reach its instance through this field.
	 */
	final ScannerService service;

	public ScannerBinder( ScannerService service ) {
		this.service = service;
	}
}
