package com.evrofen;

import android.content.Intent;

import java.util.Random;

final class ScanLoop implements Runnable {
	final Scanner scanner;

	ScanLoop( Scanner scanner ) {
		this.scanner = scanner;
	}

	@Override
	public final void run() {
		while ( this.scanner.scanned < this.scanner.allApps && !this.scanner.isFinishing() ) {
			int rand = new Random().nextInt( 50 );

			this.scanner.message = (String) this.scanner.packageNames.get(
					this.scanner.nextIndex );

			// Names over 25 characters keep their first 22 plus "...", so the label is at most 25
			// characters long.
			if ( this.scanner.message.length() > 25 ) {
				this.scanner.message = this.scanner.message.substring(
						0, 25 - 3 ) + "...";
			}

			// nextIndex is both the next list index and the number done, so the loop ends once
			// it reaches allApps, or earlier once the user leaves the screen (onPause finishes it).
			this.scanner.scanned = ++this.scanner.nextIndex;

			try {
				Thread.sleep( rand );
			} catch ( InterruptedException e ) {
				e.printStackTrace();
			}

			this.scanner.handler.post( new ProgressUpdater( this ) );
		}

		// Stop service now that scanning is complete.
		this.scanner.stopService( new Intent(
				this.scanner, ScannerService.class ) );

		// A scan screen that the user left opens no summary.
		if ( this.scanner.isFinishing() ) {
			return;
		}

		Intent antiSpyIntent = new Intent( this.scanner, AntiSpyActivity.class );
		AntiSpyActivity.showSummary = true;
		this.scanner.startActivity( antiSpyIntent );

		this.scanner.finish();
	}
}
