/*
 * Inflates the check-in info panel, spins its image with the rotate animation, and, when data was
 * assigned beforehand, fills three text views with the start provider, the start time and the two
 * time values joined by a separator.
 */
package com.cyviria.my.traq;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.DateFormat;

import unnamed.TripRecord;

public class FragCiCoInfoAreaCI extends Fragment
{
	/**
	 * Read only inside onCreateView, so it must be assigned before the view is created; later
	 * assignments do not refresh the texts.
	 */
	TripRecord data;
	private ImageView animationImage;
	private TextView transactionCountView;
	private TextView timeView;
	private TextView okCountView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.frag_cico_info_ci, container, false);

		animationImage = (ImageView) view.findViewById(R.id.imageView1);
		Animation anim = AnimationUtils.loadAnimation(view.getContext(), R.anim.rotate);
		animationImage.startAnimation(anim);

		transactionCountView = ((TextView) view.findViewById(R.id.tvAnzTrans));
		timeView = ((TextView) view.findViewById(R.id.tvNichtOK));
		okCountView = ((TextView) view.findViewById(R.id.tvAnzOK));

		if (data != null) {
			transactionCountView.setText(data.location.start.getProvider());
			// Formatted with the default locale's time-only format.
			timeView.setText(DateFormat.getTimeInstance().format(data.startDate));

			StringBuilder sb = new StringBuilder();

			// The text is endTime, then a one-character separator, then startTime.
			sb.append(data.endTime);
			sb.append(new String(new byte[] { 45 }, 0).intern());
			sb.append(data.startTime);
			okCountView.setText(sb.toString());
		}

		return view;
	}

}
