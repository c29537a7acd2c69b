package com.draretia.ssrt.utils;

import java.util.Arrays;
import java.util.Optional;
import java.util.Random;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

/**
 * Utility class providing various helper functions.
 */
public final class Utils
{

    /**
     * Private so the class cannot be instantiated.
     */
    private Utils()
    {
    }

    private static final Random RNG = new Random();

    /**
     * Returns the modulus of two <code>double</code> values (always the
     * smallest positive value of congruent values)
     *
     * @param x dividend
     * @param y divisor
     * @return modulo n of <code>x</code>
     */
    public static double mod(double x, double y)
    {
        // Unlike %, the result takes the sign of y: mod(-1, 360) gives 359 where -1 % 360 gives
        // -1. A y of 0 gives NaN.
        return x - y * Math.floor(x / y);
    }

    /**
     * Converts boolean value <code>true</code> to integer <code>1</code> and
     * <code>false</code> to <code>0</code>
     *
     * @param b boolean value
     * @return <code>1</code> or <code>0</code>
     */
    public static int boolean2int(boolean b)
    {
        return b ? 1 : 0;
    }

    /**
     * Concatenates boolean arrays into a single array.
     *
     * @param arrays arrays to concatenate
     * @return boolean array holding all elements of concatenated arrays
     */
    public static boolean[] concatArrays(boolean[]... arrays)
    {
        // Passing no arrays gives an empty result, and a null element throws NullPointerException.
        int totalLength = Stream.of(arrays).mapToInt(array -> array.length).sum();
        boolean[] result = new boolean[totalLength];
        int offset = 0;
        for (boolean[] array : arrays)
        {
            System.arraycopy(array, 0, result, offset, array.length);
            offset += array.length;
        }
        return result;
    }

    /**
     * Concatenates byte arrays into a single array.
     *
     * @param arrays arrays to concatenate
     * @return byte array holding all elements of concatenated arrays
     */
    public static byte[] concatArrays(byte[]... arrays)
    {
        int totalLength = Stream.of(arrays).mapToInt(array -> array.length).sum();
        byte[] result = new byte[totalLength];
        int offset = 0;
        for (byte[] array : arrays)
        {
            System.arraycopy(array, 0, result, offset, array.length);
            offset += array.length;
        }
        return result;
    }

    /**
     * Converts number to binary representation holding the given number of
     * lowest bits. Result is in big endian order.
     *
     * @param number to be converted
     * @param base number of bits in the result
     * @return boolean array in which <code>true = 1</code> and
     * <code>false = 0</code>
     */
    public static boolean[] toBinary(int number, int base)
    {
        if (base <= 0)
        {
            throw new IllegalArgumentException("Base must be larger than 0!");
        }

        boolean[] ret = new boolean[base];
        for (int i = 0; i < base; i++)
        {
            // Bit i of number goes to index base - 1 - i, so index 0 holds the highest kept bit
            // and higher bits are dropped: toBinary(5, 4) gives 0101.
            ret[base - 1 - i] = (1 << i & number) != 0;
        }
        return ret;
    }

    /**
     * Converts instance of boolean data type into binary array (array with
     * length of 1) where <code>true = 1</code> and <code>false = 0</code>.
     *
     * @param b boolean value
     * @return boolean array in which <code>true = 1 and false = 0</code>
     */
    public static boolean[] toBinary(boolean b)
    {
        return new boolean[]
        {
            b
        };
    }

    private static byte boolsToByte(boolean[] array, int start)
    {
        byte b = 0;
        for (int i = 0; i < 8; i++)
        {
            if (array[start + i])
            {
                // The first element becomes the most significant bit, so 10000001 gives 0x81,
                // which is -127 as a signed byte. The caller must ensure that eight elements exist
                // from start.
                b |= (1 << (7 - i));
            }
        }
        return b;
    }

    /**
     * Converts array of bits (instance of boolean data type) to the array of
     * bytes
     *
     * @param boolArr array of bits, its length must be a multiple of 8
     * @return array of bytes
     */
    public static byte[] booleansToBytes(boolean[] boolArr)
    {
        // An empty array passes and yields an empty byte array.
        if ((boolArr == null) || (boolArr.length % 8 != 0))
        {
            if (boolArr == null)
            {
                throw new IllegalArgumentException("Boolean array is null!");
            } else
            {
                throw new IllegalArgumentException("Boolean array size must be multiple of 8!");
            }
        }
        byte[] byteArr = new byte[boolArr.length / 8];
        for (int i = 0; i < byteArr.length; i++)
        {
            byteArr[i] = boolsToByte(boolArr, 8 * i);
        }
        return byteArr;
    }

    /**
     * Converts array of bytes to bits (string of ones and zeroes)
     *
     * @param bytes array of bytes
     * @return string of ones and zeros
     */
    public static String toBinaryString(byte[] bytes)
    {
        if (bytes == null)
        {
            throw new IllegalArgumentException("Input byte array is null!");
        }

        StringBuilder sb = new StringBuilder();
        for (byte b : bytes)
        {
            // Masking with 0xFF stops sign extension of negative bytes, and padding keeps leading
            // zeros: 0x05 gives 00000101.
            sb.append(String.format("%8s", Integer.toBinaryString(b & 0xFF)).replace(' ', '0'));
        }
        return sb.toString();
    }

