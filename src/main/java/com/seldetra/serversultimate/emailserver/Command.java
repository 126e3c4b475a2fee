/*
 * An action whose execute() returns a list of text lines.
 */
package com.seldetra.serversultimate.emailserver;

import java.util.List;

public interface Command {
	public List<String> execute();
}
