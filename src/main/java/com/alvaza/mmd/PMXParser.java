/*
 * Loads a model through a native parser and turns the resulting arrays into buffers for the
 * ModelFile interface. The constructor calls nativeParsePMX and, only when it returns true,
 * buildBuffers. buildBuffers copies the vertex, weight and index array fields into buffers, sets
 * the single-bone skinning flag and then drops the arrays. The getters return those buffers and
 * the bone, material, face, IK, rigid body, joint and toon name lists directly. recycle and
 * recycleVertex clear these references, so the matching getters return null afterwards.
 */
package com.alvaza.mmd;

import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;

public class PMXParser implements ModelFile {
    private static final String TAG = "PMXParser";

    public boolean mIsPmx;

    private FloatBuffer mVertBuffer;
    private ShortBuffer mWeightBuffer;
    private ShortBuffer mIndexBufferS;
    private IntBuffer mIndexBufferI;

    public ArrayList<Bone> mBone;

    public ArrayList<Material> mMaterial;

    public ArrayList<Face> mFace;

    public ArrayList<IK> mIK;

    public ArrayList<RigidBody> mRigidBody;

    public ArrayList<Joint> mJoint;

    public ArrayList<String> mToonFileName;

    private String mFileName;
    private float[] mVertArray;
    private short[] mWeightArray;
    private int[] mIndexArrayI;
    private short[] mIndexArrayS;

    public ByteBuffer mVertBB;
    public ByteBuffer mIndexIBB;
    public ByteBuffer mIndexSBB;

    public boolean mUseLargeIndex;

    /**
     * Starts true and stays true when there is no weight array; buildBuffers clears it once any
     * weight group fails the 255 check.
     */
    private boolean mIsOneSkinning = true;

    static {
        System.loadLibrary("bullet-jni");
    }

    public PMXParser(String dir, String file) {
        mFileName = file;

        mIsPmx = false;
        try {
            Log.d(TAG, "Parsing PMX: " + file);
            // A false result is only logged: the object is still built, with every buffer left
            // null.
            if (nativeParsePMX(file, dir)) {
                Log.d(TAG, "PMX JNI parse returned true, building buffers...");
                buildBuffers();
                // The vertex count divides the float capacity by 8, the floats per vertex this log
                // assumes, so 800 floats reads as 100 vertices.
                Log.d(TAG, "PMX parse success: " + file
                        + " verts=" + (mVertBuffer != null ? mVertBuffer.capacity() / 8 : 0)
                        + " idxS=" + (mIndexBufferS != null ? mIndexBufferS.capacity() : 0)
                        + " idxI=" + (mIndexBufferI != null ? mIndexBufferI.capacity() : 0)
                        + " bones=" + (mBone != null ? mBone.size() : 0)
                        + " materials=" + (mMaterial != null ? mMaterial.size() : 0)
                        + " faces=" + (mFace != null ? mFace.size() : 0)
                        + " ik=" + (mIK != null ? mIK.size() : 0)
                        + " rigidbody=" + (mRigidBody != null ? mRigidBody.size() : 0)
                        + " oneSkinning=" + mIsOneSkinning);
            } else {
                Log.e(TAG, "PMX parse failed (JNI returned false): " + file);
            }
        } catch (UnsatisfiedLinkError e) {
            // UnsatisfiedLinkError is an Error, not an Exception, so the general catch below would
            // not handle it.
            Log.e(TAG, "Native library not found! Ensure bullet-jni.so is built.", e);
            mIsPmx = false;
        } catch (Exception e) {
            Log.e(TAG, "PMX parse exception: " + file, e);
            mIsPmx = false;
        }
    }

    private native boolean nativeParsePMX(String file, String dir);

