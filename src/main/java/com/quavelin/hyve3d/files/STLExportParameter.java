/*
 * Supplies the STL export settings: the subdivision count per stroke ring, fixed here at TWELVE
 * (12), and a thickness factor of 10. The enum restricts ring counts to 4, 6, 8, 12 or 16.
 */
package com.quavelin.hyve3d.files;

public class STLExportParameter
{
    public static enum SubdivisionValue
    {
        FOUR(4), SIX(6), EIGHT(8), TWELVE(12), SIXTEEN(16);
        
        private final int subdivision;
        
        private SubdivisionValue(int subdivision)
        {
            this.subdivision = subdivision;
        }
        
        int subdivisionValue()
        {
            return subdivision;
        }
    };
    
    private SubdivisionValue subdivision = SubdivisionValue.TWELVE;
    private float thicknessFactor = 10f;
    
    public int getSubdivisionAxis()
    {
        return subdivision.subdivisionValue();
    }
    
    public float getThicknessFactor()
    {
        return thicknessFactor;
    }
}
