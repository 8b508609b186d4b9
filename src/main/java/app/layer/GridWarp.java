/*
 * Warps normalized 2-D points through a grid of (cellsX+1) by (cellsY+1) control points. render
 * passes grid, list and the state's baseCoords to Clock2.evaluateBezierArrays and marks the state
 * invalid when that call raises the shared flag. When the layer has a custom destination,
 * renderEdge runs those points through a referenced layer's renderPath into offsetCoords and
 * multiplies in that layer's scale. renderPath maps points through offsetCoords when present,
 * otherwise baseCoords. It interpolates on triangles inside the grid, blends toward an affine fit
 * out to -2 and 3, and uses that fit beyond. cellsX and cellsY must be set, normally by readV2,
 * before newState sizes the arrays.
 */
package app.layer;

import app.util2.Clock2;

import curve.CurveFunction;

import io.StreamReader;

import log.Logger2;

import model.BaseTable;

import render.Debug;
import render.RenderContext;

import state.FilterState;

import util.EditTextUtils;

import java.io.IOException;
import java.util.ArrayList;

public final class GridWarp extends BaseLayer {

	/**
	 * Per-layer render state; as an inner class it belongs to one GridWarp, which its constructor
	 * hands to FilterState.
	 */
	public final  class WarpState
	extends  FilterState
	{
		/**
		 * The value -2 means the index has not been looked up yet. renderEdge calls client.indexOf
		 * only while it holds -2, then keeps whatever comes back, so a negative result makes every
		 * later call take the unsupported-base log path without retrying.
		 */
		public int      sourceIndex  = -2;
		/**
		 * Interleaved x,y pairs, one per grid point in row-major order with cellsX+1 points per
		 * row, so its length is 2*gridSize(); handed to Clock2.evaluateBezierArrays in render.
		 */
		public float[]  baseCoords   = null;
		/**
		 * Same layout as baseCoords. It is allocated only when hasCustomDst() held at newState
		 * time and written by the referenced layer's renderPath in renderEdge. renderPath and
		 * interpolateBilinear prefer it whenever it is non-null.
		 */
		public float[]  offsetCoords = null;

		public WarpState()
		{
			super(GridWarp.this);
		}

	}

	/**
	 * Single-element out flag shared by every instance: cleared before
	 * Clock2.evaluateBezierArrays, read back into state.invalid, then passed on to applyScale.
	 */
	public static boolean[]  scratchFlag  = new boolean[1];
	/**
	 * Cell counts across and down; the grid has one more point than cells on each axis. Set by
	 * readV2, which rejects negatives.
	 */
	public int               cellsX       = 0;
	public int               cellsY       = 0;
	/**
	 * Curve data prepared and evaluated in render; created empty by initialize or replaced by
	 * readV2.
	 */
	public CurveFunction     grid         = null;
	/**
	 * Raw list handed together with grid to Clock2.evaluateBezierArrays.
	 */
	public ArrayList         list         = null;


	/**
	 * Leaves the state untouched, including its invalid flag, when grid.prepare refuses the
	 * context.
	 */
	@Override
	public void render(RenderContext client, FilterState state)
	{
		WarpState f = (WarpState) state;

		if(! grid.prepare(client)) { return; }

		int grid_size = gridSize();

		// Must be cleared before the call because the flag is static and still holds whatever the
		// previous caller left in it.
		scratchFlag[0] = false;

		Clock2.evaluateBezierArrays(client,
				grid, scratchFlag, grid_size,
				list, f.baseCoords);

		// A raised flag marks the state invalid, which stops any layer referencing this one from
		// chaining through it in renderEdge.
		state.invalid = scratchFlag[0];

		applyScale(client, grid, state, scratchFlag);
	}