    private void buildBuffers() {
        if (mVertArray != null) {
            // Byte order is set before the float view is taken, because the view keeps the order
            // the byte buffer had when the view was created; 4 bytes per float.
            mVertBB = DirectBufferPool.acquire(mVertArray.length * 4).order(ByteOrder.nativeOrder());
            mVertBuffer = mVertBB.asFloatBuffer();
            mVertBuffer.put(mVertArray);
            // Rewinds after put so readers start at element 0 rather than at the end.
            mVertBuffer.position(0);
        }

        if (mWeightArray != null) {
            // Unlike the other buffers, weights go into a heap buffer rather than one from
            // DirectBufferPool; 2 bytes per short.
            mWeightBuffer = ByteBuffer.allocate(mWeightArray.length * 2).order(ByteOrder.nativeOrder())
                    .asShortBuffer();
            mWeightBuffer.put(mWeightArray);
            mWeightBuffer.position(0);
            // 每8个short为一组权重数据，偏移4处全为255时视为单骨蒙皮
            for (int i = 0; i < mWeightArray.length; i += 8) {
                // Checks offset 4 of each 8-short group: with 16 shorts it tests indices 4 and 12,
                // and an empty array leaves the flag true.
                if (mWeightArray[i + 4] != (short) 255) {
                    mIsOneSkinning = false;
                    break;
                }
            }
        }

        if (mIndexArrayS != null) {
            // Short indices take 2 bytes each and int indices 4; if both arrays are present, both
            // buffers are built.
            mIndexSBB = DirectBufferPool.acquire(mIndexArrayS.length * 2).order(ByteOrder.nativeOrder());
            mIndexBufferS = mIndexSBB.asShortBuffer();
            mIndexBufferS.put(mIndexArrayS);
            mIndexBufferS.position(0);
        }

        if (mIndexArrayI != null) {
            mIndexIBB = DirectBufferPool.acquire(mIndexArrayI.length * 4).order(ByteOrder.nativeOrder());
            mIndexBufferI = mIndexIBB.asIntBuffer();
            mIndexBufferI.put(mIndexArrayI);
            mIndexBufferI.position(0);
        }

        // 释放JNI传递的临时数组引用
        mVertArray = null;
        mWeightArray = null;
        mIndexArrayS = null;
        mIndexArrayI = null;
    }

    @Override
    public boolean isPmd() {
        return mIsPmx;
    }

    @Override
    public FloatBuffer getVertexBuffer() {
        return mVertBuffer;
    }

    @Override
    public ShortBuffer getWeightBuffer() {
        return mWeightBuffer;
    }

    @Override
    public ShortBuffer getIndexBufferS() {
        return mIndexBufferS;
    }

    @Override
    public IntBuffer getIndexBufferI() {
        return mIndexBufferI;
    }

    @Override
    public ArrayList<Integer> getIndex() {
        // Always null here; vertex and index data are exposed only through the buffer getters.
        return null;
    }

    @Override
    public ArrayList<Vertex> getVertex() {
        return null;
    }

    @Override
    public ArrayList<Bone> getBone() {
        return mBone;
    }

    @Override
    public ArrayList<Material> getMaterial() {
        return mMaterial;
    }

    @Override
    public ArrayList<Face> getFace() {
        return mFace;
    }

    @Override
    public ArrayList<IK> getIK() {
        return mIK;
    }

    @Override
    public ArrayList<RigidBody> getRigidBody() {
        return mRigidBody;
    }

    @Override
    public ArrayList<Joint> getJoint() {
        return mJoint;
    }

    @Override
    public ArrayList<String> getToonFileName() {
        return mToonFileName;
    }

    @Override
    public String getFileName() {
        return mFileName;
    }

    @Override
    public boolean isOneSkinning() {
        return mIsOneSkinning;
    }

    @Override
    public void recycleVertex() {
        // Drops only the float view; mVertBB still references the underlying bytes.
        mVertBuffer = null;
    }

    @Override
    public void recycle() {
        // Clears the buffer views and lists but leaves the public byte buffers mVertBB, mIndexSBB
        // and mIndexIBB set.
        mVertBuffer = null;
        mIndexBufferS = null;
        mIndexBufferI = null;
        mWeightBuffer = null;
        mBone = null;
        mMaterial = null;
        mFace = null;
        mIK = null;
        mRigidBody = null;
        mJoint = null;
        mToonFileName = null;
    }

}
