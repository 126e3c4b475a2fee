/*
 * One state of a MessageProcessor: it takes the command and its input lines and returns a list of
 * lines.
 */
package com.seldetra.serversultimate.emailserver;

import java.util.List;

public interface State {
	public List<String> process(MessageProcessor messageProcessor, String command, List<String> inputLines);
}
