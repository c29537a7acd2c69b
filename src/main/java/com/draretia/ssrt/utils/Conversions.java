package com.draretia.ssrt.utils;

/**
 * Utility class for velocity and distance unit conversions.
 */
public final class Conversions
{
    /**
     * Private so the class cannot be instantiated.
     */
    private Conversions()
    {
    }
    
    // <editor-fold defaultstate="collapsed" desc="Velocity conversion">

    /**
     * Converts km/h to m/s
     *
     * @param kmh value to convert
     * @return value converted to meters per second (m/s)
     */
    public static double kmh2ms(double kmh)
    {
        // 1 km/h is 1000 m per 3600 s, so 36 km/h gives 10 m/s.
        return kmh / 3.6;
    }

    /**
     * Converts m/s to km/h
     *
     * @param ms value to convert
     * @return value converted to km/h
     */
    public static double ms2kmh(double ms)
    {
        return ms * 3.6;
    }

    /**
     * Converts m/s to feet per minute
     *
     * @param ms value to convert
     * @return value converted to feet per minute (ft/min)
     */
    public static double ms2fpm(double ms)
    {
        // 60 s per minute divided by 0.3048 m per foot, so 5.08 m/s gives 1000 ft/min.
        return ms * 196.85039370079;
    }
    
    /**
     * Converts m/s to knots
     *
     * @param ms value to convert
     * @return value converted to knots
     */
    public static double ms2knots(double ms)
    {
        // 3600 s per hour divided by 1852 m per nautical mile.
        return ms * 1.9438444924574;
    }

    /**
     * Converts knots to m/s
     *
     * @param ms value to convert
     * @return value converted to meters per second (m/s)
     */
    public static double knots2ms(double ms)
    {
        // Uses the same constant as ms2knots, so a round trip returns the input up to rounding.
        return ms / 1.9438444924574;
    }

    /**
     * Converts from feet per minute to meters per second.
     * <pre>
     * 1 ft/min = 0.00508 m/s
     * </pre>
     *
     * @param fpm value to convert
     * @return Velocity in meters per second (m/s).
     */
    public static double fpm2ms(double fpm)
    {
        return (fpm / 196.85039370079);
    }
    // </editor-fold>


    // <editor-fold defaultstate="collapsed" desc="Distance conversion">
    /**
     * Converts meters to feet
     *
     * @param m value to convert
     * @return value converted to feet.
     */
    public static double meters2feet(double m)
    {
        // Equals 1 / 0.3048, so 0.3048 m gives 1 ft.
        return m * 3.2808398950131;
    }

    /**
     * Converts feet to meters.
     * <pre>
     * 1 ft = 0.3048 m
     * </pre>
     *
     * @param ft value to convert
     * @return Distance in meters
     */
    public static double feet2meters(double ft)
    {
        return (ft / 3.2808398950131);
    }
    // </editor-fold>

}
