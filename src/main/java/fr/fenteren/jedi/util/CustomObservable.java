package fr.fenteren.jedi.util;

import java.util.Observable;

/**
 * Observable whose changed flag can be set from outside.
 **/
public class CustomObservable extends Observable {
	
	/**
	 * Observable.setChanged is protected; it is widened to public so other objects can set the
	 * flag that notifyObservers requires.
	 */
	@Override
	public void setChanged() {
		super.setChanged();
	}
}
