/*
 * Inflates the error info panel and spins its image. When data is set, the status line reports a
 * failed initialisation if startTime is -1, otherwise a failed check-in or check-out depending on
 * flags. The error text starts with a decoded prefix, followed by one message for each recognised
 * bit of count. Each message is preceded by the same separator obtained from TripRecord.decode,
 * and messages appear in the order the bits are tested.
 */
package com.cyviria.my.traq;

import android.content.res.Resources;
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

public class FragCiCoInfoAreaError extends Fragment
{
	private ImageView animationImage;
	/**
	 * Delta table consumed by decodeString.
	 */
	private static final byte[] encoded = new byte[] { 119, -97, 11, 90, -37, -9, -10, 1, -19, -9, -3, -7, 12, -8, -11, -3, 37, 20 };
	private TextView errorView;
	private TextView checkinStatusView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.frag_cico_info_error, container, false);

		this.animationImage = (ImageView) view.findViewById(R.id.imageView1);
		Animation anim = AnimationUtils.loadAnimation(view.getContext(), R.anim.rotate);
		this.animationImage.startAnimation(anim);

		this.checkinStatusView = ((TextView) view.findViewById(R.id.tvCheckinerf));
		this.errorView = ((TextView) view.findViewById(R.id.tvError));

		if (this.data != null) {
			// The -1 sentinel takes priority, and flags is then never consulted.
			if (this.data.startTime == -1) {
				this.checkinStatusView.setText(getActivity().getString(R.string.initialisierung_fehlgeschlagen_));
			} else {
				// Only flags exactly equal to 1 selects check-in; any other value, such as 0 or 3,
				// shows check-out failed.
				boolean intern = (this.data.flags) == 1 ? true : false;

				if (intern) {
					this.checkinStatusView.setText(getResources().getString(R.string.check_in_gescheitert_));
				} else {
					this.checkinStatusView.setText(getResources().getString(R.string.check_out_gescheitert_));
				}
			}

			StringBuilder snap = new StringBuilder();

			snap.append(decodeString(encoded[7] - 1, encoded[7] - 1, encoded[7] - 1).intern());
			Resources module = getResources();

			// each set bit of the error mask adds its message
			String userCardType = "";
			// count is treated as a bit mask. Bits 0 to 9, 11, 12 and 15 are tested; bit 10, bits
			// 13 and 14, and any bit above 15 add nothing.
			int certificate = this.data.count;

			// Comparing the masked value with the bit's own value is the same as testing that the
			// bit is set. For example, count 10 sets bits 1 and 3, producing the timeout message
			// followed by the no-check-in message.
			boolean fp = ((certificate & (1 << 0)) == 1) ? true : false;

			if (fp) {
				StringBuilder arg = new StringBuilder(userCardType);

				// The separator comes before every message, including the first one after the
				// prefix.
				arg.append(TripRecord.decode(-TripRecord.encodedKey[12], -TripRecord.encodedKey[12], -TripRecord.encodedKey[12] - 1).intern());
				arg.append(module.getString(R.string.kartenlesefehler));
				userCardType = arg.toString();
			}

			fp = ((certificate & (1 << 1)) == 2) ? true : false;

			if (fp) {

				StringBuilder arg = new StringBuilder(userCardType);

				arg.append(TripRecord.decode(-TripRecord.encodedKey[12], -TripRecord.encodedKey[12], -TripRecord.encodedKey[12] - 1).intern());
				arg.append(module.getString(R.string.timeout_bei_der_verbindung_zum_server));
				userCardType = arg.toString();
			}

			fp = ((certificate & (1 << 2)) == 4) ? true : false;

			if (fp) {
				StringBuilder arg = new StringBuilder(userCardType);

				arg.append(TripRecord.decode(-TripRecord.encodedKey[12], -TripRecord.encodedKey[12], -TripRecord.encodedKey[12] - 1).intern());

				arg.append(module.getString(R.string.keine_passende_berechtigung));
				userCardType = arg.toString();
			}

			fp = ((certificate & (1 << 3)) == 8) ? true : false;

			if (fp) {

				StringBuilder arg = new StringBuilder(userCardType);

				arg.append(TripRecord.decode(-TripRecord.encodedKey[12], -TripRecord.encodedKey[12], -TripRecord.encodedKey[12] - 1).intern());

				arg.append(module.getString(R.string.es_wurde_noch_kein_check_in_durchgef_hrt));

				userCardType = arg.toString();
			}

			fp = ((certificate & (1 << 4)) == 16) ? true : false;

			if (fp) {

				StringBuilder arg = new StringBuilder(userCardType);

				arg.append(TripRecord.decode(-TripRecord.encodedKey[12], -TripRecord.encodedKey[12], -TripRecord.encodedKey[12] - 1).intern());

				arg.append(module.getString(R.string.es_wurde_bereits_ein_check_in_durchgef_hrt));

				userCardType = arg.toString();
			}

			fp = ((certificate & (1 << 5)) == 32) ? true : false;

			if (fp) {

				StringBuilder arg = new StringBuilder(userCardType);

				arg.append(TripRecord.decode(-TripRecord.encodedKey[12], -TripRecord.encodedKey[12], -TripRecord.encodedKey[12] - 1).intern());

				arg.append(module.getString(R.string.eine_passende_berechtigung_w_re_vorhanden_jedoch_ist_diese_zeitlich_nicht_g_ltig));

				userCardType = arg.toString();
			}

			fp = ((certificate & (1 << 6)) == 64) ? true : false;

			if (fp) {

				StringBuilder arg = new StringBuilder(userCardType);

				arg.append(TripRecord.decode(-TripRecord.encodedKey[12], -TripRecord.encodedKey[12], -TripRecord.encodedKey[12] - 1).intern());

				arg.append(module.getString(R.string.bei_schreiben_der_transaktion_ist_ein_fehler_aufgetreten));

				userCardType = arg.toString();
			}

			fp = ((certificate & (1 << 7)) == 128) ? true : false;

			if (fp) {

				StringBuilder arg = new StringBuilder(userCardType);

				arg.append(TripRecord.decode(-TripRecord.encodedKey[12], -TripRecord.encodedKey[12], -TripRecord.encodedKey[12] - 1).intern());

				arg.append(module.getString(R.string.cico_berechtigung_ist_gesperrt));

				userCardType = arg.toString();
			}

			// Bit 12 is tested before bits 8 and 9, so with count 4352 (4096 + 256) the blocklist
			// message appears before the several-invalid-permissions message.
			fp = ((certificate & (1 << 12)) == 4096) ? true : false;

			if (fp) {

				StringBuilder arg = new StringBuilder(userCardType);

				arg.append(TripRecord.decode(-TripRecord.encodedKey[12], -TripRecord.encodedKey[12], -TripRecord.encodedKey[12] - 1).intern());

				arg.append(module.getString(R.string.applikation_befindet_sich_auf_der_sperrliste_));

				userCardType = arg.toString();
			}

			fp = ((certificate & (1 << 8)) == 256) ? true : false;

			if (fp) {

				StringBuilder arg = new StringBuilder(userCardType);

				arg.append(TripRecord.decode(-TripRecord.encodedKey[12], -TripRecord.encodedKey[12], -TripRecord.encodedKey[12] - 1).intern());

				arg.append(module.getString(R.string.es_sind_mehrere_ung_ltige_cico_berechtigungen_vorhanden));

				userCardType = arg.toString();
			}

			fp = ((certificate & (1 << 9)) == 512) ? true : false;

			if (fp) {

				StringBuilder arg = new StringBuilder(userCardType);

				arg.append(TripRecord.decode(-TripRecord.encodedKey[12], -TripRecord.encodedKey[12], -TripRecord.encodedKey[12] - 1).intern());

				arg.append(module.getString(R.string.keine_g_ltige_haltestelle_im_umkreis_transaktion_nicht_m_glich_));

				userCardType = arg.toString();
			}

			fp = ((certificate & (1 << 11)) == 2048) ? true : false;

			if (fp) {

				StringBuilder arg = new StringBuilder(userCardType);

				arg.append(TripRecord.decode(-TripRecord.encodedKey[12], -TripRecord.encodedKey[12], -TripRecord.encodedKey[12] - 1).intern());
				// Bit 11 appends a second decoded string instead of a string resource.
				arg.append(TripRecord.decode(TripRecord.encodedKey[12] + 1, TripRecord.encodedKey[12] + 1, TripRecord.encodedKey[12] + 1).intern());

				userCardType = arg.toString();
			}

			fp = ((certificate & (1 << 15)) == 32768) ? true : false;

			if (fp) {

				StringBuilder arg = new StringBuilder(userCardType);

				arg.append(TripRecord.decode(-TripRecord.encodedKey[12], -TripRecord.encodedKey[12], -TripRecord.encodedKey[12] - 1).intern());
				arg.append(module.getString(R.string.unbekannter_fehler));

				userCardType = arg.toString();
			}

			// With no recognised bit set, the error text is the prefix alone.
			snap.append(userCardType);

			String infos = snap.toString();

			this.errorView.setText(infos);
		}

		return view;
	}

	/**
	 * Builds a string of 15 + 4 * lengthSeed bytes. The first byte is 70 - 2 * valueSeed, and each
	 * next byte is the previous one minus encoded[j++] minus 6. Because of the post-increment, the
	 * first delta read is at index 4 + 3 * indexSeed itself.
	 */
	private static String decodeString(final int valueSeed, final int indexSeed, final int lengthSeed)
	{
		final byte[] val = new byte[15 + lengthSeed * 4];

		final int max = val.length - 1;
		int i = -1;
		int g = 70 - valueSeed * 2;
		int j = 4 + 3 * indexSeed;

		while (true) {
			i++;
			val[i] = (byte) g;

			if (i == max) {
				break;
			}

			g = (g - encoded[j++]) - 6;
		}

		return new String(val, 0);
	}

	/**
	 * Read only in onCreateView, so it must be set before the view is created.
	 */
	TripRecord data;
}
