/*
 * One mutable, process-wide log threshold, starting at 3.
 */
package app.log;

/**
 * The app's log level: messages of a level up to this one are written.
 */
public class LogUtil {
    public static int level = 3;
}
