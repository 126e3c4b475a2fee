/*
 * Declares a message sink with informational and warning levels.
 */
package app.net.listener;

public interface Logger {
    void info(String message);
    void warn(String message);
}
