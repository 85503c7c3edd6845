/*
 * Holds a possibly null Bundle and a string map; hasBundle and hasValues let callers check each
 * for null before using its getter.
 */
package app.state;

import android.os.Bundle;

import java.util.Map;

public final class StateHolder {

	private Bundle bundle;
	private Map<String, String> values;

	public StateHolder(final Bundle bundle) {
		this.bundle = bundle;
	}

	public Bundle getBundle() {
		return this.bundle;
	}

	public Map<String, String> getValues() {
		return this.values;
	}

	public boolean hasBundle() {
		return this.bundle != null;
	}

	public boolean hasValues() {
		return this.values != null;
	}


}