    /**
     * Flips the order of bits in each byte of the input array and inverts the
     * order of bytes in the array
     *
     * @param input array to be modified
     * @return modified bit array
     */
    public static byte[] reverseBits(byte[] input)
    {
        byte[] reversed = new byte[input.length];
        for (int i = 0; i < input.length; i++)
        {
            // Shifting the byte into the top eight bits and reversing all 32 moves its bits,
            // mirrored, into the low eight, so 0x01 becomes 0x80. The input array is not changed.
            reversed[input.length - 1 - i] = (byte) (Integer.reverse(input[i] << 24) & 0xFF);
        }
        return reversed;
    }

    /**
     * The length of this table sets the parity width: three bytes, or 24 bits.
     */
    private static final byte[] CRC_polynomial =
    {
        (byte) 0xFF, (byte) 0xF4, 0x09
    };

    /**
     * Calculates parity according to CRC polynomial specified by
     * CRC_polynomial. For more information see CRC.
     *
     * @param msg byte array to calculate parity from
     * @throws IllegalArgumentException If <code>msg</code> is null.
     * @return calculated parity.
     */
    public static byte[] calcParity(byte[] msg)
    {
        if (msg == null)
        {
            throw new IllegalArgumentException("msg is null!");
        }
        // The register is preloaded with the first three message bytes, zero padded if the message
        // is shorter. An empty message gives three zero bytes.
        byte[] pi = Arrays.copyOf(msg, CRC_polynomial.length);
        // One step per message bit. The message is followed by 24 zero bits, so the result is the
        // remainder of the message shifted left by the parity width.
        for (int i = 0; i < msg.length * 8; i++)
        {
            // Read the top bit before shifting, because the shift discards it.
            boolean invert = (pi[0] & 0x80) != 0;
            pi[0] <<= 1;
            for (int b = 1; b < CRC_polynomial.length; b++)
            {
                // >>> works on the sign-extended int, so the mask keeps only the bit carried into
                // the previous byte.
                pi[b - 1] |= ((pi[b] >>> 7) & 0x01);
                pi[b] <<= 1;
            }
            // Adds 24 bits because the first three bytes are already in the register.
            int byteidx = (CRC_polynomial.length * 8 + i) / 8;
            int bitshift = 7 - (i % 8);
            if (byteidx < msg.length)
            {
                // Past the end of the message nothing is ORed in, so zeros are fed.
                pi[pi.length - 1] |= ((msg[byteidx] >>> bitshift) & 0x01);
            }
            if (invert)
            {
                for (int b = 0; b < CRC_polynomial.length; b++)
                {
                    pi[b] ^= CRC_polynomial[b];
                }
            }
        }
        return Arrays.copyOf(pi, CRC_polynomial.length);
    }

    /**
     * Wrapper around Double.parseDouble which takes care of , / . issues. No
     * exceptions are thrown, therefore further error checking is needed.
     *
     * @param text text to parse
     * @return parsed number, if parsing failed, empty Optional object is
     * returned
     */
    public static Optional<Double> tryParseDouble(String text)
    {
        if (text == null)
        {
            return Optional.empty();
        }
        text = text.trim();

        // The comma becomes a dot so that 3,14 parses as 3.14. Text with both, such as 1,000.5,
        // then fails and gives empty. Double.parseDouble also accepts forms such as NaN, Infinity
        // or a trailing d.
        text = text.replace(',', '.');
        try
        {
            return Optional.of(Double.parseDouble(text));
        } catch (NumberFormatException | NullPointerException ex)
        {
            return Optional.empty();
        }
    }

    /**
     * Returns <code>value</code> if it lies between <code>min</code> and
     * <code>max</code> (including) or <code>min</code> if
     * <code>value &lt; min</code> or <code>max</code> if
     * <code>value &gt; max</code>.
     *
     * @param value value to clamp
     * @param min lowest acceptable value
     * @param max highest acceptable value
     * @return <code>value</code> clamp between to min or max
     */
    public static double ensureRange(double value, double min, double max)
    {
        // A NaN value is returned as NaN, and if min exceeds max the result is always max.
        return Math.min(Math.max(value, min), max);
    }

    /**
     * Returns <code>value</code> if it lies between <code>min</code> and
     * <code>max</code> (including) or <code>min</code> if
     * <code>value &lt; min</code> or <code>max</code> if
     * <code>value &gt; max</code>.
     *
     * @param value value to clamp
     * @param min lowest acceptable value
     * @param max highest acceptable value
     * @return <code>value</code> clamp between to min or max
     */
    public static int ensureRange(int value, int min, int max)
    {
        // If min exceeds max the result is always max.
        return Math.min(Math.max(value, min), max);
    }

