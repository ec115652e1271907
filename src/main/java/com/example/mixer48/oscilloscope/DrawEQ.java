/*
 * Integer codes that name the PEQ, HPF and LPF curve kinds.
 */
package com.example.mixer48.oscilloscope;

public class DrawEQ {
    public final static int PEQ = 0;
    public final static int HPF = 1;
    public final static int LPF = 2;

}
