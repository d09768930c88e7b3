/*
 * Single-method contract that turns one LocalDateTime into another, so a lambda fits.
 */
package com.prirara.ifnetclient.model.scheduleLogic;

import java.time.LocalDateTime;

@FunctionalInterface
public interface LocalTimeConverter {
	LocalDateTime invoke(LocalDateTime arg0);
}
