/*
 * One round's column in the expanded scoreboard: every constructor inflates the same layout of
 * four score rows, each with a tricks over bid line, into this view so ScoreBoard can fill them by
 * id.
 */
package com.brinotro.spadescardclassic;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

public class ScoreboardRoundColumn extends RelativeLayout {

	public ScoreboardRoundColumn(Context context) {
		super(context);
		Initialize(context);
	}

	public ScoreboardRoundColumn(Context context, int roundNumber) {
		super(context);
		Initialize(context);
	}

	public ScoreboardRoundColumn(Context context, AttributeSet attr) {
		super(context, attr);
		Initialize(context);
	}

	private void Initialize(Context context){
		LayoutInflater inflater = (LayoutInflater) context.getSystemService (Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.scoreboard_round_column, this, true);
	}
}