	/**
	 * Without a custom destination, totalScale is just localScale and the state stays ready. With
	 * one, it copies appliedRatio and multiplies the referenced totalScale by localScale: parent
	 * 2.0 times local 0.5 gives 1.0. It then warps its own baseCoords through the referenced layer
	 * into offsetCoords. A missing or unusable reference leaves ready false.
	 */
	@Override
	public void renderEdge(RenderContext client, FilterState state)
	{
		WarpState f = (WarpState) state;

		// Provisional; the custom-destination path overwrites it with false unless the referenced
		// layer can be used.
		f.ready = true;

		if(!hasCustomDst())
		{
			   //단위적용 하기
			f.totalScale = f.localScale;
		}
		else
		{
			BaseTable    ref  = this.getToPath();

			// Resolves the reference once per state; afterwards the cached index reads
			// client.layers and client.states directly.
			if( f.sourceIndex==-2 )
			{ f.sourceIndex = client.indexOf(ref);  }

			// Logs on every call while the cached index is negative, then falls through to ready =
			// false.
			if(f.sourceIndex<0)
			{
				Boolean debug = Debug.enabled;
				Logger2.log("Not supported base :: %s", ref);
			}
			else
			{
				  //parent dst가 없다면 렌더 막기
				BaseLayer    referenced_layer   = (BaseLayer)client.layers.get(f.sourceIndex);
				FilterState  referenced_state   = (FilterState)client.states.get(f.sourceIndex);

				// Only a referenced state that is ready and not invalid has grid points worth
				// chaining through, so the referenced layer must be processed before this one for
				// the copy to happen.
				if( referenced_layer!=null && (referenced_state.ready && !referenced_state.invalid) )
				{
					  //나의 부모 레이어가 적용했던 비율을 넘겨주자
					f.appliedRatio  = referenced_state.appliedRatio;
					  //부모의 dst의 카피본에 나의 mat 적용
					f.totalScale    = referenced_state.totalScale * f.localScale;

					// Feeds this layer's baseCoords through the referenced layer's warp into
					// offsetCoords. Offset 0 and jump 2 visit every x,y pair of the gridSize()
					// points. offsetCoords exists only if hasCustomDst() was already true when
					// newState ran.
					referenced_layer.renderPath(client, referenced_state,
							f.baseCoords, f.offsetCoords, gridSize(), 0, 2);

					f.ready = true;
					return;
				}

			}

			// missing ref or not rendered ref
			f.ready = false;
		}
	}


