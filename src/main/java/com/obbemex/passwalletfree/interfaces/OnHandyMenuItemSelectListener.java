/*
 * Callback that receives the id of a selected menu item.
 */
package com.obbemex.passwalletfree.interfaces;

public interface OnHandyMenuItemSelectListener {

    public void onSelectMenuItem(int itemId);

}
