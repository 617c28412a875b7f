/*
 * A LinearLayout that slides down into place or slides up while fading out, alternating on each
 * call to toggle. toggle flips isOpen, makes the panel visible and runs an accelerating 2000 ms
 * animation set. Only the closing animation carries collapseListener, which hides the panel with
 * GONE when it ends.
 */
package com.weltavia.iqcentral;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

public class SlidingPanel extends LinearLayout 
{

		
        private int speed = 300;
        /**
         * False at start, so the first toggle opens the panel.
         */
        private boolean isOpen = false;
        private Animation fadeOut = null;

        public SlidingPanel(Context ctxt, AttributeSet attrs)
        {
                super(ctxt, attrs);
                TypedArray a = ctxt.obtainStyledAttributes(attrs, R.styleable.SlidingPanel, 0, 0);
                // Overrides the 300 default, so every toggle lasts 2000 ms.
                speed = 2000;
                a.recycle();
                fadeOut = AnimationUtils.loadAnimation(ctxt, R.anim.fade);
        }
       
        
        public void toggle()
        {
            AnimationSet slideAndOut = new AnimationSet(true);
            
             // Flip the variable to track the state of the drawer
            isOpen = !isOpen;
            this.setVisibility(VISIBLE);
        
            TranslateAnimation ani;
            // Opening starts one panel height above its place and moves down to it; closing moves
            // the other way while fadeOut runs alongside.
            if(isOpen)
                ani = new TranslateAnimation(0,0, -getHeight(), 0);
            else 
            {
                ani = new TranslateAnimation(0, 0,0, -getHeight());
                ani.setAnimationListener(collapseListener);
                slideAndOut.addAnimation(fadeOut);
            }
            slideAndOut.addAnimation(ani);
            
            slideAndOut.setDuration(speed);
            // The set shares this interpolator with its children, so the motion starts slowly and
            // speeds up.
            slideAndOut.setInterpolator(new AccelerateInterpolator(1.0f));
            
            this.startAnimation(slideAndOut);
             
        }
       
        Animation.AnimationListener collapseListener = new Animation.AnimationListener()
        {
                public void onAnimationEnd(Animation animation)
                {
                       // GONE, unlike INVISIBLE, also frees the layout space the panel took.
                       SlidingPanel.this.setVisibility(GONE);
                }
                public void onAnimationRepeat(Animation animation) {}
                public void onAnimationStart(Animation animation) {}
        };

}