	/**
	 * Reads pairs at coord_in[i] and coord_in[i+1] for i = offset, offset+jump, and so on below
	 * coord_size*jump, and writes the warped pair to the same indices of coord_out. grid_points
	 * holds (grid_widthMax+1)*(grid_heightMax+1) x,y pairs in row-major order.
	 */
	public static void  warpGridPoints(float[] coord_in, float[] coord_out, int coord_size, int offset, int jump, float[] grid_points, int  grid_widthMax, int  grid_heightMax)
	{
		final int    grid_width  = grid_widthMax+1;
		final int    range_end   = coord_size*jump;
		final float  fw          = grid_widthMax;
		final float  fh          = grid_heightMax;

		float  lambda_1  = 0;
		float  lambda_2  = 0;
		float  mu_1      = 0;
		float  mu_2      = 0;
		float  alpha     = 0;
		float  beta      = 0;

		// The affine factors depend only on grid_points, so they are computed for the first point
		// outside the grid and reused for the rest of the loop.
		boolean  factor_calced  = false;

		for(int i = offset; i < range_end; i+=jump)
		{
			final float  px = coord_in[i];
			final float  py = coord_in[i+1];
			// Scales into grid space: with 4 cells across, px 0.6 gives gx 2.4, which is cell
			// column 2 at fraction 0.4.
			final float  gx = px * fw;
			final float  gy = py * fh;

			// The test is half-open, so px exactly 1 gives gx == fw and takes the outside path.
			// The 1<=px zones then start from the grid's last column.
			if( gx<0 || gy<0 || fw<=gx || fh<=gy )
			{
				  //외곽은 풀 bilinear연산해야한다.
				if( !factor_calced )
				{
					// Indices of the four grid corners: hl and hr start and end the first row, tl
					// and tr start and end the last row.
					final int  row_head_index     = (grid_width*0);
					final int  row_tail_index     = (grid_width*grid_heightMax);
					final int  grid_startIndex_hl = (row_head_index+0)*2;
					final int  grid_startIndex_hr = (row_head_index+grid_widthMax)*2;
					final int  grid_startIndex_tl = (row_tail_index+0)*2;
					final int  grid_startIndex_tr = (row_tail_index+grid_widthMax)*2;

					alpha = ((grid_points[grid_startIndex_hl]+grid_points[grid_startIndex_hr]+grid_points[grid_startIndex_tl]+grid_points[grid_startIndex_tr])*0.25f);

					final float  hl_y = grid_points[grid_startIndex_hl+1];
					final float  hr_y = grid_points[grid_startIndex_hr+1];
					final float  tl_y = grid_points[grid_startIndex_tl+1];
					final float  tr_y = grid_points[grid_startIndex_tr+1];

					// xD_h is the hl-to-tr diagonal and xD_v the tl-to-hr diagonal. Their half-sum
					// equals the mean of the top and bottom edges, the lambda step per unit px.
					// Their half-difference equals the mean of the left and right edges, the mu
					// step per unit py.
					final float  xD_h = grid_points[grid_startIndex_tr]-grid_points[grid_startIndex_hl];
					final float  yD_h = tr_y-hl_y;
					final float  xD_v = grid_points[grid_startIndex_hr]-grid_points[grid_startIndex_tl];
					final float  yD_v = hr_y-tl_y;
					final float  x_L1 = (xD_h+xD_v)*0.5f;
					final float  y_L1 = (yD_h+yD_v)*0.5f;
					final float  x_M1 = (xD_h-xD_v)*0.5f;
					final float  y_M1 = (yD_h-yD_v)*0.5f;
					final float  y_L0 = (y_L1+y_M1)*0.5f;
					final float  x_L0 = (x_L1+x_M1)*0.5f;

					lambda_1 = x_L1;
					lambda_2 = y_L1;
					mu_1     = x_M1;
					mu_2     = y_M1;
					// alpha and beta become the affine image of (0,0): the corner mean minus half
					// of lambda and half of mu. Example corners (0,0), (10,0), (0,20), (10,20)
					// give lambda (10,0), mu (0,20) and alpha, beta (0,0). Then (1,1) maps to
					// (10,20), so all four corners are reproduced whenever they form a
					// parallelogram.
					beta     = ((hl_y+hr_y+tl_y+tr_y)*0.25f)-y_L0;
					alpha    = alpha-x_L0;

					factor_calced = true;
				}

				// Inside the band from -2 to 3 on both axes, the output blends the grid's boundary
				// with affine images. The band splits into corner zones, where both coordinates
				// lie outside 0..1, and edge zones. Each zone is a unit square in rx, ry or the
				// row/column fraction, cut along a diagonal into two triangles.
				if( -2f<px && px<3f && -2f<py && py<3f )
				{
					if(px<=0)
					{
						//range x;-2~0, y;-2~0
						if(py<=0)
						{
							// Top-left corner zone: the quad's vertices are affine images x3 of
							// (-2,-2), x2 of (0,-2) and x1 of (-2,0), plus the grid's top-left
							// point.
							final int    grid_startIndex = (grid_width*0+0)*2;
							final float  corner_x = grid_points[grid_startIndex];
							final float  corner_y = grid_points[grid_startIndex+1];

							final float  x1    = alpha-lambda_1*2f;  final float y1    = beta-lambda_2*2f;
							final float  mu_x2 = mu_1*2f;            final float mu_y2 = 2f*mu_2;
							final float  x2    = alpha-mu_x2;        final float y2    = beta-mu_y2;
							final float  x3    = x1-mu_x2;           final float y3    = y1-mu_y2;

							// rx and ry run 0 to 1 across the 2-wide zone: px -1 gives rx 0.5, and
							// px 0 gives rx 1, where the zone meets the grid corner.
							final float  rx = (px-(-2f))*0.5f;
							final float  ry = (py-(-2f))*0.5f;

							// This triangle holds the (-2,-2) vertex x3. The other half writes x
							// as corner + (x1-corner)*(1-rx) + (x2-corner)*(1-ry), so rx = ry = 1
							// yields the grid corner exactly.
							if(( rx + ry )<=1f)
							{
								coord_out[i]   = EditTextUtils.lerp(x1, x3, ry, EditTextUtils.lerp(x2, x3, rx, x3));
								coord_out[i+1] = EditTextUtils.lerp(y1, y3, ry, EditTextUtils.lerp(y2, y3, rx, y3));
							}
							else
							{
								final float rx_ = 1-rx;
								final float ry_ = 1-ry;

								coord_out[i]   = (x2-corner_x)*ry_  +  ( (x1-corner_x)*rx_+corner_x );
								coord_out[i+1] = EditTextUtils.lerp(y2, corner_y, ry_, EditTextUtils.lerp(y1, corner_y, rx_, corner_y) );
							}

						}
						else
							//range x;-2~0, y;+1~+3
							if(py>=1f)
							{
								// Bottom-left corner zone: the grid's bottom-left point and affine
								// images x1 of (-2,1), x2 of (0,3) and x3 of (-2,3); ry runs from
								// py 1 to 3.
								final int    grid_startIndex = (grid_width*grid_heightMax+0)*2;
								final float  corner_x = grid_points[grid_startIndex];
								final float  corner_y = grid_points[grid_startIndex+1];

								final float  x0    = alpha-lambda_1*2f;  final float y0    = beta-2f*lambda_2;
								final float  x1    = mu_1*1f+x0;         final float y1    = mu_2*1f+y0;
								final float  mu_x3 = mu_1*3f;            final float mu_y3 = mu_2*3f;
								final float  x2    = alpha+mu_x3;        final float y2    = beta+mu_y3;
								final float  x3    = x0+mu_x3;           final float y3    = y0+mu_y3;

								final float  rx = (px-(-2f))*0.5f;
								final float  ry = (py-1f)*0.5f;

								if(( rx + ry )<=1f)
								{
									coord_out[i]   = EditTextUtils.lerp(x3, x1, ry, EditTextUtils.lerp(corner_x, x1, rx, x1));
									coord_out[i+1] = EditTextUtils.lerp(y3, y1, ry, EditTextUtils.lerp(corner_y, y1, rx, y1));
								}
								else
								{
									final float rx_ = 1-rx;
									final float ry_ = 1-ry;

									coord_out[i]   = (corner_x-x2)*ry_ + ( (x3-x2)*rx_+x2 );
									coord_out[i+1] = EditTextUtils.lerp(corner_y, y2, ry_, EditTextUtils.lerp(y3, y2, rx_, y2) );
								}


							}
							else
							{
								//range x;-2~0, y;0~1
								int   quant_indexY  = (int)gy;
									  // Keeps next_indexY inside the last row of points if gy
									  // truncates to grid_heightMax; the do/while(false) exists
									  // only to give the break a label.
									  quantifyYLoop: do
									{
										if(quant_indexY == grid_heightMax)
										{
											quant_indexY = grid_heightMax-1;
											break quantifyYLoop;
										}
									}
									while(false);

								final float rx      = (px-(-2f))*0.5f;
								final float quant_y = quant_indexY;
								// P is the fraction between the two grid rows: gy 2.25 gives row 2
								// and P 0.25.
								final float P       = gy-quant_y;
								final float Pgx_s   = quant_y/fh;
								final int   next_indexY = quant_indexY+1;
								final float Pgx_e   = next_indexY/fh;

								// Left edge zone: blends the left-column grid points of rows
								// quant_indexY and next_indexY with the affine images of (-2,
								// quant_indexY/fh) and (-2, next_indexY/fh), so the blend follows
								// the grid row by row.
								final int grid_startIndex_hl = (quant_indexY*grid_width+0)*2;
								final float g_hlx  = grid_points[grid_startIndex_hl];
								final float g_hly  = grid_points[grid_startIndex_hl+1];
								final int grid_startIndex_tl = (next_indexY*grid_width+0)*2;
								final float g_tlx  = grid_points[grid_startIndex_tl];
								final float g_tly  = grid_points[grid_startIndex_tl+1];

								final float xp     = alpha-lambda_1*2f;
								final float xn_hl  = Pgx_s*mu_1+xp;
								final float yp     = beta-2f*lambda_2;
								final float yn_hl  = Pgx_s*mu_2+yp;
								final float xn_tl  = Pgx_e*mu_1+xp;
								final float yn_tl  = Pgx_e*mu_2+yp;

								if( ( rx + P )<=1f )
								{
									coord_out[i]   = EditTextUtils.lerp(xn_tl, xn_hl,  P, EditTextUtils.lerp(g_hlx, xn_hl, rx, xn_hl));
									coord_out[i+1] = EditTextUtils.lerp(yn_tl, yn_hl,  P, EditTextUtils.lerp(g_hly, yn_hl, rx, yn_hl));
								}
								else
								{
									final float rx_ = 1-rx;
									final float P_  = 1-P;

									coord_out[i]   = (g_hlx-g_tlx)*P_ + ((xn_tl-g_tlx)*rx_+g_tlx);
									coord_out[i+1] = EditTextUtils.lerp(g_hly, g_tly, P_, EditTextUtils.lerp(yn_tl, g_tly, rx_, g_tly) );
								}

							}

					}
					else if(1<=px)
					{
						//range x;+1~+3, y;-2~0
						if(py<=0)
						{
							// Top-right corner zone: the grid's top-right point and affine images
							// x1 of (3,0), x2 of (1,-2) and x3 of (3,-2); rx runs from px 1 to 3.
							final int    grid_startIndex = (grid_width*0+grid_widthMax)*2;
							final float  corner_x = grid_points[grid_startIndex];
							final float  corner_y = grid_points[grid_startIndex+1];

							final float  x1    = lambda_1*3f+alpha;         final float y1    = 3f*lambda_2+beta;
							final float  mu_x2 = mu_1*2f;                   final float mu_y2 = mu_2*2f;
							final float  x2    = lambda_1*1f+alpha-mu_x2;   final float y2    = lambda_2*1f+beta-mu_y2;
							final float  x3    = x1-mu_x2;                  final float y3    = y1-mu_y2;

							final float  rx = (px-1f)*0.5f;
							final float  ry = (py-(-2f))*0.5f;

							if(( rx + ry )<=1f)
							{
								coord_out[i]   = EditTextUtils.lerp(corner_x, x2, ry, EditTextUtils.lerp(x3, x2, rx, x2));
								coord_out[i+1] = EditTextUtils.lerp(corner_y, y2, ry, EditTextUtils.lerp(y3, y2, rx, y2));
							}
							else
							{
								final float rx_ = 1-rx;
								final float ry_ = 1-ry;

								coord_out[i]   = (x3-x1)*ry_ + ((corner_x-x1)*rx_+x1);
								coord_out[i+1] = EditTextUtils.lerp(y3, y1, ry_, EditTextUtils.lerp(corner_y, y1, rx_, y1));
							}

						}
						else
							//range x;+1~+3, y;+1~+3
							if(py>=1f)
							{
								// Bottom-right corner zone: the grid's last point and affine
								// images x1 of (3,1), x2 of (1,3) and x3 of (3,3).
								final int    grid_startIndex = (grid_width*grid_heightMax+grid_widthMax)*2;
								final float  corner_x = grid_points[grid_startIndex];
								final float  corner_y = grid_points[grid_startIndex+1];

								final float  x0    = lambda_1*3f+alpha;         final float y0    = lambda_2*3f+beta;
								final float  x1    = mu_1*1f+x0;                final float y1    = mu_2*1f+y0;
								final float  mu_x3 = mu_1*3f;                   final float mu_y3 = mu_2*3f;
								final float  x2    = lambda_1*1f+alpha+mu_x3;   final float y2    = lambda_2*1f+beta+mu_y3;
								final float  x3    = x0+mu_x3;                  final float y3    = y0+mu_y3;

								final float  rx = (px-1f)*0.5f;
								final float  ry = (py-1f)*0.5f;

								if(( rx + ry )<=1f)
								{
									coord_out[i]   = EditTextUtils.lerp(x2, corner_x, ry, EditTextUtils.lerp(x1, corner_x, rx, corner_x));
									coord_out[i+1] = EditTextUtils.lerp(y2, corner_y, ry, EditTextUtils.lerp(y1, corner_y, rx, corner_y));
								}
								else
								{
									final float rx_ = 1-rx;
									final float ry_ = 1-ry;

									coord_out[i]   = (x1-x3)*ry_ + ((x2-x3)*rx_+x3);
									coord_out[i+1] = EditTextUtils.lerp(y1, y3, ry_, EditTextUtils.lerp(y2, y3, rx_, y3));
								}


							}
							else
							{
								//range x;+1~+3, y;0~1
								int   quant_indexY  = (int)gy;
									  quantifyYLoop: do
									{
										if(quant_indexY == grid_heightMax)
										{
											quant_indexY = grid_heightMax-1;
											break quantifyYLoop;
										}
									}
									while(false);

								final float rx      = (px-1f)*0.5f;
								final float quant_y = quant_indexY;
								final float P       = gy-quant_y;
								final float Pgx_s   = quant_y/fh;
								final int   next_indexY = quant_indexY+1;
								final float Pgx_e   = next_indexY/fh;

								// Right edge zone: right-column grid points of the two rows,
								// blended with affine images at px 3 and the matching row heights.
								final int grid_startIndex_hr = (quant_indexY*grid_width+grid_widthMax)*2;
								final float g_hrx  = grid_points[grid_startIndex_hr];
								final float g_hry  = grid_points[grid_startIndex_hr+1];
								final int grid_startIndex_tr = (next_indexY*grid_width+grid_widthMax)*2;
								final float g_trx  = grid_points[grid_startIndex_tr];
								final float g_try  = grid_points[grid_startIndex_tr+1];

								final float xp     = lambda_1*3f+alpha;
								final float xn_hr  = Pgx_s*mu_1+xp;
								final float yp     = 3f*lambda_2+beta;
								final float yn_hr  = Pgx_s*mu_2+yp;
								final float xn_tr  = Pgx_e*mu_1+xp;
								final float yn_tr  = Pgx_e*mu_2+yp;

								if(( rx + P )<=1f)
								{
									coord_out[i]   = EditTextUtils.lerp(g_trx, g_hrx, P, EditTextUtils.lerp(xn_hr, g_hrx, rx, g_hrx));
									coord_out[i+1] = EditTextUtils.lerp(g_try, g_hry, P, EditTextUtils.lerp(yn_hr, g_hry, rx, g_hry));
								}
								else
								{
									final float rx_ = 1-rx;
									final float P_  = 1-P;

									coord_out[i]   = (xn_hr-xn_tr)*P_ + ((g_trx-xn_tr)*rx_+xn_tr);
									coord_out[i+1] = EditTextUtils.lerp(yn_hr, yn_tr, P_, EditTextUtils.lerp(g_try, yn_tr, rx_, yn_tr));
								}

							}

					}
					else
					{
						//range x;0~1, y;-2~0
						if(py<=0f)
						{
							// Same label-only clamp for columns, keeping next_indexX within the
							// row.
							int quant_indexX = (int)gx;
								quantifyXLoop: do
								{
									if(quant_indexX==grid_widthMax)
									{
										quant_indexX = grid_widthMax-1;
										break quantifyXLoop;
									}
								}
								while(false);

							final float quant_x = quant_indexX;
							final float F       = gx-quant_x;
							final float ry      = (py-(-2f))*0.5f;
							final float Fgx     = quant_x/fw;
							final int   next_indexX = quant_indexX+1;
							final float Egx     = next_indexX/fw;

							// Top edge zone: first-row grid points at the two columns, blended
							// with affine images of (quant_x/fw, -2) and (next_indexX/fw, -2).
							final int   next_row_head       = (grid_width*0);
							final int   grid_startIndex_htx = ((quant_indexX+next_row_head)*2);
							final float g_fx = grid_points[grid_startIndex_htx];
							final float g_fy = grid_points[grid_startIndex_htx+1];
							final int   grid_startIndex_hte = ((next_indexX+next_row_head)*2);
							final float g_ex = grid_points[grid_startIndex_hte];
							final float g_ey = grid_points[grid_startIndex_hte+1];

							final float mu_x2 = mu_1*2f;
							final float xnF   = Fgx*lambda_1+alpha-mu_x2;
							final float mu_y2 = 2f*mu_2;
							final float ynF   = Fgx*lambda_2+beta-mu_y2;
							final float xnE   = Egx*lambda_1+alpha-mu_x2;
							final float ynE   = Egx*lambda_2+beta-mu_y2;

							if(( F + ry )<=1)
							{
								coord_out[i]   = EditTextUtils.lerp(g_fx, xnF, ry,  EditTextUtils.lerp(xnE, xnF,  F,  xnF));
								coord_out[i+1] = EditTextUtils.lerp(g_fy, ynF, ry,  EditTextUtils.lerp(ynE, ynF, F, ynF));
							}
							else
							{
								final float F_  = 1-F;
								final float ry_ = 1-ry;

								coord_out[i]   = ((xnE-g_ex)*ry_)+((g_fx-g_ex)*F_+g_ex);
								coord_out[i+1] = EditTextUtils.lerp(ynE, g_ey, ry_, EditTextUtils.lerp(g_fy, g_ey, F_, g_ey));
							}

						}
						else
							//range x;0~1, y;+1~+3
							if(py>=1f)
							{
								int quant_indexX  = (int)gx;
									quantifyXLoop: do
									{
										if(quant_indexX==grid_widthMax)
										{
											quant_indexX = grid_widthMax-1;
											break quantifyXLoop;
										}
									}
									while(false);

								final float quant_x = quant_indexX;
								final float F       = gx-quant_x;
								final float ry      = (py-1f)*0.5f;
								final float Fgx     = quant_x/fw;
								final int   next_indexX = quant_indexX+1;
								final float Egx     = next_indexX/fw;

								// Bottom edge zone: last-row grid points with affine images at py
								// 3, the row starting at grid_heightMax*grid_width.
								final int   row_tail_index     = (grid_heightMax*grid_width);
								final int   grid_startIndex_tx = ((quant_indexX+row_tail_index)*2);
								final float g_fx = grid_points[grid_startIndex_tx];
								final float g_fy = grid_points[grid_startIndex_tx+1];
								final int   grid_startIndex_te = ((next_indexX+row_tail_index)*2);
								final float g_ex = grid_points[grid_startIndex_te];
								final float g_ey = grid_points[grid_startIndex_te+1];

								final float mu_x3 = mu_1*3f;
								final float xnF   = Fgx*lambda_1+alpha+mu_x3;
								final float mu_y3 = 3f*mu_2;
								final float ynF   = Fgx*lambda_2+beta+mu_y3;
								final float xnE   = Egx*lambda_1+alpha+mu_x3;
								final float ynE   = Egx*lambda_2+beta+mu_y3;

								if(( F + ry )<=1)
								{
									coord_out[i]   = EditTextUtils.lerp(xnF, g_fx, ry,  EditTextUtils.lerp(g_ex, g_fx,  F,  g_fx));
									coord_out[i+1] = EditTextUtils.lerp(ynF, g_fy, ry,  EditTextUtils.lerp(g_ey, g_fy, F, g_fy));
								}
								else
								{
									final float F_  = 1-F;
									final float ry_ = 1-ry;

									coord_out[i]   = (g_ex-xnE)*ry_ + ((xnF-xnE)*F_+xnE);
									coord_out[i+1] = EditTextUtils.lerp(g_ey, ynE, ry_, EditTextUtils.lerp(ynF, ynE, F_,  ynE));
								}

							}
							else
							{
								// Reached only when px and py both lie strictly between 0 and 1
								// yet the in-grid test failed. The pair goes to stderr, and
								// coord_out at i and i+1 is left unwritten.
								System.err.printf("error calc : %.4f , %.4f\t\t\t\t\t@@BDBoxGrid\n", Float.valueOf(px), Float.valueOf(py));
							}

					}

				}
				else
				{
					//완전 바깥
					coord_out[i]   = alpha+lambda_1*px+mu_1*py;
					// Together with the x line above, applies the affine map alone to points at or
					// beyond -2 or 3 on either axis, with no grid lookup.
					coord_out[i+1] = beta+lambda_2*px+mu_2*py;
				}

			}
			else
			{
				// calculate coordinates using grid, based on normalized coordinates
				final int     quant_indexX  = (int)gx;
				// Cell column and row by truncation; since 0 <= gx < fw and 0 <= gy < fh here, the
				// right and lower neighbours always exist.
				final float   quadSpaceX    = gx-quant_indexX;
				final int     quant_indexY  = (int)gy;
				final float   quadSpaceY    = gy-quant_indexY;

				final int     grid_row0_indexLt    = (quant_indexY*grid_width+quant_indexX)*2;

				// Each cell is split along its top-right to bottom-left diagonal. In this triangle
				// the weights are 1-fx-fy on top-left, fx on top-right and fy on bottom-left: fx
				// 0.3, fy 0.4 gives 0.3, 0.3, 0.4.
				if( (quadSpaceX + quadSpaceY) < 1f )
				{
					final float spaceV            = 1f-quadSpaceX-quadSpaceY;
					final int   grid_row1_indexLt = grid_width*2+grid_row0_indexLt;

					coord_out[i]   = grid_points[grid_row1_indexLt]*quadSpaceY + ( grid_points[grid_row0_indexLt+2]*quadSpaceX + grid_points[grid_row0_indexLt]*spaceV );
					coord_out[i+1] = grid_points[grid_row1_indexLt+1]*quadSpaceY + ( grid_points[grid_row0_indexLt+3]*quadSpaceX + grid_points[grid_row0_indexLt+1]*spaceV );
				}
				else
				{
					// The other triangle weights top-right by 1-fy, bottom-left by 1-fx and
					// bottom-right by fx+fy-1. On the diagonal it agrees with the first triangle,
					// so there is no seam.
					final int   grid_row1_indexLt = grid_width*2+grid_row0_indexLt;
					final float spaceD   = quadSpaceX-1f+quadSpaceY;
					final float spaceV_x = 1f-quadSpaceX;
					final float spaceV_y = 1f-quadSpaceY;

					coord_out[i]   = grid_points[grid_row0_indexLt+2]*spaceV_y + ( grid_points[grid_row1_indexLt]*spaceV_x + grid_points[grid_row1_indexLt+2]*spaceD );
					coord_out[i+1] = grid_points[grid_row0_indexLt+3]*spaceV_y + ( grid_points[grid_row1_indexLt+1]*spaceV_x + grid_points[grid_row1_indexLt+3]*spaceD );
				}
			}

		} //end for

	}

