/*
 * Serializable record of ik_* indices, iterations, control_weight and per-link arrays; none of the
 * arrays is allocated here, so they start null.
 */
package com.alvaza.mmd;

import java.io.Serializable;

public class IK implements Serializable {

    private static final long serialVersionUID = -6685081356124138988L;

    public int ik_bone_index;
    public int ik_target_bone_index;
    public byte  ik_chain_length;
    public int iterations;
    public float control_weight;
    public Short ik_child_bone_index[];
    public float ik_link_limit_max[][];
    public float ik_link_limit_min[][];
    public boolean ik_link_enable_limit[];


}
