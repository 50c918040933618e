/*
 * Wraps a ClipHomeActivity reference in a package-private holder class.
 */
package com.renravo.clipcut.activity;

class ClipHomeActivityRef {
    ClipHomeActivity act;
    ClipHomeActivityRef(ClipHomeActivity act) {
        this.act = act;
    }
}
