package com.alvaza.mmd;

/**
 * byte and short fields are signed, so values above 127 or 32767 read negative; mask before using
 * them as indices.
 */
public class RigidBody {
    public String name;//刚体名
    public short bone_index;//刚体依赖骨骼索引
    public byte group_index;//刚体群组
    public short group_target;//刚体群位码
    public byte shape;//刚体形状, 0: 球, 1: 立方体, 2: 胶囊
    public float[] size;//大小 x,y,z
    public float[] location;//坐标 x,y,z
    public float[] rotation;//旋转 x,y,z
    public float weight;//刚体质量
    public float v_dim;//线移动衰减
    public float r_dim;//旋转移动衰减
    public float recoil;//反弹力
    public float friction;//摩擦力
    public byte type;//刚体模式, 0:Bone追随, 1:直接物理演算, 2:Bone位置合わせ

    /** 物理刚体句柄，不参与序列化 */
    public transient int btrb;
}
