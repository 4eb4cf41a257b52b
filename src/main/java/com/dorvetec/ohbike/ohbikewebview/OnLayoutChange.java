/*
 * Callback that reports a height together with a flag saying whether something is shown.
 */
package com.dorvetec.ohbike.ohbikewebview;

public interface OnLayoutChange {

    public void onLayoutKeyChange(int height,boolean isShow);
}
