/*
 * Keeps a window of the most recent double samples and, after each addition, rescans the whole
 * window to refresh the public max, min, sum and average fields. addSample appends until the list
 * reaches capacity, then overwrites the oldest slot.
 */
package app.imaging;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 滑动平均数据
 */
public class SlidingStats {

    public List<Double> samples = new CopyOnWriteArrayList<>();

    public double maxValue;

    public double minValue;

    public double average;

    public double sum;

    public int index = 0;

    public int capacity = 4;

    public SlidingStats(int capacity) {
        this.capacity = capacity;
    }

    synchronized public double addSample (double sample) {

        if (samples.size() < capacity) {
            samples.add(sample);
        }else {
            // Capacity must be at least 1, because with 0 the modulo throws ArithmeticException.
            // With capacity 4, samples 1, 2, 3 and 4 fill the list and wrap index to 0; adding 5
            // replaces slot 0, which gives [5,2,3,4] and an average of 3.5.
            samples.set(index % capacity, sample);
        }
        index++;
        // Keeps index within 0..capacity - 1, so slots are overwritten oldest first.
        if (index >= capacity)
            index = 0;

        recalculate();
        return average;
    }

    public final void recalculate() {
        if (samples == null)
            return;

        this.sum = 0;

        for (int i = 0; i < samples.size(); i++) {
            double n = samples.get(i);

            if (i == 0) {
                maxValue = n;
                minValue = n;
                average = n;
            }else {
                if (n > maxValue) maxValue = n;
                if (n < minValue) minValue = n;
            }

            sum += n;
        }

        // On an empty list the loop never runs, so sum becomes 0 while max, min and average keep
        // their previous values.
        if (samples.size() > 0)
            average = sum / samples.size();
    }
}
