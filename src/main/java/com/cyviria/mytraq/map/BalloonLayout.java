package com.cyviria.mytraq.map;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The balloon that a tapped stop of the route map shows above the stop: its name, its time and
 * the navigate link (layout balloon).
 */
public class BalloonLayout extends LinearLayout {

	/**
	 * Layout inflation calls this constructor with the XML attributes.
	 */
	public BalloonLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
