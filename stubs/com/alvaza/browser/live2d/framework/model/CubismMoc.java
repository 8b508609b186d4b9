// Stand-in for the Cubism framework's moc3 holder (engine code, not served): only checks the moc3 header.
package com.alvaza.browser.live2d.framework.model;

public class CubismMoc {
    public static boolean hasMocConsistency(byte[] moc3) {
        return moc3 != null && moc3.length >= 64 && moc3[0] == 'M' && moc3[1] == 'O' && moc3[2] == 'C' && moc3[3] == '3';
    }
}
