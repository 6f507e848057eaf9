/*
 * Asked with current and total counts whether a transfer should go on.
 */
package com.selnotec.main.net;

public interface TransferCheck {
  boolean shouldContinue(long current, long total);
}
