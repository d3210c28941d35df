/*
 * Inflates the transfer-summary panel. When data is set, it picks the two icons and a status text
 * from sampleCount, endIndex and startIndex, starts the rotate animation on the status icon, and
 * then shows the three counts and startTime as plain numbers.
 */
package com.cyviria.my.traq;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import unnamed.Segment;

public class FragCiCoInfoAreaCSV extends Fragment
{
	private ImageView statusIcon;
	private ImageView resultIcon;
	private TextView transactionCountView;
	private TextView notOkView;
	private TextView okCountView;
	private TextView durationView;
	private TextView checkinStatusView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.frag_cico_info_csv, container, false);

		this.statusIcon = (ImageView) view.findViewById(R.id.imageView1);
		this.resultIcon = (ImageView) view.findViewById(R.id.imageView2);

		this.transactionCountView = ((TextView) view.findViewById(R.id.tvAnzTrans));
		this.notOkView = ((TextView) view.findViewById(R.id.tvNichtOK));
		this.okCountView = ((TextView) view.findViewById(R.id.tvAnzOK));
		this.durationView = ((TextView) view.findViewById(R.id.tvDauer));
		this.checkinStatusView = ((TextView) view.findViewById(R.id.tvCheckinerf));

		if (data != null) {
			String checkinStatus = "";

			Drawable statusIconDrawable = null;
			Drawable resultIconDrawable = null;

			// The first true branch wins, and for any values exactly one branch runs. Each status
			// text corresponds to its R.string resource. For example, sampleCount 10, endIndex 3
			// and startIndex 7 takes the third branch, "mostly transferred". endIndex 5 with
			// startIndex 2 takes the fourth, "only partly transferred".
			if (data.sampleCount == 0) {
				statusIconDrawable = getResources().getDrawable(R.drawable.wait);
				resultIconDrawable = getResources().getDrawable(R.drawable.haken_aktiv);
				checkinStatus = getActivity().getString(R.string.keine_daten_vorhanden);
			} else if (data.endIndex == 0) {
				statusIconDrawable = getResources().getDrawable(R.drawable.wait);
				resultIconDrawable = getResources().getDrawable(R.drawable.haken_aktiv);

				checkinStatus = getActivity().getString(R.string.daten_erfolgreich_bertragen);
			} else if (data.endIndex < data.startIndex) {
				statusIconDrawable = getResources().getDrawable(R.drawable.waiterror);
				resultIconDrawable = getResources().getDrawable(R.drawable.haken_aktiv);

				checkinStatus = getActivity().getString(R.string.daten_gr_tenteils_bertragen);
			} else if (data.endIndex >= data.startIndex && data.startIndex != 0) {
				statusIconDrawable = getResources().getDrawable(R.drawable.waiterror);
				resultIconDrawable = getResources().getDrawable(R.drawable.haken_aktiv);

				checkinStatus = getActivity().getString(R.string.daten_nur_teilweise_bertragen);
			} else if (data.startIndex == 0) {
				statusIconDrawable = getResources().getDrawable(R.drawable.waiterror);
				resultIconDrawable = getResources().getDrawable(R.drawable.ungueltig);

				checkinStatus = getActivity().getString(R.string.daten_nicht_bertragen);
			}

			this.checkinStatusView.setText(checkinStatus);
			this.statusIcon.setImageDrawable(statusIconDrawable);
			this.resultIcon.setImageDrawable(resultIconDrawable);
			// Unlike the icon setup, the animation starts only when data is present.
			Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate);
			this.statusIcon.startAnimation(anim);

			this.transactionCountView.setText(String.valueOf(data.sampleCount));
			this.notOkView.setText(String.valueOf(data.endIndex));
			this.okCountView.setText(String.valueOf(data.startIndex));

			this.durationView.setText(String.valueOf(data.startTime));
		}

		return view;
	}

	/**
	 * Public and read once in onCreateView, so it must be set before the view is built.
	 */
	public Segment data;
}
