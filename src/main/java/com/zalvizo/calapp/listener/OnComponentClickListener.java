package com.zalvizo.calapp.listener;

/**
 * Receives clicks on a control inside a list row.
 */
public interface OnComponentClickListener {
    void onComponentClick(int position, String tag);
}
