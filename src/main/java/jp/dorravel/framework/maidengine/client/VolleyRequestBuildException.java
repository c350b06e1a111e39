/*
 * A checked exception, so callers such as ResourceLoader must catch it; they report it as a
 * VolleyError.
 */
package jp.dorravel.framework.maidengine.client;

/**
 * Thrown when a request cannot be built from what the builder was given.
 */
public class VolleyRequestBuildException extends Exception {

	public VolleyRequestBuildException(String message) {
		super(message);
	}
}