	/**
	 * Sizes both arrays from the current cellsX and cellsY, so a later size change needs a new
	 * state: 3 by 2 cells gives 12 points and 24 floats. offsetCoords is created only when
	 * hasCustomDst() holds at this moment.
	 */
	@Override
	public FilterState newState(RenderContext client)
	{
		WarpState  f      = new WarpState();

		int        f_size = (cellsX+1)*(cellsY+1);

		if(f.baseCoords!=null)
		{
			f.baseCoords = null;
		}

		f.baseCoords   = new float[(f_size*2)];

		if(f.offsetCoords!=null)
		{
			f.offsetCoords = null;
		}

		if( hasCustomDst() )
		{
			f.offsetCoords = new float[(f_size*2)];
		}
		else
		{
			f.offsetCoords = null;
		}

		return f;
	}

	/**
	 * Replaces grid with a fresh, initialized CurveFunction; readV2 later replaces it again from
	 * the stream.
	 */
	public void initialize()
	{
		grid  = new CurveFunction();
		grid.init();
	}

	/**
	 * Warps points through this layer's grid, using offsetCoords when renderEdge built a chained
	 * grid and baseCoords otherwise; renderEdge invokes this on a referenced layer.
	 */
	@Override
	public void renderPath(RenderContext client, FilterState state, float[] coord_in, float[] coord_out, int coord_size, int offset, int jump)
	{
		Boolean debug = Debug.enabled;
		    final WarpState f     = (WarpState) state;
		    final float[]   path  = (f.offsetCoords==null? f.baseCoords : f.offsetCoords);
		    warpGridPoints(coord_in, coord_out, coord_size, offset, jump, path, this.cellsX, this.cellsY);
	}

