/*
 * Draws one bitmap through a Matrix and lets the user drag it with one finger or pinch-scale it
 * with two, while tracking nine reference points of the bitmap on screen. setImageBitmap must run
 * before drawing or touch handling, because it builds the points, the matrix and the paints, and
 * centres the bitmap on the screen size taken from AppMobelInfo. Each touch passes through
 * dispatchTouchEvent, which sets the gesture mode, asks getOperationType for an operation and
 * applies it through translate or scale2. Both of those end in setMatrix, which post-concatenates
 * onto matrix and remaps dstPs and dstRect, the values every hit test reads. Sibling views of this
 * class share selection through clearAllEditBtn, and a short tap with no movement calls the
 * CloseInf callback.
 */
package com.tb.fuliba.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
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

import cn.tb.diy.Utils;

import com.tb.fuliba.R;
import com.tb.fuliba.inf.CloseInf;
import com.tb.fuliba.utils.AppMobelInfo;
import com.tb.fuliba.utils.Log;

public class MatrixImageViewNoEdit extends View{

	/**
	 * Static, so all instances share them; the shown code reads them only for logging in
	 * translate.
	 */
	public static float sch=0,scw=0;
	
	/**
	 * dispatchTouchEvent changes the image only for OPER_TRANSLATE and OPER_SCALE_2; the other
	 * codes are kept in lastOper and steer the next decision in getOperationType.
	 */
	public static final int OPER_DEFAULT=-1;
	public static final int OPER_TRANSLATE=0;
	public static final int OPER_SCALE=1;
	public static final int OPER_ROTATE=2;
	public static final int OPER_SELECTED=3;
	public static final int OPER_DELETE=4;
	public static final int OPER_MIRROR=5;
	public static final int OPER_SCALE_2=6;
	
	/**
	 * Value k names the point stored at srcPs[2k], srcPs[2k+1], so CTR_MID_MID is indices 16 and
	 * 17; isOnCP returns these values by walking the array in that order.
	 */
	public static final int CTR_NONE=-1;
	public static final int CTR_LEFT_TOP=0;
	public static final int CTR_MID_TOP=1;
	public static final int CTR_RIGHT_TOP=2;
	public static final int CTR_RIGHT_MID=3;
	public static final int CTR_RIGHT_BOTTOM=4;
	public static final int CTR_MID_BOTTOM=5;
	public static final int CTR_LEFT_BOTTOM=6;
	public static final int CTR_LEFT_MID=7;
	public static final int CTR_MID_MID=8;//中心点

	// These matrices will be used to scale points of the image
	private Matrix matrix;
	/**
	 * srcRect and srcPs are the bitmap's own bounds and nine points; dstRect and dstPs are the
	 * same after the matrix, in view coordinates.
	 */
	private RectF srcRect, dstRect;
	private float[] srcPs, dstPs;
	
	/**
	 * Used by clearAllEditBtn to recognise this view among its siblings; the two longer
	 * constructors set it from the clock, and the one-argument constructor leaves it null.
	 */
	public Long classTarget ;
	//主图片
	private Bitmap mainBmp;
	private int mainBmpWidth;
	private int mainBmpHeight;
	//控制按钮
	private Bitmap deleteBmp;
	private Bitmap mirrorBmp;
	private Bitmap rotateBmp;
	private int controlBmpWidth;
	private int controlBmpHeight;
	private Paint paint;
	private Paint paintRect;
	private Paint paintFrame;
	
	/**
	 * Touch position of the previous event; translate moves the image by the difference from it.
	 */
	private Point lastPoint;
	
	public int current_ctr=CTR_NONE;
	public int lastOper=OPER_DEFAULT;
	
	private float DownX, DownY;
	/**
	 * Parameters for the next setMatrix call: a translation offset, a scale factor about
	 * symmetricPoint, and a rotation of preDegree minus lastDegree.
	 */
	private float deltaX=0.0f, deltaY=0.0f, scaleValue=1.0f, preDegree=0.0f,lastDegree=0.0f;
	private Point symmetricPoint=new Point();
	/**
	 * Both start at the bitmap centre and move together with each translation, so their difference
	 * is the per-event offset.
	 */
	private Point prePivot;
	private Point lastPivot;
	/**
	 * Read only by scale, where it selects the shrink limit.
	 */
	private boolean isFont=false;
	
