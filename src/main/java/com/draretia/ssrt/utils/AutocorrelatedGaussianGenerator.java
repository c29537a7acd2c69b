/*
 * Produces bounded random values that drift smoothly: each value returned is the mean of a
 * fixed-size window of recent samples. Each new sample is drawn with that mean as its bias. The
 * constructor fills the window before any call to nextValue.
 */
package com.draretia.ssrt.utils;

import java.util.Random;

import org.apache.commons.collections4.queue.CircularFifoQueue;

/**
 * Auto-correlated bounded random number generator. Each value is the sliding
 * average of recently generated values, so sequentially generated values are
 * related to each other.
 */
public class AutocorrelatedGaussianGenerator
{
    private static final Random RNG = new Random();
    private final double min;
    private final double max;
    private final double skew;
    private final CircularFifoQueue<Double> valueHistory;
    
    public double nextValue() 
	{
        // The window is never empty here, because the constructor fills it, so getAsDouble cannot
        // fail. The new sample is added after the mean is taken, so it shapes only later values.
        double value = valueHistory.stream().mapToDouble(val -> val).average().getAsDouble();
        valueHistory.add(nextSkewedBoundedDouble(min, max, skew, value));
        return value;
    }

    public AutocorrelatedGaussianGenerator() 
	{
        this(-1.5, 1.5, 1.0, 5);
    }

    public AutocorrelatedGaussianGenerator(double min, double max, double skew, int slidingAvgWindowSize) 
	{
        if (min > max) 
		{
            throw new IllegalArgumentException("min > max");
        }

        if (slidingAvgWindowSize < 1) 
		{
            throw new IllegalArgumentException("slidingAvgWindowSize must be greather tahn zero");
        }		
		
        this.min = min;
        this.max = max;
        this.skew = skew;

        valueHistory = new CircularFifoQueue<>(slidingAvgWindowSize);

        for (int i = 0; i < slidingAvgWindowSize; i++) 
		{
            // While the window is filling, each sample is biased by the mean so far, or 0.0 when
            // empty.
            valueHistory.add(nextSkewedBoundedDouble(min, max, skew,
                                valueHistory.stream().mapToDouble(val -> val).average().orElse(0.0)));
        }
    }

    public static double nextSkewedBoundedDouble(double min, double max, double skew, double bias) 
	{
        double range = max - min;
        double mid = min + range / 2.0;
        double unitGaussian = RNG.nextGaussian();
        double biasFactor = Math.exp(bias);
        // The fraction lies strictly between 0 and 1, so results stay inside (min, max). With bias
        // 0 and a Gaussian of 0 it is 0.5, giving mid.
        return mid + (range * (biasFactor / (biasFactor + Math.exp(-unitGaussian / skew)) - 0.5));
    }
}