	@Override
	public int kind()
	{
		return 2;
	}


	/**
	 * Reads, in this order, the base fields, height, width, the grid object and the list object,
	 * then calls finishRead; the stream must match this order.
	 */
	@Override
    public void readV2(StreamReader unit) throws IOException
    {
        super.readV2(unit);

		  //read height
		this.cellsY = unit.readInt();
		  //read width
  		this.cellsX = unit.readInt();

		// Rejects negative counts and any size whose float array, 2*(cellsX+1)*(cellsY+1), would
		// pass Integer.MAX_VALUE. The product is computed in long so the check itself cannot
		// overflow: 32767 by 32767 gives 2*32768*32768 = 2^31, one over the limit.
		if( this.cellsX<0 || this.cellsY<0
				|| ((long)this.cellsX+1L)*((long)this.cellsY+1L)*2L > Integer.MAX_VALUE )
		{
			throw new IOException("Invalid grid size : " + this.cellsX + " x " + this.cellsY);
		}

		// The casts throw ClassCastException if the stream holds objects of other types.
		this.grid = (CurveFunction) unit.readObject();
		this.list = (ArrayList) unit.readObject();

		super.finishRead(unit);

	}

	/**
	 * Uses the same triangle split as the in-grid branch of warpGridPoints, but clamps inputs to
	 * 0..1 first, so it never extrapolates. It reads offsetCoords when present.
	 */
	public void interpolateBilinear(RenderContext client, FilterState state, float[] coord_in, float[] coord_out, int coord_size, int offset, int jump)
	{
		final WarpState   warpState          = (WarpState) state;
		final int         grid_widthMax      = this.cellsX;
		final int         grid_height        = this.cellsY;
		final float[]     warpGrid           = warpState.offsetCoords!=null? warpState.offsetCoords : warpState.baseCoords;

		final int         range_end          = coord_size*jump;
		final float  grid_widthMax_f    = grid_widthMax;
		final float  grid_height_f      = grid_height;

		for(int i = offset; i < range_end; i+=jump)
		{
			Boolean debug = Debug.enabled;

			                   // clamp coords to [0, 1]
			float  coord_x     = coord_in[i];
			float  coord_y     = coord_in[i+1];
				   coordCheck: do
				   {
					   coord_x  = (coord_x<0f? 0f : (coord_x>1f? 1f : coord_x));
					   coord_y  = (coord_y<0f? 0f : (coord_y>1f? 1f : coord_y));
				   }
				   while(false);

			// calculate coordinates using grid, based on normalized coordinates
			float  coord_ranged_x   = coord_x*grid_widthMax_f;
			float  coord_ranged_y   = coord_y*grid_height_f;

			float  coord_floored_x  = (int)coord_ranged_x;
			float  coord_floored_y  = (int)coord_ranged_y;
				   // Pulling the cell back to the last column or row lets a coordinate of exactly
				   // 1 use the last cell with fraction 1. With 4 cells, x 1.0 gives 4.0, cell 3
				   // and x_frac 1, which lands in the second triangle and returns the row's last
				   // point exactly.
				   clap: do
				   {
					   final int clap_x  = (int)(grid_widthMax-1);
					   final int clap_y  = (int)(grid_height-1);

					   if(coord_floored_x > clap_x) {coord_floored_x = clap_x;}
					   if(coord_floored_y > clap_y) {coord_floored_y = clap_y;}
				   }
				   while(false);

			float  x_frac  = coord_ranged_x-coord_floored_x;
			float  y_frac  = coord_ranged_y-coord_floored_y;


			  //left-top index

			final int  index_leftTop       = (((grid_widthMax+1)*(int)(coord_floored_y))+(int)(coord_floored_x))*2;


			// Weights match warpGridPoints: 1-fx-fy, fx and fy here; in the other branch, fx+fy-1
			// on bottom-right, 1-fx on bottom-left (left) and 1-fy on top-right (up).
			if( (x_frac+y_frac)<1 )
			{

				float  lt_x           = warpGrid[index_leftTop];
				float  lt_y           = warpGrid[index_leftTop+1];

				float  rt_x           = warpGrid[index_leftTop+2];   // leftTop+2*1
				float  rt_y           = warpGrid[index_leftTop+1+2];

				float  lb_x           = warpGrid[index_leftTop+ ((grid_widthMax+1)*2)];   // leftTop+2*grid_width
				float  lb_y           = warpGrid[index_leftTop+1+((grid_widthMax+1)*2)];

				final float  spaceV_x = (1.0f-x_frac-y_frac);

				coord_out[i]   = (lt_x*spaceV_x + rt_x*x_frac) + (lb_x*y_frac);
				coord_out[i+1] = (lt_y*spaceV_x + rt_y*x_frac) + (lb_y*y_frac);


			}
			else
			{
				float  rb_x           = warpGrid[index_leftTop+ 2 + ((grid_widthMax+1)*2)];   // leftTop + 2*(grid_width+1)
				float  rb_y           = warpGrid[index_leftTop+ 3 + ((grid_widthMax+1)*2)];

				float  left_x         = warpGrid[index_leftTop+((grid_widthMax+1)*2)];   // leftTop + 2*grid_width
				float  left_y         = warpGrid[index_leftTop+1+((grid_widthMax+1)*2)];

				float  up_x           = warpGrid[index_leftTop+2];   // leftTop + 2
				float  up_y           = warpGrid[index_leftTop+1+2];

				final float  spaceV_x = (1.0f-x_frac);

				final float  spaceV_y = (1.0f-y_frac);

				coord_out[i]   = (rb_x*(x_frac-1+y_frac)+left_x*spaceV_x) + (up_x*spaceV_y);
				coord_out[i+1] = (rb_y*(x_frac-1+y_frac)+left_y*spaceV_x) + (up_y*spaceV_y);
			}

		}
	}

	/**
	 * Number of grid points, which is the point count render and renderEdge pass on; the
	 * coordinate arrays hold twice as many floats.
	 */
	public int  gridSize()
	{
		return (this.cellsX+1)*(this.cellsY+1);
	}

}
