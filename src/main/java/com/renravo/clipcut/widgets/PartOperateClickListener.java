/*
 * Click handler that asks the owning PartOperateView's listener to split that view's part, and
 * does nothing while no listener is set.
 */
package com.renravo.clipcut.widgets;

import android.view.View;

class PartOperateClickListener implements View.OnClickListener {
    final PartOperateView partView;

    PartOperateClickListener(PartOperateView partView) {
        this.partView = partView;
    }

    @Override
    public void onClick(View v) {
        if (partView.listener != null) {
            partView.listener.onSplit(partView.part);
        }
    }
}
