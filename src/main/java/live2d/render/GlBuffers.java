/*
 * Holds reusable native-order direct float buffers for vertex and UV data, a 256-entry index
 * buffer, and a growable int table of slot values. The three buffers are static, so each new
 * instance replaces the buffers of earlier instances.
 */
package live2d.render;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

import graphics.BufferBase;

public final class GlBuffers extends BufferBase {
	public static FloatBuffer vertexBuffer;
	public static FloatBuffer uvBuffer;
	public static ShortBuffer indexBuffer;
	public int[] values;
	public GL10 gl;
	{
		values = new int[32];
	}

	public GlBuffers() {
		vertexBuffer = allocateFloatBuffer(256);
		uvBuffer = allocateFloatBuffer(256);
		indexBuffer = ShortBuffer.allocate(256);
	}

	/**
	 * Reuses src when it is large enough. Otherwise it allocates twice the data length, so 300
	 * floats against a 256-float buffer get a new 600-float buffer. The buffer comes back at
	 * position 0, and callers must keep the returned reference.
	 */
	public static FloatBuffer fillBuffer(FloatBuffer src, float[] data) {
		if (src == null || src.capacity() < data.length) {
			src = allocateFloatBuffer(data.length * 2);
		} else {
			((Buffer) src).clear();
		}
		src.put(data);
		((Buffer) src).position(0);
		return src;
	}

	public static FloatBuffer allocateFloatBuffer(int size) {
		ByteBuffer bb = ByteBuffer.allocateDirect(size * 4);
		bb.order(ByteOrder.nativeOrder());
		return bb.asFloatBuffer();
	}
}