	private Context context;
	
	private DragListener dragListener;
	
	/**
	 * True while this view counts as selected; set on touch down and cleared by clearEdit.
	 */
	boolean  showEdit=true;
	private ViewGroup parent;

	

    /** 不动*/  
    private static final int NONE = 0;  
    /** 移动 */  
    private static final int DRAG = 1;  
    /** 缩放 */  
    private static final int ZOOM = 2;  
    /** 当前的状态 */  
    private int model;
    
    /**
     * Time of the last ACTION_DOWN, used to detect a short tap.
     */
    private long time;
	
	public MatrixImageViewNoEdit(Context context) {
		super(context);
		this.context=context;
	}
	public  MatrixImageViewNoEdit(Context context,Bitmap image,boolean isDzTexton) {
		super(context);
		this.context=context;
		this.isFont=isDzTexton;
		classTarget = System.currentTimeMillis();
		setImageBitmap(image);
	}

	/**
	 * Does not load a bitmap, so setImageBitmap must be called before the view is drawn or
	 * touched.
	 */
	public MatrixImageViewNoEdit(Context context, AttributeSet attrs) {
		super(context, attrs);
		classTarget = System.currentTimeMillis();
		this.context=context;
	}

	public void setImageBitmap(Bitmap image) {
		this.mainBmp=image;
		this.deleteBmp=BitmapFactory.decodeResource(context.getResources(), R.drawable.delete_normal);  
		this.mirrorBmp=BitmapFactory.decodeResource(context.getResources(), R.drawable.mirror_normal);
		this.rotateBmp=BitmapFactory.decodeResource(context.getResources(), R.drawable.rotate_normal);
		mainBmpWidth=mainBmp.getWidth();
		mainBmpHeight=mainBmp.getHeight();
		// The delete icon's size is used as the hit box for every control point.
		controlBmpWidth=deleteBmp.getWidth();
		controlBmpHeight=deleteBmp.getHeight();
		//上下左右,中心点
		srcPs = new float[]{  
				0, 0, 
				mainBmpWidth / 2, 0,
				mainBmpWidth, 0, 
				mainBmpWidth, mainBmpHeight / 2, 
				mainBmpWidth, mainBmpHeight, 
				mainBmpWidth / 2, mainBmpHeight,
				0, mainBmpHeight, 
				0, mainBmpHeight / 2, 
				mainBmpWidth / 2, mainBmpHeight / 2};// order is important!
		// A separate copy that setMatrix overwrites with the mapped points, while srcPs keeps the
		// unmapped ones.
		dstPs = srcPs.clone();
		srcRect=new RectF(0,0,mainBmpWidth,mainBmpHeight);
		dstRect=new RectF();
		matrix = new Matrix();
		prePivot=new Point(mainBmpWidth/2,mainBmpHeight/2);
		lastPivot=new Point(mainBmpWidth/2,mainBmpHeight/2);
		// Starting at the origin makes each translate call below move the image by exactly its
		// arguments.
		lastPoint=new Point(0,0);
		paint=new Paint();
		paint.setAntiAlias(true);
		paintRect=new Paint();
		paintRect.setColor(Color.RED);
		paintRect.setAlpha(100);
		paintRect.setAntiAlias(true);
		paintFrame=new Paint();
		paintFrame.setColor(0xff3395e0);
		paintFrame.setStrokeWidth(Utils.dip2px(context, 1));
		paintFrame.setAntiAlias(true);
		// No operation is applied, but dstPs and dstRect are filled from the identity matrix.
		setMatrix(OPER_DEFAULT);
		
		// xy方向都显示不全时不移动
		if(AppMobelInfo.WIDTH_PIXELS-mainBmpWidth>=0||AppMobelInfo.HEIGHT_PIXELS-mainBmpHeight>=0){
			if(AppMobelInfo.WIDTH_PIXELS-mainBmpWidth<0&&AppMobelInfo.HEIGHT_PIXELS-mainBmpHeight>0){
				//x显示不全
				translate(0, (AppMobelInfo.HEIGHT_PIXELS-mainBmpHeight)/2);
			}else if(AppMobelInfo.WIDTH_PIXELS-mainBmpWidth>0&&AppMobelInfo.HEIGHT_PIXELS-mainBmpHeight<0){
				//y显示不全
				translate((AppMobelInfo.WIDTH_PIXELS-mainBmpWidth)/2,0);
			}else{
				translate((AppMobelInfo.WIDTH_PIXELS-mainBmpWidth)/2, (AppMobelInfo.HEIGHT_PIXELS-mainBmpHeight)/2);
			}
		}
		invalidate();
	}

	
	/**
	 * Post-concatenates onto the accumulated matrix, so each call builds on all earlier ones, and
	 * then remaps the points and bounds for hit testing.
	 */
	private void setMatrix(int oper){
		switch(oper){
		case OPER_TRANSLATE:
			this.matrix.postTranslate(deltaX, deltaY);
			break;
		case OPER_SCALE:
			this.matrix.postScale(scaleValue, scaleValue, symmetricPoint.x, symmetricPoint.y);
			break;
		case OPER_ROTATE:
			// Rotates by the change in angle since the last event, about the current centre point.
			this.matrix.postRotate(preDegree-lastDegree, dstPs[16], dstPs[17]);
			break;
		default:
			break;
		}
		matrix.mapPoints(dstPs, srcPs);
		matrix.mapRect(dstRect, srcRect);
	}
	/**
	 * The axis-aligned dstRect check is cheaper and runs first; the polygon test still gives the
	 * right answer after rotation.
	 */
	private boolean isOnPic(int evx, int evy){
		return dstRect.contains(evx,evy)&&isInrectangle(evx,evy);
	}
	
