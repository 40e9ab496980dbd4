/*
 * Turns a duration in milliseconds into unpadded hours:minutes:seconds; for example, 3,725,000 ms
 * gives 1:2:5.
 */
package app.imaging;

public class TimeFormat {
    public static String formatDuration(long duration) {

        long mins = duration / (60 * 1000);
        int hours = (int) (mins / 60);

        mins = mins % 60;
        int seconds = (int) (duration % (60 * 1000) / 1000);

        return "" + hours + ":" + mins + ":" + seconds;
    }
}
