/*
 * A View that draws one bitmap through a Matrix and lets the user drag, resize, rotate, mirror or
 * remove it by touch, showing a frame and three handle icons while it is in edit state.
 * dispatchTouchEvent runs the hit tests on the first touch and records one- or two-finger mode,
 * then getOperationType picks an operation from the grabbed handle and the previous operation.
 * translate, scale, scale2 and rotate store deltas and call setMatrix, which posts the change onto
 * the matrix and remaps the nine handle points (dstPs) and the bounding rect (dstRect) from the
 * untransformed source values; onDraw and every hit test read those results. Edit state is shared
 * with sibling views: clearAllEditBtn turns it off on every other MatrixImageView in the same
 * parent. setImageBitmap must run before any touch or draw, because it creates the matrix, the
 * point arrays and the paints.
 */
package cn.tb.diy;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.tb.fuliba.R;
import com.tb.fuliba.utils.AppMobelInfo;
import com.tb.fuliba.utils.Log;

public class MatrixImageView extends View{

	/**
	 * Handle indices; each one equals the position of its point pair in srcPs/dstPs, so handle n
	 * sits at dstPs[2n], dstPs[2n+1], and CTR_MID_MID is the centre at [16],[17]. isOnCP returns
	 * these values by counting pairs.
	 */
	public final static int CTR_NONE = -1;
	public final static int CTR_LEFT_TOP = 0;
	public final static int CTR_MID_TOP = 1;
	public final static int CTR_RIGHT_TOP = 2;
	public final static int CTR_RIGHT_MID = 3;
	public final static int CTR_RIGHT_BOTTOM = 4;
	public final static int CTR_MID_BOTTOM = 5;
	public final static int CTR_LEFT_BOTTOM = 6;
	public final static int CTR_LEFT_MID = 7;
	public final static int CTR_MID_MID = 8;
	
	/**
	 * Operation codes returned by getOperationType and kept in lastOper; what a later MOVE does
	 * depends on lastOper.
	 */
	public final static int OPER_TRANSLATE = 0;//平移
	public final static int OPER_SCALE = 1;//拉伸
	public final static int OPER_ROTATE = 2;//旋转
	public final static int OPER_SELECTED = 3;//选中
	public final static int OPER_DELETE = 4;//删除
	public final static int OPER_MIRROR = 5;//镜像
	public final static int OPER_SCALE_2 = 6;//双指缩放
	public final static int OPER_DEFAULT = -1;//默认状态
	
	
	private ViewGroup parent;
	private Context context;
	/**
	 * 画刷
	 */
	private Paint paint;
	
	private Paint paintRect;
	
	private Paint paintFrame;
	/**
	 * 在拖拽事件里，x方向和y方向的偏移
	 */
	private float deltaX = 0f;
	/**
	 * Amounts that setMatrix(OPER_TRANSLATE) passes to postTranslate; translate recomputes them on
	 * each move.
	 */
	private float deltaY = 0f;
	
	/**
	 * Per-step factor for postScale, relative to the current size rather than the original, e.g.
	 * 1.1 enlarges whatever is shown now by 10%.
	 */
	private float scaleValue = 1f;
	
	public static float scw;
	
	public static float sch;
	
	/**
	 * rotate posts preDegree - lastDegree, so each move turns the image only by the angle change
	 * since the previous move.
	 */
	private float preDegree = 0f;
	private float lastDegree = 0f;
	/**
	 * Pivot for OPER_SCALE, set to the image centre before each scale.
	 */
	private Point symmetricPoint = new Point();
	
	//用于判断是否展示编辑图标
	boolean showEdit = true;
	
	private DragListener dragListener;
	private boolean isFont = false;
	
	/**
	 * 主图片
	 */
	private Bitmap mainBmp;
	/**
	 * 删除按钮
	 */
	private Bitmap deleteBmp;
	/**
	 * 镜像按钮
	 */
	private Bitmap mirrorBmp;
	/**
	 * 旋转按钮
	 */
	private Bitmap rotateBmp;
	
	/**
	 * Cached by setImageBitmap; the delete icon's size doubles as the touch radius of every handle
	 * and as the shrink limit in scale.
	 */
	private int mainBmpWidth;
	private int mainBmpHeight;
	private int controlBmpWidth;
	private int controlBmpHeight;
	