	/**
	 * Builds a path through the four mapped corners (left top, right top, right bottom, left
	 * bottom) and tests the point against it as a region.
	 */
	private boolean isInrectangle(int evx, int evy){
		Path p=new Path();
		p.moveTo(dstPs[0], dstPs[1]);
		p.lineTo(dstPs[4],dstPs[5]);
		p.lineTo(dstPs[8], dstPs[9]);
		p.lineTo(dstPs[12], dstPs[13]);
		p.lineTo(dstPs[12], dstPs[13]);
		RectF r=new RectF();
		p.computeBounds(r, true);
		Region re=new Region();
		// A Region needs a clip area, so the path's own bounds are used.
		re.setPath(p,new Region((int)r.left,(int)r.top,(int)r.right,(int)r.bottom));
		return re.contains(evx, evy);
	}
	
	private int getOperationType(MotionEvent event){
		int evX=(int) event.getX();
		int evY=(int) event.getY();
		int ret;
		int action=event.getAction();
		// Starting from lastOper means any action not handled below keeps the previous operation.
		// getAction is not masked here, so pointer down and pointer up events always take the
		// default branch.
		ret=this.lastOper;
		switch(action){
		case MotionEvent.ACTION_DOWN:
			this.DownX =  event.getX();  
			this.DownY =  event.getY(); 
			current_ctr=isOnCP(evX, evY);
			Log.i("img","current_ctr is "+current_ctr);
			if((current_ctr!=CTR_NONE)||isOnPic(evX, evY)){
				
				if(current_ctr==CTR_LEFT_TOP){
					ret=OPER_DELETE;
				}else if(current_ctr==CTR_LEFT_BOTTOM){
					ret=OPER_MIRROR;
				}else {
					ret=OPER_SELECTED;
				}
				showEdit=true;

			}else{
				showEdit=false;
			}
			break;
		case MotionEvent.ACTION_UP:
			ret=OPER_SELECTED;
			// 更新界面
			invalidate();
			// A release within 100 ms of the down that never moved more than 4 px, and never saw a
			// second finger, counts as a tap and triggers close.
			if(isNeedClose&&System.currentTimeMillis()-time<=100){
				closeInf.close();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			float moveX = event.getX();
			float moveY = event.getY();
			if(getDistanceOfTwoPoints(moveX,moveY,DownX,DownY)>4){
				isNeedClose=false;
			}
		
			if (model==DRAG) {  
				if (this.current_ctr==CTR_LEFT_TOP) {
					ret=OPER_DELETE;
				}else if(this.current_ctr==CTR_LEFT_BOTTOM){
					ret=OPER_MIRROR;
				}else if(this.current_ctr==CTR_RIGHT_BOTTOM){
					ret=OPER_ROTATE;
				}else{
					// Dragging starts only from OPER_SELECTED. Later moves stay OPER_TRANSLATE
					// because ret starts from lastOper.
					if(lastOper==OPER_SELECTED){
						ret=OPER_TRANSLATE;
					}
				}
			} else {  
				// Reached in ZOOM and also in NONE, so moves after a finger lifts still go to
				// scale2.
				ret=OPER_SCALE_2;
			} 
			break;

		default:
			break;
		}
		
		
		return ret;
		
	}
	
	/**
	 * Returns the index of the first of the nine mapped points inside a control-sized box centred
	 * on the touch, or CTR_NONE; the box test is the same as checking the point within half a
	 * control icon of the touch.
	 */
	private int isOnCP(int evx, int evy){
		int ret;
		Rect rect=new Rect(evx-controlBmpWidth/2, evy-controlBmpHeight/2, evx+controlBmpWidth/2, evy+controlBmpHeight/2);
		ret=0;
		for(int i=0; i<dstPs.length; i=i+2){
			if(rect.contains((int)dstPs[i],(int)dstPs[i+1])){
				return ret ;
			}
			ret++;
		}
		return CTR_NONE;

	}
	
	/** 多点触碰时,计算最先放下的两指距离  */  
	private float spacing(MotionEvent event) {  
		float ret;
		try {  
			float x = event.getX(0) - event.getX(1);  
			float y = event.getY(0) - event.getY(1);  
			ret =  FloatMath.sqrt(x * x + y * y);  
		} catch (Exception e) {  
		e.printStackTrace();  
			// If reading the second pointer throws, returning oldDist makes the ratio in scale2
			// equal 1, so the scale does not change.
			ret =  oldDist;  
		}  
		return ret;  
	}
	/** 最先放下的两指之间的距离*/  
    private float oldDist;  
    
    /**
     * All handling happens in dispatchTouchEvent; returning true here only keeps the view
     * consuming events.
     */
    @Override  
    public boolean onTouchEvent(MotionEvent event) {  
        return true;  
    }  
    
    private boolean isNeedClose=false;
    @Override  
    public boolean dispatchTouchEvent(MotionEvent event) {  
    	// Returning false on ACTION_DOWN lets the parent offer the gesture to other children, and
    	// this view then gets no further events of that gesture.
    	int evX= (int) event.getX();
		int evY=(int) event.getY();
		int operType;
        /** 通过与运算保留最后八位 MotionEvent.ACTION_MASK = 255 */  
        switch (event.getAction() & MotionEvent.ACTION_MASK) {  
        // 主点按下  
        case MotionEvent.ACTION_DOWN:  
        	isNeedClose=true;
        	time = System.currentTimeMillis();
            // 设置拖拉模式  
            model = DRAG;  
            current_ctr=isOnCP(evX, evY);
            // A down on the delete or mirror points is accepted without changing selection.
            if((current_ctr==CTR_LEFT_TOP)||(current_ctr==CTR_LEFT_BOTTOM)){
            	// 删除、镜像按钮不做处理
            }else if(current_ctr==CTR_RIGHT_BOTTOM){
        		// 清除其他图片的边框  
           	 clearAllEditBtn();
           	 // clearAllEditBtn does not touch this view, so the rotate point keeps the gesture
           	 // only if this view was already selected.
           	 if(showEdit){
           		 showEdit=true;
           	 }else{
           		 return false; 
           	 }
           }else{
            	// A down on the picture selects this view and deselects the siblings before it; a
            	// down elsewhere deselects it and passes the gesture on.
            	if(isOnPic(evX, evY)){
            		// 清除其他图片的边框  
                   	 clearAllEditBtn();
                   	 showEdit=true;
            	}else{
            		showEdit=false;
            		invalidate();
            		return false;
            	}
           }
            break;  
            
        // 副点按下  
        case MotionEvent.ACTION_POINTER_DOWN:  
        	// A second finger cancels tap-to-close and stores the starting finger distance that
        	// scale2 compares against.
        	isNeedClose=false;
        	// 设置多点触碰模式  
            model = ZOOM;  
            oldDist = spacing(event);  
            break;  
            
        case MotionEvent.ACTION_POINTER_UP:
        	model=NONE;
        	break;
        }  
        operType=getOperationType(event);
        switch(operType){
        case OPER_TRANSLATE:
        	// Dragging stops once the finger leaves the picture; lastPoint is not updated on that
        	// path.
        	if(isOnPic(evX, evY)){
        		translate(evX, evY);
        	}else{
        		return false;
        	}
        	break;
        case OPER_SCALE_2:
        	scale2(event);
        	break;
        }
        // Must run after the operation so that translate measured against the previous position.
        lastPoint.x=evX;
		lastPoint.y=evY;
		lastOper=operType;
		invalidate();
        
       return true;
    }  
    

	/**
	 * The parent is cached on first use, then laid out and redrawn so the new child order shows.
	 */
	@Override
	public void bringToFront(){
		super.bringToFront();	
		if (parent == null) {
			parent = (ViewGroup) getParent();
		}
		parent.requestLayout();
		parent.invalidate();
	}
	private void translate(int evx,int evy){
		int dx,dy;
		float p1x,p1y,p2x,p2y,p3x,p3y,p4x,p4y;
		p1x=dstPs[0];
		p1y=dstPs[1];
		Log.e("p1x", p1x+"");Log.e("p1y", p1y+"");
		p2x=dstPs[4];
		p2y=dstPs[5];
		Log.e("p2x", p2x+"");Log.e("p2y", p2y+"");
		p3x=dstPs[8];
		p3y=dstPs[9];
		Log.e("p3x", p3x+"");Log.e("p3y", p3y+"");
		p4x=dstPs[12];
		p4y=dstPs[13];
		Log.e("p4x", p4x+"");Log.e("p4y", p4y+"");
		// Example: lastPoint (100, 100) and a touch at (130, 90) give dx 30 and dy -10, and the
		// pivots and the matrix move by the same amount.
		dx=evx-lastPoint.x;
		dy=evy-lastPoint.y;
		Log.e("dx", dx+"");Log.e("dy", dy+"");
		Log.e("scw", scw+"");Log.e("sch", sch+"");
		prePivot.x+=(evx-lastPoint.x);
		prePivot.y+=(evy-lastPoint.y);
		deltaX=prePivot.x-lastPivot.x;
		deltaY=prePivot.y-lastPivot.y;
		Log.e("deltaX", deltaX+"");
		Log.e("deltaY", deltaY+"");
		lastPivot.x=prePivot.x;
		lastPivot.y=prePivot.y;
		setMatrix(OPER_TRANSLATE);
	}
	
	/**
	 * The scale is incremental: fingers going from 200 px to 220 px apart give 1.1 about the
	 * centre, and oldDist becomes 220 for the next event.
	 */
	private void scale2(MotionEvent event){
		float oppositeX,oppositeY,newDist;
		oppositeX=dstPs[16];
		oppositeY=dstPs[17];
		newDist = spacing(event);
		scaleValue=newDist/oldDist;
		oldDist = newDist;
		symmetricPoint.x=(int) oppositeX;
		symmetricPoint.y=(int) oppositeY;
		setMatrix(OPER_SCALE);
	}
	
	
	/**
	 * Scales about the centre by the ratio of the touch's distance from the centre to the dragged
	 * control point's distance from it, so a point dragged from 100 px to 150 px away scales by
	 * 1.5.
	 */
	private void scale(MotionEvent event){
		int pointIndex=current_ctr*2;
		float px,py,evx,evy,oppositeX,oppositeY, temp1, temp2;
		px=dstPs[pointIndex];
		py=dstPs[pointIndex+1];
		evx=event.getX();
		evy=event.getY();
		oppositeX=dstPs[16];
		oppositeY=dstPs[17];
		Log.e("px","px is "+px);
		Log.e("py","py is "+py);
		Log.e("evx","evx is "+evx);
		Log.e("evy","evy is"+py);
		Log.e("oppositeX","oppositeX is "+oppositeX);
		Log.e("oppositeY","oppositeY is"+oppositeY);
		temp1=getDistanceOfTwoPoints(px, py, oppositeX, oppositeY);
		temp2=getDistanceOfTwoPoints(evx, evy, oppositeX, oppositeY);
		Log.e("temp1", "temp1 is "+temp1);
		Log.e("temp2", "temp2 is "+temp2);
		Log.e("controlBmpWidth", "controlBmpWidth is "+controlBmpWidth);
		Log.e("controlBmpHeight", "controlBmpHeight is "+controlBmpHeight);
		if(isFont){
			float a4x,a5y,a12x,a13y,
			a4cx,a4cy,a12cx,a12cy,temp3,temp4;
			a4x=dstPs[4];
			a5y=dstPs[5];
			a12x=dstPs[12];
			a13y=dstPs[13];
			a4cx=(a4x+px)/2;
			a4cy=(a5y+py)/2;
			a12cx=(a12x+px)/2;
			a12cy=(a13y+py)/2;
			Log.e("pointIndex", "pointIndex is "+pointIndex);
			temp3=getDistanceOfTwoPoints(a4cx, a4cy, oppositeX, oppositeY);
			temp4=getDistanceOfTwoPoints(a12cx, a12cy, oppositeX, oppositeY);
			Log.e("temp3", "temp3 is "+temp3);
			Log.e("temp4", "temp4 is "+temp4);
			// For font images, shrinking stops once the midpoint between the dragged point and
			// either point 2 or point 6 comes within half a control width of the centre.
			if((temp3<controlBmpWidth/2||temp4<controlBmpWidth/2)&&temp2/temp1<1){
				return;
			}
		}else{
			// Example: with 40 px controls the limit is 40*3/2 = 60, so a touch closer than 30 px
			// to the centre is ignored.
			if(2*temp2<controlBmpWidth*3/2){
				return;
			}
		}
		scaleValue=temp2/temp1;
		symmetricPoint.x=(int) oppositeX;
		symmetricPoint.y=(int) oppositeY;
		Log.e("img", "scaleValue is "+scaleValue);
		setMatrix(OPER_SCALE);
	}
	
	  /**
	   * Two fingers measure the angle between them; one finger measures the angle between the
	   * touch and the centre.
	   */
	  private void rotate(MotionEvent event){
		 if(event.getPointerCount()==2){
			 preDegree=computeDegree(new Point((int)event.getX(0), (int)event.getY(0)), new Point((int)event.getX(1), (int)event.getY(1)));
		 }else{
			 preDegree=computeDegree(new Point((int)event.getX(), (int)event.getY()), new Point((int)dstPs[16], (int)dstPs[17]));
		 }
		 setMatrix(OPER_ROTATE);
		 // Saving the angle makes the next rotation relative to this one.
		 lastDegree=preDegree;
	  }
	    /**
	     * Angle of p1 as seen from p2, in degrees. It is the arcsine angle (-90 to 90) when p1 is
	     * level with or above p2, and is mirrored to 180 minus it or -180 minus it when p1 is
	     * below. Example: p1 10 px right of p2 gives 90.
	     */
	    public float computeDegree(Point p1, Point p2) {  
	        float tran_x =p1.x - p2.x;  
	        float tran_y =p1.y - p2.y;  
	        float degree = 0.0f;  
	        // 反正弦计算出弧度值, 弧度*180/π获得角度  
	        float angle = (float) (Math.asin(tran_x / Math.sqrt(tran_x * tran_x + tran_y * tran_y)) * 180 / Math.PI);  
	        // Coincident points give 0/0, which is NaN, and leave the degree at 0.
	        if(!Float.isNaN(angle)){
	        	if(tran_x>=0&&tran_y<=0){
	        		degree=angle;
	        	}else if(tran_x<=0&&tran_y<=0){
	        		degree=angle;
	        	}else if(tran_x<=0&&tran_y>=0){
	        		degree=-180-angle;
	        	}else if(tran_x>=0&&tran_y>=0){
	        		degree=180-angle;
	        	}
	        }
	    	// The first measured angle becomes the baseline, so the first rotation step is zero.
	    	if(lastDegree==0){
	    		lastDegree=degree;
	    	}
	        return degree;  
	    } 
	    
	    
		/**
		 * Uses int arithmetic before the square root.
		 */
		protected float getDistanceOfTwoPoints(Point p1, Point p2) {
			return (float) Math.sqrt((p1.x - p2.x) * (p1.x - p2.x) + (p1.y - p2.y) * (p1.y - p2.y));
		}
		
		private float getDistanceOfTwoPoints(float x1,float y1,float x2,float y2) {
			return (float) Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2));
		}
	    
		public interface DragListener{
			public void dragStart();
		}
		
		/**
		 * Walks the parent's children in order and deselects each view of this class until it
		 * reaches this one. The match compares Long references, so only siblings earlier in the
		 * child order are cleared.
		 */
		public void clearAllEditBtn(){
			if (parent == null) {  
				parent = (ViewGroup) getParent();  
			} 
		     for(int i=0; i<parent.getChildCount(); i++){  
		            
		         // 如果是MatrixImageView，则清除边框  
		         if(parent.getChildAt(i) instanceof MatrixImageViewNoEdit){  
		             MatrixImageViewNoEdit matrixImageView = (MatrixImageViewNoEdit) parent.getChildAt(i);   
                     // 这里是比对当前执行事件的View  
		             if(matrixImageView.classTarget == classTarget){  
		                 break;  
		             }  
		            matrixImageView.clearEdit();  
		         }  
		     } 
		     
		     invalidate();
		}
		/** 
	     * 清除边框 
	     */  
	    public void clearEdit(){ 
	    	showEdit=false;
		     invalidate();
	    }  
	/**
	 * Only the bitmap is drawn, through the accumulated matrix.
	 */
	@Override
	public void onDraw(Canvas canvas) {
		canvas.drawBitmap(mainBmp, matrix, paint);
	}

	private void drawBackground(Canvas canvas){
		
	}
	
	private void drawFrame(Canvas canvas){
		// Outlines the mapped quadrilateral through the four corner points.
		canvas.drawLine(dstPs[0], dstPs[1], dstPs[4], dstPs[5], paintFrame);
		canvas.drawLine(dstPs[4], dstPs[5], dstPs[8], dstPs[9], paintFrame);
		canvas.drawLine(dstPs[8], dstPs[9], dstPs[12], dstPs[13], paintFrame);
		canvas.drawLine(dstPs[0], dstPs[1], dstPs[12], dstPs[13], paintFrame);
	}
	
	private void drawControlPoints(Canvas canvas){
		// Icons are centred on the left-top, left-bottom and right-bottom points, the same points
		// getOperationType maps to delete, mirror and rotate.
		canvas.drawBitmap(deleteBmp, dstPs[0]-this.controlBmpWidth/2, dstPs[1]-this.controlBmpHeight/2, paint);
		canvas.drawBitmap(mirrorBmp, dstPs[12]-this.controlBmpWidth/2, dstPs[13]-this.controlBmpHeight/2, paint);
		canvas.drawBitmap(rotateBmp, dstPs[8]-this.controlBmpWidth/2, dstPs[9]-this.controlBmpHeight/2, paint);	
	}
	
	public void setDragListener(DragListener dragListener){
		this.dragListener = dragListener;
	}
	
	/**
	 * Called from getOperationType on a short tap.
	 */
	private CloseInf closeInf;
	public void setCloseInf(CloseInf closeInf) {
		this.closeInf = closeInf;
	}
}
