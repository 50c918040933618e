/*
 * Empty marker interface with no methods that implementers must provide.
 */
package com.renravo.clipcut.widgets.adapters;

public interface AdapterMarker {
}
