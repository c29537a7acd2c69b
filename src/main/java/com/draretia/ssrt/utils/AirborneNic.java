package com.draretia.ssrt.utils;

import com.draretia.ssrt.adsb.enums.EAltitudeSource;

/**
 * Safety critical values NIC and NIC_SB used in airborne position messages. These values are present in airborne
 * position messages and they depend on containment radius (Rc) and on the altitude source. Description of NIC values
 * is defined in Table A-2-7 of the RTCA DO-260B and description of NIC_SB is defined in DO-260B and DO-242A
 *
 */
public class AirborneNic
{

    //<editor-fold defaultstate="collapsed" desc="Fields">
    /**
     * Type code of the airborne position message, determined by the containment radius.
     */
    public final int typeCode;

    /**
     * NIC supplement bit distinguishing containment radii that share the same type code.
     */
    public final boolean nicSb;
    //</editor-fold>

    /**
     * Class which holds NIC and NIC_SB values which is depends on containment radius and altitude source
     *
     * @param altSrc altitude source, used to determine if the altitude source is barometric or not
     * @param Rc containment radius
     */
    private AirborneNic(EAltitudeSource altSrc, double Rc)
    {
        // Only barometric or absent altitude selects type codes 9 to 18; every other source,
        // including null, takes the 20 to 22 branch.
        if (altSrc == EAltitudeSource.BAROMETRIC || altSrc == EAltitudeSource.NO_ALTITUDE)
        {
            // Bounds are exclusive upper limits checked in ascending order, so an Rc of exactly
            // 7.5 gives type code 10. A negative Rc lands in type code 9, and NaN fails every test
            // and gives 18. Both final fields must be set in every branch.
            if (Rc < 7.5) { typeCode = 9; nicSb = false;}
            else if (Rc < 25) { typeCode = 10; nicSb = false; }
            else if (Rc < 75) { typeCode = 11; nicSb = true; }
            else if (Rc < 185.2) { typeCode = 11; nicSb = false; }
            else if (Rc < 370.4) { typeCode = 12; nicSb = false; }
            else if (Rc < 555.6) { typeCode = 13; nicSb = true; }
            else if (Rc < 925.0) { typeCode = 13; nicSb = false; }
            else if (Rc < 1111.2) { typeCode = 13; nicSb = true; }
            else if (Rc < 1852) { typeCode = 14; nicSb = false; }
            else if (Rc < 3704) { typeCode = 15; nicSb = false; }
            else if (Rc < 7408) { typeCode = 16; nicSb = true; }
            else if (Rc < 14816) { typeCode = 16; nicSb = false; }
            else if (Rc < 37040) { typeCode = 17; nicSb = false; }
            else { typeCode = 18; nicSb = false; }
        }
        else
        {
            // Here nicSb is always false, and any Rc of 25 or more, or NaN, gives type code 22.
            if (Rc < 7.5) { typeCode = 20; nicSb = false; }
            else if  (Rc < 25) { typeCode = 21; nicSb = false; }
            else { typeCode = 22; nicSb = false; }
        }
    }

    /**
     * Determinate airborne TYPECODE and NIC_SB value based on altitude source and containment radius
     * (rC)
     *
     * @param altSrc altitude source, used to determine if the altitude source is barometric or not
     * @param Rc containment radius
     * @return AirborneNic which holds type code and NIC_SB values
     */
    public static AirborneNic calculateTypeCodeAndNicSb(EAltitudeSource altSrc, double Rc)
    {
        return new AirborneNic(altSrc, Rc);
    }
}