    /**
     * Generates a random number between two values.
     *
     * @param min lowest possible value of random number
     * @param max highest possible value of random number
     * @return random number between <code>min</code> and <code>max</code>
     */
    public static int randomIntBetween(int min, int max)
    {
        // Both bounds are inclusive, hence the + 1. nextInt throws IllegalArgumentException when
        // max is below min, or when max - min + 1 overflows to zero or less.
        return RNG.nextInt((max - min) + 1) + min;
    }

    /**
     * Rounds <code>value</code> to nearest multiple of <code>roundTo</code>
     * parameter. If nearest multiple is equidistant to both, value will be
     * rounded away from 0.
     *
     * @param value value to round
     * @param roundTo round nearest number divisible by this parameter
     * @return value rounded to nearest divisible by <code>roundTo</code>
     * parameter
     */
    public static long roundTo(long value, long roundTo)
    {
        if (roundTo <= 0)
        {
            throw new IllegalArgumentException("Parameter 'roundTo' must be larger than 0");
        }
        // Java % keeps the sign of value, so the remainder is negative for negative input:
        // roundTo(13, 5) gives 15 and roundTo(-13, 5) gives -15. Dividing by 2.0 keeps the half
        // for an odd roundTo: with 5, a remainder of 2 rounds down and 3 rounds up.
        long remainder = value % roundTo;
        // if "value" is equidistant to both "roundTo" multiples
        // which includes remainder = roundTo/2 for odd numbers
        // (because integer division has the same result for
        //  positive and negative), round away from 0 so that
        //  "nearest multiple" does not depend on sign of "value"
        if (Math.abs(remainder) < roundTo / 2.0)
        { // round to smaller
            return value - remainder;
        } else if (value > 0)
        { //round appropriately pos/neg
            return value + (roundTo - Math.abs(remainder));
        } else
        {
            return value - (roundTo - Math.abs(remainder));
        }
    }

    /**
     * Converts integer ICAO to string containing 6 hexadecimal numbers. String
     * is filled with zeroes (000123), in case the value is small.
     *
     * @param icao an ICAO number.
     * @return string containing hexadecimal number
     */
    public static String icaoToHexString(int icao)
    {
        // Values with fewer than six digits are zero padded, larger values print more digits, and
        // a negative int prints its eight-digit two's complement form.
        return String.format("%06X", icao);
    }

    /**
     * Converts string containing an unsigned hexadecimal number to integer
     * ICAO. Parsing of an empty/null string is forbidden.
     *
     * @param icao an ICAO number.
     * @return string containing hexadecimal number
     */
    public static int icaoToInt(String icao)
    {
        // Throws NumberFormatException for null, empty or non-hex text, and for values above
        // 7FFFFFFF. A leading sign is accepted.
        return Integer.parseInt(icao, 16);
    }

    /**
     * Formats a timestamp from milliseconds to hours:minutes:seconds:millis
     * format.
     *
     * @param milisec number of milliseconds
     * @return Formatted time stamp.
     */
    public static String formatTimeStamp(long milisec)
    {
        // Each field is what remains after removing the whole larger units, and hours do not wrap
        // at 24: 3723004 ms gives 1:02:03:004.
        return String.format("%d:%02d:%02d:%03d",
                TimeUnit.MILLISECONDS.toHours(milisec), //Hours
                TimeUnit.MILLISECONDS.toMinutes(milisec)
                - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(milisec)), //Rest of minutes
                TimeUnit.MILLISECONDS.toSeconds(milisec)
                - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(milisec)), //Rest of seconds
                TimeUnit.MILLISECONDS.toMillis(milisec)
                - TimeUnit.SECONDS.toMillis(TimeUnit.MILLISECONDS.toSeconds(milisec))); //Rest of millis
    }

    /**
     * Determines NACv based on HVE. If velocity NOT is available then NACv = 0 otherwise NACv &gt; 0.
     *
     * @param HVE horizontal velocity error
     * @param velocityAvailable flag whether velocity is available, returns 0 if it is NOT
     * @return NACv based on HVE
     */
    public static int determineNACv(double HVE, boolean velocityAvailable)
    {
        if (!velocityAvailable)
        {
            return 0;
        }
        // Limits are exclusive upper bounds. An HVE of exactly 10 or more, or NaN, gives 0, the
        // same as unavailable velocity, and a negative HVE gives 4.
        if (HVE < 0.3)
        {
            return 4;
        } else if (HVE < 1.0)
        {
            return 3;
        } else if (HVE < 3.0)
        {
            return 2;
        } else if (HVE < 10)
        {
            return 1;
        }
        return 0;
    }

    /**
    * Normalizes bearing angle from -180/180 format to 0/360. Bearing in negative format
     will be changed to positive format, positive bearing is returned unchanged.
    * @param bearing bearing angle.
    * @return normalized bearing angle
    */
    public static double normalizeBearing(double bearing) 
    {
         // Adds 360 only once, so the input is expected within -180 to 180: -90 becomes 270 and
         // -180 becomes 180.
         return bearing >= 0 ? bearing : 360 + bearing;
    }
}
