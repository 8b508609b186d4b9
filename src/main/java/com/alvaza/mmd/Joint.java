/*
 * Plain record of a name, two rigidbody indices, position, rotation, const_* and spring_* float
 * arrays, and btcst; every array starts null.
 */
package com.alvaza.mmd;

public class Joint {
    public String name;
    public int rigidbody_a;
    public int rigidbody_b;
    public float[] position;
    public float[] rotation;
    public float[] const_position_1;
    public float[] const_position_2;
    public float[] const_rotation_1;
    public float[] const_rotation_2;
    public float[] spring_position;
    public float[] spring_rotation;
    public int btcst;
}
