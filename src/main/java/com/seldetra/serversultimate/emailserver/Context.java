/*
 * Holder of a current State that can be replaced through changeState.
 */
package com.seldetra.serversultimate.emailserver;

public interface Context {

	public void changeState(State state);
}
