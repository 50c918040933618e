/*
 * Holds a final reference to the ClipShareActivity passed to its constructor, and nothing else.
 */
package com.renravo.clipcut.activity;

class ShareActivityHolder
{
  final ClipShareActivity activity;

  ShareActivityHolder(ClipShareActivity paramShareActivity) {
    this.activity = paramShareActivity;
  }
}
