/*
 * Style resource type that adds no fields or behavior to WBRes.
 */
package mobi.alriro.animtext.resources;

import mobi.alriro.lib.resource.WBRes;

public class TextStyleRes extends WBRes {
	
}
