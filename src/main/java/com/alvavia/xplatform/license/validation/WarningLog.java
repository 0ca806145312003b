package com.alvavia.xplatform.license.validation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Warnings found while a licence was validated.
 */
class WarningLog {

	/**
	 * The list is shared by all threads. Iterating it needs a lock on the list, as with any
	 * synchronized list.
	 */
	public static final List messages = Collections.synchronizedList(new ArrayList());

	private WarningLog() {
	}
}
