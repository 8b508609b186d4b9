/*
 * Mutable holder for two int values, m0 and m1, both starting at zero.
 */
package com.alvaza.mmd;

public class FacePair {

    public int m0 = 0;
    public int m1 = 0;

}
