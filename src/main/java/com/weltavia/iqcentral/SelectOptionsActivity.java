/*
 * Shows the optionspanel layout as a screen without a title bar, at full width and a fixed height
 * of 300 pixels.
 */
package com.weltavia.iqcentral;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.LinearLayout;

public class SelectOptionsActivity extends Activity 
{
	@Override
    public void onCreate(Bundle icicle)
    {
      super.onCreate(icicle);
      // Must run before setContentView, or Android throws.
      requestWindowFeature(Window.FEATURE_NO_TITLE);
  
      LinearLayout ll = (LinearLayout)this.getLayoutInflater().inflate(R.layout.optionspanel, null);
      setContentView(ll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 300));
    }
}
