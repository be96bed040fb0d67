/*
 * A column of bag digits shown leftmost in the expanded scoreboard; each constructor inflates its
 * layout into this view, so ScoreBoard can find the four row labels by id at once.
 */
package com.brinotro.spadescardclassic;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

public class ScoreboardBagsColumn extends RelativeLayout {

	public ScoreboardBagsColumn(Context context) {
		super(context); 
		Initialize(context);
	}
	
	public ScoreboardBagsColumn(Context context, AttributeSet attr) {
		super(context, attr);
		Initialize(context);
	}
	
	private void Initialize(Context context){
		LayoutInflater inflater = (LayoutInflater) context.getSystemService (Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.scoreboard_bags_column, this, true);
	}
}
