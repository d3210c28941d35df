/*
 * Inflates the check-out info panel and starts the rotate animation on its image. When data is
 * set, it shows a route as start provider, separator and end provider, falling back to the
 * "unknown" string when there is no start location. It also shows the trip duration as hours,
 * minutes and seconds, and endTime and startTime joined by a second separator.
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

import unnamed.TripRecord;

public class FragCiCoInfoAreaCO extends Fragment
{
	/**
	 * Delta table consumed by decodeString.
	 */
	private static final byte[] encoded = new byte[] { 44, -122, 59, 105, -7, 2, -46, 46, 25, -7, 2, -46, 46, 25, -7, 2, -46, -9, 17 };
	private ImageView animationImage;
	private TextView transactionView;
	private TextView durationView;
	private TextView okCountView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.frag_cico_info_co, container, false);

		this.animationImage = (ImageView) view.findViewById(R.id.imageView1);
		Animation anim = AnimationUtils.loadAnimation(view.getContext(), R.anim.rotate);
		this.animationImage.startAnimation(anim);

		this.transactionView = ((TextView) view.findViewById(R.id.tvAnzTrans));
		this.durationView = ((TextView) view.findViewById(R.id.tvNichtOK));
		this.okCountView = ((TextView) view.findViewById(R.id.tvAnzOK));

		// data is read only here, so it must be assigned before the view is created.
		if (data != null) {
			if (data.location.start != null) {
				StringBuilder sb = new StringBuilder();
				sb.append(data.location.start.getProvider());
				sb.append(decodeString(12, 0, 11).intern());
				// The end location is read in both branches without a check, so it must be
				// non-null whenever data is set.
				sb.append(data.location.end.getProvider());
				this.transactionView.setText(sb.toString());
			} else {
				StringBuilder sb = new StringBuilder();
				sb.append(getResources().getString(R.string.unbekannt));
				sb.append(decodeString(12, 0, 11).intern());
				sb.append(data.location.end.getProvider());
				this.transactionView.setText(sb.toString());
			}

			if (data.startDate != null) {

				// endDate is read under the startDate check alone, so it must be set whenever
				// startDate is.
				final long startTime = data.endDate.getTime();
				final long finishTime = data.startDate.getTime();
				// The difference is in milliseconds. For example, 3,725,000 ms gives sec = 3725 %
				// 60 = 5, min = 62 % 60 = 2 and hr = 1.
				final long duration = startTime - finishTime;
				final long sec = duration / 1000 % 60;
				final long min = duration / (60 * 1000) % 60;
				final long hr = duration / (60 * 60 * 1000);

				// The decoded format string receives three long arguments in the order hours,
				// minutes, seconds.
				this.durationView.setText(String.format(decodeString(-1, 5, 0).intern(), hr, min, sec));

			} else {
				// Without a startDate, no duration is computed and the "unknown" string is shown.
				this.durationView.setText(getResources().getString(R.string.unbekannt));
			}

			StringBuilder sb = new StringBuilder();

			sb.append(data.endTime);
			sb.append(decodeString(-1, 13, 13).intern());
			sb.append(data.startTime);

			this.okCountView.setText(sb.toString());
		}

		return view;
	}

	/**
	 * Builds a string of 14 - lengthSeed bytes, where lengthSeed must be below 14. The first byte
	 * is 32 + valueSeed, and each next byte is the previous one minus encoded[++j] plus 4, reading
	 * from index 5 + indexSeed onward.
	 */
	private static String decodeString(final int indexSeed, final int valueSeed, final int lengthSeed)
	{
		final byte[] val = new byte[14 - lengthSeed];

		final int max = val.length - 1;
		int i = -1;
		int g = 32 + valueSeed;
		int j = 4 + indexSeed;

		while (true) {
			i++;
			val[i] = (byte) g;

			if (i == max) {
				break;
			}

			g = (g - encoded[++j]) + 4;
		}

		return new String(val, 0);
	}

	TripRecord data;
}
