/*
 * Prints the result of Interpolation.inttrf for the inputs 30 down to 0 in steps of 5, with the
 * fixed parameters 21.83, 0, 0 and 210.863.
 */
package com.quavelin.test;

import com.quavelin.utils.Interpolation;

public class TransformerTest {

    public static void main(String[] args) {
        
        float sA = 21.83f;
        float sB = 0.0f;
        
        float sX = 0.0f;
        float sY = 210.863F;
        
        float[] vals = new float[]{30,25,20,15,10,5,0};

        for(float v: vals){
            float x = Interpolation.inttrf(v, sA, sB, sX, sY);
            System.out.println("v = " + v + "  => " + x);
        }
        
    }
}
