/*
 * A button that paints a red rounded badge in its top-right 30-pixel corner with a bold white
 * number, then lets the normal button drawing run over it; setNumber stores the number and calls
 * invalidate so the badge is redrawn.
 */
package com.weltavia.iqcentral;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

public class RoundedText extends Button {

	private String m_Number = "0";

	public RoundedText(Context context,
			AttributeSet attrs) {
		super(context, attrs);
		
		setNumber(0);
	}
	
	public void setNumber(int num)
	{
		// %2d right-aligns to two characters: 5 becomes " 5", while 123 stays "123" and may
		// overflow the badge.
		m_Number = String.format("%2d", num);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		RectF rect = new RectF(this.getWidth()-30,0,this.getWidth(),30);
		Paint p = new Paint();

		p.setColor(Color.RED);
		canvas.drawRoundRect(rect, 30, 30, p);
		
		p.setColor(Color.WHITE);
		int x = this.getWidth()-25;
		int y = 22;
		p.setTextSize(22);
		p.setTypeface( Typeface.defaultFromStyle(Typeface.BOLD));
		canvas.drawText(m_Number, x, y, p);
		
		super.onDraw(canvas);
	}

}
