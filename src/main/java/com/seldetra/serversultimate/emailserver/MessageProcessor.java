/*
 * Base class for per-connection processors. It holds the owning Handler, a CommandAnalyser, the
 * current State, a list of output lines and a Command. Subclasses implement process, which Handler
 * calls for each received line. Handler writes back each string of the returned list and sends
 * nothing when the list is null.
 */
package com.seldetra.serversultimate.emailserver;

import com.seldetra.serversultimate.emailserver.debug.DebugInfo;

import java.util.ArrayList;
import java.util.List;

public abstract class MessageProcessor implements Context {
	private final static boolean DEBUG = true;
	protected CommandAnalyser analyser = new CommandAnalyser();
	protected State state;
	protected List<String> output_lines = new ArrayList<String>();
	protected Handler handler;
	protected Command command;

	public MessageProcessor(Handler aHandler) {
		handler = aHandler;
		DebugInfo.print(DEBUG, "MessageProcessor created.");
	}

	public void changeState(State newState) {
		DebugInfo.print(DEBUG, "State changed");
		state = newState;
	}

	public Handler getHandler() {
		return handler;
	}

	public abstract List<String> process(String aMessage);
}
