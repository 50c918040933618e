package mobi.alriro.lib.instatextview.resource;

import mobi.alriro.lib.resource.WBRes;

/**
 * Looks resources up by name.
 */
public interface TManager {
	/**
	 * Implementations decide what getRes returns for a name that isRes rejects.
	 */
	WBRes getRes(String name);

	boolean isRes(String name);
}