	/**
	 * 顶点数组
	 */
	private float[] srcPs;
	/**
	 * srcPs mapped through matrix, rewritten after each matrix change; drawing, hit tests and
	 * pivots all read it.
	 */
	private float[] dstPs;
	private RectF srcRect;
	private RectF dstRect;
	/**
	 * 图片操作矩阵
	 */
	private Matrix matrix;
	/**
	 * 图片中点
	 */
	private Point prePivot;
	/** 上次的图片中点 */
	private Point lastPivot;
	/**
	 * Coordinates of the previous event, written at the end of dispatchTouchEvent; translate moves
	 * by the difference from them.
	 */
	private Point lastPoint;
	
	/**
	 * DRAG is set when the first finger goes down, ZOOM when a second one does, NONE when a
	 * non-final finger lifts; any MOVE outside DRAG is handled as a two-finger scale.
	 */
	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;
	//按下点为1个点时为拖动模式,2个点时为缩放模式
	private int model;
	
	//两点的距离 
	private float oldDist;
	/**
	 * 上次操作
	 */
	public int lastOper = OPER_DEFAULT;
	/**
	 * 当前选中的控制点
	 */
	public int current_ctr =  CTR_NONE;
	
	//根据classTarget判断当前所有MatrixImageViewde事件
	public Long classTarget;
	
	/**
	 * Leaves bitmap, matrix and paints unset; setImageBitmap has to be called before the view is
	 * drawn or touched.
	 */
	public MatrixImageView(Context context) {
		super(context);
		this.context = context;
	}
	
	/**
	 * 
	 * @param context
	 * @param bitmap
	 */
	public MatrixImageView(Context context,Bitmap bitmap,boolean isFont){
		super(context);
		this.context = context;	
		this.isFont = isFont;
		// Timestamp that identifies this instance when clearAllEditBtn skips itself among its
		// siblings.
		classTarget = System.currentTimeMillis();
		setImageBitmap(bitmap);
	}
	
