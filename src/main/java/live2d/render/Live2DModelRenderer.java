/*
 * Draws a model through a GlBuffers instance. It walks the render context's draw order and hands
 * each active drawable its parts weight before the drawable fills the buffers. setSlot grows the
 * slot value table and slot list so that index n can be addressed.
 */
package live2d.render;

import logging.Logger2;
import model.ModelBase;
import model.RenderContext;
import parts.PartsData;
import anim.curve.AbstractCurve;
import anim.curve.CurveState;
import graphics.BufferBase;

public final class Live2DModelRenderer extends ModelBase
{
	public GlBuffers buffers;

	public Live2DModelRenderer()
	{
		this.buffers = new GlBuffers();
	}

	@Override
	public final void draw()
	{
		RenderContext ctx = this.renderContext;
		GlBuffers bufs = this.buffers;

		short[] renderOrder = ctx.drawOrder;
		// A null draw order means update has not run yet, so the method logs the problem and draws
		// nothing.
		if ( renderOrder  == null ) {
			Logger2.log("model.draw() 前に model.update() が呼ばれていない可能性があります");
			return;
		}

		int order_size = renderOrder.length;

		// 2304 is GL_CW, which makes clockwise winding front-facing.
		bufs.gl.glFrontFace( 2304 );

		for( int i = 0 ; i < order_size ; i++ )
		{
			short imageNumber = renderOrder[i];
			if( imageNumber == -1 )continue ;

			// Follows the nextDrawIndex chain from this entry. It moves on only while the next
			// index is greater than the current one, so the walk ends at -1 or at any backward
			// link and cannot loop forever.
			while( true )
			{
				AbstractCurve d = (AbstractCurve) ctx.drawDataList.get(imageNumber);
				CurveState st   = (CurveState) ctx.drawContextList.get(imageNumber);

				// Skips drawables that are inactive or whose first done flag is already set.
				if( st.active && !st.doneFlags[0] ){

					int index = st.startIndex ;

					float weight = ((PartsData.DataTarget) ctx.partsDataList.get( index )).weight;
					st.weight = weight ;

					d.fillState(bufs, ctx, st);
				}

				short tnum = ctx.nextDrawIndex[imageNumber] ;
				if( tnum <= imageNumber )break;
				if( tnum == -1 ) break ;
				imageNumber = tnum ;
			}
		}
	}

	public final void setSlot(int n, int bufferID)
	{
		if ( this.buffers == null) {
			Logger2.log("LIVE2D for QT ERROR / setQtWidget() is not called!!");
		}
		GlBuffers bufs = this.buffers;
		int alloc = bufs.values.length;
		int needed = n + 1;

		if( alloc < needed )
		{
			// Grows to the larger of double the current size and n + 11. With 32 entries, n = 40
			// needs 41 entries and gets 64. n = 100 needs 101 entries and gets 111.
			int expand = ( alloc * 2 ) > needed + 10 ? alloc * 2 : needed + 10;
			int[] be = new int[expand];
			int[] rm_buf = bufs.values;
			System.arraycopy( rm_buf , 0 , be , 0 , rm_buf.length );
			bufs.values = be ;
		}
		bufs.values[ n ] = bufferID ;

		// Pads the slot list so it holds at least n + 1 entries, keeping it in step with the
		// values table.
		if( bufs.slots.size() < needed ){
			while( bufs.slots.size() < needed ){
				bufs.slots.add( new BufferBase.Slot() );
			}
		}
	}
}
