/*
 * Command whose execute() is left to subclasses.
 */
package com.seldetra.serversultimate.emailserver;

import java.util.List;

public abstract class ReplyMessage implements Command {

	public abstract List<String> execute();
}