	public MatrixImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		classTarget = System.currentTimeMillis();
		this.context = context;
	}
	
	public void setImageBitmap(Bitmap bitmap){
		this.mainBmp = bitmap;
		
		deleteBmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.delete_normal);
		mirrorBmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.mirror_normal );
		rotateBmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.rotate_normal);	
		mainBmpWidth = mainBmp.getWidth();
		mainBmpHeight = mainBmp.getHeight();
		controlBmpWidth = deleteBmp.getWidth();
		controlBmpHeight = deleteBmp.getHeight();	
		
		// Nine x,y pairs in CTR_* order; the midpoints use integer division, e.g. a width of 101
		// gives a middle x of 50.
		srcPs = new float[] { 
    			0, 0,//左上
				mainBmpWidth / 2, 0,//中上
				mainBmpWidth, 0,//右上
				mainBmpWidth, mainBmpHeight / 2,//右中
				mainBmpWidth, mainBmpHeight,//右下
				mainBmpWidth / 2, mainBmpHeight,//中下
				0, mainBmpHeight, //左下
				0, mainBmpHeight / 2,//左中
				mainBmpWidth / 2, mainBmpHeight / 2//中
		};
			
		// Starts as a copy; setMatrix overwrites it from srcPs each time.
		dstPs = srcPs.clone();
		srcRect = new RectF(0, 0, mainBmpWidth, mainBmpHeight);
		dstRect = new RectF();
		matrix = new Matrix();
		//图中图偏移
		prePivot = new Point(mainBmpWidth / 2, mainBmpHeight / 2);
		lastPivot = new Point(mainBmpWidth/2,mainBmpHeight/2);	
		lastPoint = new Point(0, 0);				
		paint = new Paint();
		paint.setAntiAlias(true);
		//边框
		paintRect = new Paint();
		paintRect.setColor(0xFFFF0000);
		paintRect.setAlpha(100);
		paintRect.setAntiAlias(true);
		//边框实线
		paintFrame = new Paint();
		paintFrame.setColor(0xFF3395E0);
		paintFrame.setStrokeWidth(Utils.dip2px(context, 1 ));
		paintFrame.setAntiAlias(true);
		// Maps the points through the identity matrix so dstPs and dstRect are valid before the
		// first move.
		setMatrix(OPER_DEFAULT);
		// lastPoint is still (0,0), so translate shifts the image by exactly these values,
		// centring it horizontally; e.g. a 1080-pixel screen and a 400-pixel bitmap give a shift
		// of 340 right and 25 down.
		translate((AppMobelInfo.WIDTH_PIXELS-mainBmpWidth)/2, 25);
		invalidate();
	}
	
	/**
	 * 移位、旋转、缩放
	 */
	private void setMatrix(int operationType){
		// Each case post-multiplies onto the accumulated matrix, so operations compose in the
		// order they happen; afterwards the points and rect are always recomputed from the source
		// values, not from the previous dst values.
		switch (operationType) {
		case OPER_TRANSLATE:
			matrix.postTranslate(deltaX, deltaY);
			break;	
		case OPER_SCALE:					
			matrix.postScale(scaleValue, scaleValue, symmetricPoint.x, symmetricPoint.y);	
			break;
		case OPER_ROTATE:
			// The pivot is the image's current centre, so rotation keeps the centre fixed.
			matrix.postRotate(preDegree - lastDegree, dstPs[16], dstPs[17]);
			break;
		case OPER_DEFAULT:
			break;
		}
		matrix.mapPoints(dstPs, srcPs);
		matrix.mapRect(dstRect, srcRect);
	}

	
	/*
	 * 点击的点是否在图片上
	 * */
	private boolean isOnPic(int x, int y) {
		// dstRect is the axis-aligned bounds, a quick first check; isInrectangle then tests the
		// rotated outline itself.
		return dstRect.contains(x, y) && isInrectangle(x, y);
	}
	
	
	/*
	 * 判断点击区是否在旋转后的图片上 
	 a(x0,y0) b(x0,y0)
	  	        
	c(x0,y0) d(x0,y0)
	 * */
	private boolean isInrectangle(int x,int y){
		// Builds a path through the corner pairs at indices 0, 4, 8 and 12 and turns it into a
		// Region clipped to the path bounds, so a rotated image is hit only inside its own
		// outline.
		Path p = new Path();
		p.moveTo(dstPs[0], dstPs[1]);
		p.lineTo(dstPs[4], dstPs[5]);
		p.lineTo(dstPs[8], dstPs[9]);
		p.lineTo(dstPs[12], dstPs[13]);
		p.lineTo(dstPs[12], dstPs[13]);
		RectF r = new RectF();
		p.computeBounds(r, true);
		Region re  = new Region();
		re.setPath(p, new Region((int)r.left,(int)r.top,(int)r.right,(int)r.bottom));
		return re.contains(x, y);
	}
	
	/**
	 * 获得操作类型
	 * @param event
	 * @return
	 */
	private int getOperationType(MotionEvent event){			
			// Starts from lastOper, so an event that matches no branch keeps the previous
			// operation. The switch uses the unmasked action, so pointer-down and pointer-up
			// events fall to default.
			int evX = (int) event.getX();
			int evY = (int) event.getY();
			int curOper = lastOper;		
			switch(event.getAction()){
			case MotionEvent.ACTION_DOWN:
				// Repeats the handle hit test that dispatchTouchEvent has just done for the same
				// point.
				current_ctr = isOnCP (evX, evY);
				Log.i("img","current_ctr is "+current_ctr);
				if(current_ctr != CTR_NONE || isOnPic(evX, evY)){
					//如果按在关闭或镜像的区域，不会引起选中事件
					if(current_ctr == CTR_LEFT_TOP){
						//道具图标判断删除
						curOper = OPER_DELETE;	
					}
					else if(current_ctr == CTR_LEFT_BOTTOM){
						//道具图标判断镜像
						curOper = OPER_MIRROR;															
					}
					else{				
						curOper = OPER_SELECTED;
					}	
					showEdit = true;
				}else{
					showEdit = false;
				}			
				break;
			case MotionEvent.ACTION_MOVE:
				// One finger: the handle grabbed at the first touch decides the operation.
				// Dragging the body turns SELECTED into TRANSLATE, and because curOper starts from
				// lastOper, TRANSLATE then persists for the rest of the drag.
				if(model==DRAG){
					if(current_ctr == CTR_LEFT_TOP){
						//道具图标判断删除
						curOper = OPER_DELETE;	
		
					}
					else if(current_ctr == CTR_LEFT_BOTTOM){
						//道具图标判断镜像
						curOper = OPER_MIRROR;
					}
					else if(current_ctr == CTR_RIGHT_BOTTOM)
					{
						curOper = OPER_ROTATE;
					}
					else{
						//选中之后再移动才进入平移
						if(lastOper==OPER_SELECTED)
							curOper = OPER_TRANSLATE;
					}
				}
				else{
					// Any move while model is ZOOM or NONE is a two-finger scale.
					curOper = OPER_SCALE_2;
				}		
				break;
			case MotionEvent.ACTION_UP:
				// Lifting the finger resets to SELECTED, so the next drag on the body starts
				// translating again.
				curOper = OPER_SELECTED;	
				invalidate();
				break;
			default:
				break;
			}
			return curOper;
	}
	/**
	 * 判断是否在点击点上	
	 * @param evx
	 * @param evy
	 * @return
	 */
	private int isOnCP(int evx,int evy){
		//判断点击范围区域
		Rect rect = new Rect(evx - controlBmpWidth / 2, evy - controlBmpHeight / 2, evx + controlBmpWidth / 2 , evy + controlBmpHeight / 2);
		// Returns the index of the first point that lies inside a control-sized box around the
		// touch; corners come before the centre in the array, so a corner wins. For example, with
		// a 40×40 icon, a touch within 20 px of the top-left corner returns CTR_LEFT_TOP.
		int res = 0;
		for(int i = 0; i < dstPs.length; i += 2){
			if(rect.contains((int)dstPs[i], (int)dstPs[i + 1])){
				return res;
			}
			res++;
		}
		
		return CTR_NONE;
	}
	
	

	/**
	 * 处理触屏事件
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// Consumes every event; the gesture handling lives in dispatchTouchEvent.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		// 按下事件
		case MotionEvent.ACTION_DOWN:
			break;
		// 非第一个点按下事件
		case MotionEvent.ACTION_POINTER_DOWN:
			break;
		case MotionEvent.ACTION_UP:
			break;
		case MotionEvent.ACTION_POINTER_UP:
			break;
		case MotionEvent.ACTION_MOVE:
			break;
		}
		return true;
	}
	
	
	
    /**
     * 处理触屏事件
    */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {	

		// Handles the gesture before onTouchEvent. Returning false on the first touch declines the
		// whole gesture, so its later events are not sent here and the touch can reach a view
		// underneath.
		int evX = (int)event.getX();
		int evY = (int)event.getY();	
		int operType;
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		// 按下事件
		case MotionEvent.ACTION_DOWN:
			// Set before the handle test, so any single-finger move that follows counts as a drag.
			model = DRAG;	
			current_ctr = isOnCP(evX,evY);
			// The delete handle acts only if this view was already showing its icons; otherwise
			// the view declines the touch. clearAllEditBtn runs first either way.
			if(current_ctr == CTR_LEFT_TOP){
				clearAllEditBtn();
				if(showEdit){
	                this.showEdit = true;
					((ViewGroup)this.getParent()).removeView(this);					
					return true;
				}
				else {
					return false;
				}
				
			}

			else if(current_ctr == CTR_LEFT_BOTTOM){
				clearAllEditBtn();
				if(showEdit){
					this.showEdit = true;
					// Flips the image horizontally about its current centre and remaps the points
					// directly. lastDegree is reset so that computeDegree reseeds it on the next
					// rotation.
					matrix.postScale(-1f, 1f, dstPs[16], dstPs[17]);					
					matrix.mapPoints(dstPs, srcPs);
					matrix.mapRect(dstRect, srcRect);
					lastDegree = 0f;					
					invalidate();
					return true;
				}else{
					return false;
				}
				
			}


			else{
				//根据是否在图片上操作判断
				if(current_ctr == CTR_RIGHT_BOTTOM){
					clearAllEditBtn();
					if(showEdit){
						this.showEdit = true;
						break;
					}else
					{
						return false;						
					}
				}else{			
					// A touch on the body selects this view and clears the siblings' icons; a
					// touch off the image hides this view's frame and declines the gesture.
					if(isOnPic(evX, evY)){
						clearAllEditBtn();
						this.showEdit = true;
						break;
					}else
					{
						this.showEdit = false;
						invalidate();
						return false;
					}
				}
			}
		// 非第一个点按下事件
		case MotionEvent.ACTION_POINTER_DOWN:	
			// Stores the starting finger spacing that scale2 divides by.
			model = ZOOM;	
			oldDist=spacing(event);
			break;
		case MotionEvent.ACTION_UP:
			break;
		case MotionEvent.ACTION_POINTER_UP:
			model = NONE;
			break;
		case MotionEvent.ACTION_CANCEL:
			break;
		case MotionEvent.ACTION_OUTSIDE:
			break;
		case MotionEvent.ACTION_MOVE:   
			break;
		}
		// Runs after the mode updates above, since getOperationType reads model.
		operType = getOperationType(event);
		
		switch(operType){
   		case OPER_TRANSLATE:
   			// The drag follows only while the finger stays on the image; leaving it returns early
   			// without updating lastPoint.
   			if(isOnPic(evX, evY)){
   				translate(evX, evY);
   			}else{
   				return false;
   			}
   			break;
   		// The rotate handle also resizes, scaling by the finger's distance from the centre.
   		case OPER_ROTATE:
   			rotate(event);
   			scale(event);
   			break;
   		case OPER_SCALE:
   			scale(event);
   			break;
   		case OPER_SCALE_2:
   			scale2(event);
   			break;
   		case OPER_SELECTED:   			
   			break;
   		case OPER_DEFAULT:
   			break;
   		}
		// Stored after the operation is applied, so the next translate measures from this event.
		lastPoint.x = evX;
		lastPoint.y = evY;
		this.lastOper = operType;
		invalidate();	
		return true;
	}

	/***
	 * 获取两点的 距离
	 */
    private float spacing(MotionEvent event) {
	        try {
	            // Distance between the first two pointers. If the lookup throws, for instance with
	            // a single pointer, the previous oldDist is returned and scale2 gets a factor of
	            // 1.
	            float x = event.getX(0) - event.getX(1);
	            float y = event.getY(0) - event.getY(1);
	            return FloatMath.sqrt(x * x + y * y);
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	        return oldDist;
    } 


	/**
	 * 移到顶端 
	 * 
	 */
	@Override
	public void bringToFront(){
		super.bringToFront();
		// The parent is cached on first use; the layout request and redraw make the new child
		// order take effect.
		if(parent==null)
			parent = (ViewGroup) this.getParent();
		parent.requestLayout();
		parent.invalidate();
	}

	/**
	 * 平移
	 * @param evx
	 * @param evy
	 */
	private void translate(int evx,int evy){
		float p1x = dstPs[0];
		float p1y = dstPs[1];
        Log.e("p1x", p1x+"");
        Log.e("p1y", p1y+"");
		float p2x = dstPs[4];
		float p2y = dstPs[5];
        Log.e("p2x", p2x+"");
        Log.e("p2y", p2y+"");
		float p3x = dstPs[8];
		float p3y = dstPs[9];
        Log.e("p3x", p3x+"");
        Log.e("p3y", p3y+"");
		float p4x = dstPs[12];
		float p4y = dstPs[13];
        Log.e("p4x", p4x+"");
        Log.e("p4y", p4y+"");
        int dx = evx-lastPoint.x;
        int dy = evy-lastPoint.y;
        Log.e("dx",dx+"");
        Log.e("dy",dy+"");
        Log.e("scw",""+scw);
        Log.e("sch",""+sch);
		// Moves the pivot by the finger's movement since the last event; because lastPivot tracks
		// prePivot, deltaX and deltaY equal that movement, e.g. from (100,200) to (110,195) posts
		// a translate of (10,-5).
		prePivot.x += evx-lastPoint.x;
		prePivot.y += evy-lastPoint.y;
		deltaX = prePivot.x - lastPivot.x;
		deltaY = prePivot.y - lastPivot.y;
		Log.e("deltaX", deltaX+"");	
        Log.e("deltaY", deltaY+"");
		lastPivot.x = prePivot.x;
		lastPivot.y = prePivot.y;
		setMatrix(OPER_TRANSLATE);
	}

	/**
	 * 双指缩放
	 * @param event
	 */
	private void scale2(MotionEvent event){
		
    	//以中心点为缩放中心
    	float oppositeX = dstPs[16];
    	float oppositeY = dstPs[17];

    	float newDist = spacing(event);
    		// Ratio of the new spacing to the previous one. oldDist is updated each time, so
    		// scaling is incremental, e.g. a spacing going from 200 to 220 gives 1.1.
    		scaleValue = newDist / oldDist;
    		oldDist = newDist;
    		symmetricPoint.x = (int) oppositeX;
    		symmetricPoint.y = (int) oppositeY;
    		setMatrix(OPER_SCALE);
	}

	/**
	 * 拖动控制点缩放
	 * @param event
	 */
	private void scale(MotionEvent event){
		// current_ctr selects the dragged point; from the rotate handle this is dstPs[8],[9].
		int pointIndex = (current_ctr) * 2;
		//拖动点坐标
		float px = dstPs[pointIndex];
		float py = dstPs[pointIndex + 1];
		
		float evx = event.getX();
    	float evy = event.getY();
    	
    	//中心点坐标，作为缩放中心
    	float oppositeX = dstPs[16];
    	float oppositeY = dstPs[17];
    	Log.e("px", "px is "+px);
    	Log.e("py", "py is "+py);
    	Log.e("evx", "evx is "+evx);
    	Log.e("evy", "evy is"+py);
    	Log.e("oppositeX", "oppositeX is "+oppositeX);
    	Log.e("oppositeY", "oppositeY is"+oppositeY);
    	
    	//拖动点到中心点距离
    	float temp1 = getDistanceOfTwoPoints(px, py, oppositeX, oppositeY);
    	//触屏（event）到中心点的距离
    	float temp2 = getDistanceOfTwoPoints(evx, evy, oppositeX, oppositeY);
    	Log.e("temp1", "temp1 is "+temp1);
    	Log.e("temp2", "temp2 is "+temp2);
    	Log.e("controlBmpWidth", "controlBmpWidth is "+controlBmpWidth);
    	Log.e("controlBmpHeight", "controlBmpHeight is "+controlBmpHeight);
    
	// For text images, shrinking is allowed only while the midpoints between the dragged point and
	// the top-right and bottom-left corners each stay at least half a control width from the
	// centre; a factor of 1 or more is always allowed.
	if(isFont) {
		
		float a4x = dstPs[4];
		float a5y = dstPs[5];
		float a12x = dstPs[12];
		float a13y = dstPs[13];
		
		float a4cx = (a4x + px) / 2;
		float a5cy = (a5y + py) / 2;
		float a12cx = (a12x + px) / 2;
		float a13cy = (a13y + py) / 2;
		Log.e("pointIndex", "pointIndex is "+pointIndex);
		
		float temp3 = getDistanceOfTwoPoints(a4cx, a5cy, oppositeX, oppositeY);
		float temp4 = getDistanceOfTwoPoints(a12cx, a13cy, oppositeX, oppositeY);
		Log.e("temp3", "temp3 is "+temp3);
		Log.e("temp4", "temp4 is "+temp4);
		
		//已缩到最小时只允许放大
		if((temp3 >= controlBmpWidth / 2 && temp4 >= controlBmpWidth / 2) || 
				(temp2 / temp1) >= 1f) {
			scaleValue = temp2 / temp1;
			symmetricPoint.x = (int) oppositeX;
			symmetricPoint.y = (int) oppositeY;
		}else {
			return;
		}
	} else {
		
		// For other images, the finger must stay at least three quarters of a control width from
		// the centre (integer arithmetic), e.g. a width of 40 needs temp2 ≥ 30.
		if (temp2 * 2 >= controlBmpWidth * 3 / 2) {
			scaleValue = temp2 / temp1;
			symmetricPoint.x = (int) oppositeX;
			symmetricPoint.y = (int) oppositeY;
		} else {
			return;
		}
	}
	Log.e("img", "scaleValue is "+scaleValue);
	
	setMatrix(OPER_SCALE);
	}
	
	/**
	 * 旋转
	 * @param event
	 */
	private void rotate(MotionEvent event){ 
    	// Uses the angle between two fingers if there are two, otherwise the angle of the finger
    	// around the image centre.
    	if (event.getPointerCount() == 2) {
			preDegree = computeDegree ( new Point((int)  (event.getX(0)),  (int) (event.getY(0))),
			new Point((int)  (event.getX(1)), (int) (event.getY(1))));
		} else {
			preDegree =  computeDegree( new Point((int)  (event.getX()), (int) (event.getY())),
			new Point((int)  (dstPs[16]),(int)  (dstPs[17])));
		}
		setMatrix(OPER_ROTATE);
    	lastDegree = preDegree;
	}
	
    public float computeDegree(Point p1, Point p2) {   
        float tran_x = p1.x- p2.x;   
        float tran_y = p1.y-p2.y;   
        float degree = 0; 
        // asin of dx over the distance gives -90..90 degrees; the quadrant branches widen this to
        // -180..180, measured clockwise from straight up in screen coordinates. For example, p1
        // directly right of p2 gives 90, and p1 directly below gives -180. Coincident points give
        // NaN and a result of 0.
        float angle = (float)(Math.asin(tran_x / (Math.sqrt(tran_x * tran_x + tran_y * tran_y))) * 180 / Math.PI);
        if (!Float.isNaN(angle)) { 
            if (tran_x >= 0 && tran_y <= 0) { // 第一象限  
                degree = angle;
            } else if (tran_x <= 0 && tran_y <= 0) { // 第二象限  
                degree = angle; 
            } else if (tran_x <= 0 && tran_y >= 0) { // 第三象限  
                degree = -180 - angle;   
            } else if (tran_x >= 0 && tran_y >= 0) { // 第四象限  
                degree = 180 - angle; 
            } 
        } 
 // While lastDegree is 0 (at the start or after a mirror), it is seeded with this angle, so the
 // first rotate step posts a 0° change instead of jumping.
 if(lastDegree==0)
 {
  lastDegree = degree;
 }
        return degree;
    }
	
	protected float getDistanceOfTwoPoints(Point p1, Point p2){	
		return (float)Math.sqrt((p1.x - p2.x)*(p1.x - p2.x) + (p1.y - p2.y)*(p1.y - p2.y));
	}
	
	private float getDistanceOfTwoPoints(float x1, float y1, float x2, float y2){	
		return (float)Math.sqrt((x1 - x2)*(x1 - x2) + (y1 - y2)*(y1 - y2));
	}
	
	/**
	 * Hides the edit icons of every other MatrixImageView in the same parent, keeping at most one
	 * view in edit state.
	 */
	public void clearAllEditBtn(){
		if(parent==null)
			parent = (ViewGroup) this.getParent();
		for (int i = 0; i < parent.getChildCount(); i++) {
			if (parent.getChildAt(i) instanceof MatrixImageView) {
				MatrixImageView matrixImageView = (MatrixImageView)  parent.getChildAt(i);
				if(matrixImageView.classTarget == this.classTarget){
					continue;
				}
				matrixImageView.clearEdit();
			}
		} 
		invalidate();
	}
	
	public void clearEdit() {
		showEdit = false;
		invalidate();
	}
	
	/**
	 * 界面绘制
	 */
	@Override
	public void onDraw(Canvas canvas) {

		// The bitmap is always drawn through the matrix; the frame and icons appear only in edit
		// state.
		canvas.drawBitmap(mainBmp, matrix, paint);
		if(showEdit)
		{
			drawBackground(canvas);
			drawFrame(canvas);
			drawControlPoints(canvas);
		}
	}
	/**
	 * 画背景，当前不绘制任何内容
	 * @param canvas
	 */
	private void drawBackground(Canvas canvas) {
	}
	/**
	 * 画边框
	 * @param canvas
	 */
	private void drawFrame(Canvas canvas) {
		//左上和右上
		canvas.drawLine(dstPs[0], dstPs[1], dstPs[4], dstPs[5], paintFrame);
		//右上和右下
		canvas.drawLine(dstPs[4], dstPs[5], dstPs[8], dstPs[9], paintFrame);
		//右下和左下
		canvas.drawLine(dstPs[8], dstPs[9], dstPs[12], dstPs[13], paintFrame);
		//左上和左下
		canvas.drawLine(dstPs[0], dstPs[1], dstPs[12], dstPs[13], paintFrame);
	}
	/**
	 * 画控制点
	 * @param canvas
	 */
	private void drawControlPoints(Canvas canvas) {
		// Icons are centred on the top-left, bottom-left and bottom-right points, the same handles
		// that dispatchTouchEvent treats as delete, mirror and rotate.
		canvas.drawBitmap(deleteBmp, dstPs[0] - controlBmpWidth / 2, dstPs[1] - controlBmpHeight / 2, paint);
		canvas.drawBitmap(mirrorBmp, dstPs[12] - controlBmpWidth / 2, dstPs[13] - controlBmpHeight / 2, paint);
		canvas.drawBitmap(rotateBmp, dstPs[8] - controlBmpWidth / 2, dstPs[9] - controlBmpHeight / 2, paint);
		
	}
	
	public void setDragListener(DragListener dragListener){
		this.dragListener = dragListener;
	}
	
	public interface DragListener{
		public void dragStart();
	}
}
