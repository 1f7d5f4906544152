package yong.desk.weather.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.util.AttributeSet;
import android.view.View;

import com.common.data.DisplayUtil;

import yong.desk.weather.R;

/**
 * Single-colour variant of ChartView. It draws one line of high-temperature points, each labelled
 * with its high above and its low below. Nothing is drawn until both value arrays are non-null.
 */
public class OutChartView extends View {
	
	//Column width
	public int columnWidth;
	//Half column width
	public int columnOffsetX;
	//View height
	public int viewHeight;
	//Row height
	public int rowHeight;
	//Top white space
	public int topPadding;
	
	//Text size
	public int textSize;
	//Gap between marker circle and connected line
	public int gap;
	//Radius of the marker circles
	private int radius;
	
	//Baseline y coordinate of high temperatures
	public int highBaseY;
	//Baseline y coordinate of low temperatures
	public int lowBaseY;
	
	//Scale high temperature
	public int scaleHigh;
	//Scale low temperature
	private int scaleLow;
	
	//High temperature values
	private int[] highValues;
	//Low temperature values
	private int[] lowValues;
	
	public Paint fillPaint;
	private Paint linePaint;
	
	public Paint textPaint;
	public Paint lowPaint;
	
	private Paint firstLowPaint;
	private Paint haloPaint;
	private Paint dashPaint;

	public OutChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaints(context);
	}

	public OutChartView(Context context) {
		super(context);
		initPaints(context);
	}
	
	//Init paint parameters
	private void initPaints(Context context){
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		
		textSize=DisplayUtil.getTextSize(context);
		gap=DisplayUtil.dipToPx(context, 3);
		radius=DisplayUtil.dipToPx(context, 4);
		topPadding=DisplayUtil.dipToPx(context, 22);
		
		int lineStroke=DisplayUtil.dipToPx(context, 2);
		int connectLineStroke=lineStroke;
		int haloStroke=lineStroke;
		int dashLineStroke=lineStroke;
		int firstLowStroke=lineStroke;
		int lowStroke=lineStroke;

		//Fill paint for high temperature circle
		fillPaint=new Paint();
		fillPaint.setStrokeWidth(lineStroke);
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setAntiAlias(true);
		fillPaint.setColor(getResources().getColor(R.color.outChart));
		
		//Hollow stroke paint for high temperature circle
		linePaint=new Paint();
		linePaint.setStrokeWidth(connectLineStroke);
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setAntiAlias(true);
		linePaint.setColor(getResources().getColor(R.color.outChart));
		
		//Halo paint for highlighting high temperature circle
		haloPaint=new Paint();
		haloPaint.setStrokeWidth(haloStroke*3);
		haloPaint.setStyle(Paint.Style.STROKE);
		haloPaint.setAntiAlias(true);
		haloPaint.setColor(getResources().getColor(R.color.outChart));
		
		//Fill paint for temperature text
		textPaint=new Paint();
		textPaint.setStyle(Paint.Style.FILL);
		textPaint.setAntiAlias(true);
		textPaint.setColor(getResources().getColor(R.color.outChart));
		textPaint.setTextSize(textSize);
		
		//Fill paint for low temperature circle
		lowPaint=new Paint();
		lowPaint.setStrokeWidth(lowStroke);
		lowPaint.setStyle(Paint.Style.FILL);
		lowPaint.setAntiAlias(true);
		lowPaint.setColor(getResources().getColor(R.color.lowTemperature));
		
		//Fill paint for first low temperature circle
		firstLowPaint=new Paint();
		firstLowPaint.setStrokeWidth(firstLowStroke);
		firstLowPaint.setStyle(Paint.Style.FILL);
		firstLowPaint.setAntiAlias(true);
		firstLowPaint.setColor(getResources().getColor(R.color.lowTemperature));
		
		//Fill paint for dashed connect line
		dashPaint=new Paint();
		dashPaint.setStrokeWidth(dashLineStroke);
		dashPaint.setStyle(Paint.Style.FILL);
		dashPaint.setAntiAlias(true);
		dashPaint.setColor(getResources().getColor(R.color.outChart));
		//Dash path
		PathEffect pathEffect=new DashPathEffect(new float[]{4.0f,6.0f},0);
		dashPaint.setPathEffect(pathEffect);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		//No values to show
		if (highValues==null)
			return;
		
		//No values to show
		if (lowValues==null)
			return;
		
		//Setup metrics
		
		//Five segments to show five days
		columnWidth=getWidth()/5;
		viewHeight=getHeight();
		
		//Offset x of every point of circle
		columnOffsetX=columnWidth/2;
		
		//Setup row height			
		rowHeight=(viewHeight-topPadding*2)/8;
		
		//base line of high temperatures
		highBaseY=(topPadding+rowHeight)*2;
		
		// highBaseY here is twice ChartView's. With height 200 and topPadding 22, rowHeight is 19,
		// so highBaseY is 82 rather than 41. Equal highs give scale 0 and a flat line at that
		// baseline.
		if ((maxValue(highValues)-minValue(highValues))==0)
			scaleHigh=0;
		else
			scaleHigh=(viewHeight-topPadding*2)/(4*(maxValue(highValues)-minValue(highValues)));
		
		
		if ((maxValue(lowValues)-minValue(lowValues))==0)
			scaleLow=0;
		else
			scaleLow=(viewHeight-topPadding*2)/(4*(maxValue(lowValues)-minValue(lowValues)));
		
		
		//base line of low temperatures
		lowBaseY=viewHeight/2+rowHeight;

		// This loop reads lowValues[i], so lowValues needs at least as many entries as highValues.
		for (int i=0;i<highValues.length; i++){
			
			// draw points and texts
			canvas.drawCircle(
					columnOffsetX+columnWidth*i, 
					highBaseY+scaleHigh*(maxValue(highValues)-highValues[i]), 
					radius, fillPaint);
			
			//draw high temperature text
			canvas.drawText(String.valueOf(highValues[i])+"°", 
					columnOffsetX+columnWidth*i-textSize/2, 
					highBaseY+scaleHigh*(maxValue(highValues)-highValues[i])-DisplayUtil.dipToPx(getContext(), 10),
					textPaint);
			
			
			//draw low temperature text below the high temperature point
			canvas.drawText(String.valueOf(lowValues[i])+"°", 
					columnOffsetX+columnWidth*i-textSize/2, 
					highBaseY+scaleHigh*(maxValue(highValues)-highValues[i])+DisplayUtil.dipToPx(getContext(), 20),
					textPaint);
			
			
			// draw lines
			//Draw lines and they do not intersect each other
			if (i>0){
				// Each segment runs from gap px right of the previous centre to gap px left of
				// this one.
				canvas.drawLine(
						columnOffsetX+columnWidth*(i-1)+gap, 
						highBaseY+scaleHigh*(maxValue(highValues)-highValues[i-1]),
						columnOffsetX+columnWidth*i-gap,
						highBaseY+scaleHigh*(maxValue(highValues)-highValues[i]),
						fillPaint);
			}
		}
	}
	
	/**
	 * Needs at least one element, since an empty array throws here.
	 */
	private static int maxValue(int[] values){
		int max=values[0];
		for (int i=1;i<values.length;i++){
			if (values[i]>max)
				max=values[i];
		}
		return max;
	}
	
	private static int minValue(int[] values){
		int min=values[0];
		for (int i=1;i<values.length;i++){
			if (values[i]<min)
				min=values[i];
		}
		return min;
	}
}
