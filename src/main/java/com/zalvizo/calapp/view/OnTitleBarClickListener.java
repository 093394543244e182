/*
 * Callbacks a title bar raises for its back and right-side buttons.
 */
package com.zalvizo.calapp.view;

public interface OnTitleBarClickListener {
    void onBackClick();
    void onRightClick();
}
