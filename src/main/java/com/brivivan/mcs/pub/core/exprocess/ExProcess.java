/*
 * Callback that the Mcs exceptions run whenever their stack trace is printed.
 */
package com.brivivan.mcs.pub.core.exprocess;

public interface ExProcess {

    public void doProcess();
}
