/*
 * Picks a date and time with three wheels: a day wheel of 1001 entries centred on the creation
 * day, a cyclic hour wheel and a cyclic minute wheel in 5-minute steps. getSelectedDate turns the
 * three positions into a Date. The OK button returns that date as a formatted string and as
 * milliseconds, and the now button moves the wheels back to the present. A SelectionHolder
 * receives change events from all three wheels.
 */
package com.cyviria.my.traq;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import kankan.wheel.widget.WheelView;

import app.wheel.SelectionHolder;

import unnamed.HourAdapter;
import unnamed.OverlayTimeAdapter;

public class OverlayZeitAuswahl extends Activity {

	/**
	 * Byte table read only by the outer decode; the date pattern and both result keys are built
	 * from it.
	 */
	private static final byte[] ENCODED = {1, -57, -66, -40, 20, -3, -1, -16, -1, -4, 12, 5, 12, 20, -3, -1, -16, -1, -26,
			30, 20, 2, -7, 1, -53, 32, 1, -32, -11, 41, 1, -13, 52, 1};

	private WheelView hourWheel;
	private WheelView minutesWheel;
	private WheelView dayWheel;

	private HourAdapter hourAdapter;
	private MinuteAdapter minuteAdapter;
	private DayAdapter dayAdapter;
	/**
	 * Static and shared by every instance; SimpleDateFormat keeps internal state, so it must be
	 * used by one thread at a time.
	 */
	public static final SimpleDateFormat dateFormat = new SimpleDateFormat( decode(ENCODED[0] - 1, ENCODED[0] - 1, ENCODED[21]).intern() );

	public void btnOKClick( View view ){

		Intent lastResult = getIntent();
		// The date is returned twice, as formatted text and as epoch milliseconds under a second
		// key.
		lastResult.putExtra( decode(ENCODED[4] - 1, ENCODED[0], ENCODED[0] - 1).intern(), dateFormat.format( getSelectedDate() ) );
		lastResult.putExtra( decode(10, ENCODED[0], ENCODED[0]).intern(), getSelectedDate().getTime() );

		setResult( RESULT_OK, getIntent() );
		finish();
	}

	public void btnJetztClick( View view ){

		Calendar calendar = Calendar.getInstance( Locale.GERMANY );
		// Index span/2 (500) is the base day, which is the day the activity was created, not
		// necessarily today's date now.
		int jetzt = dayAdapter.span / 2;

		dayWheel	.setCurrentItem( jetzt, true );
		hourWheel	.setCurrentItem( calendar.get( Calendar.HOUR_OF_DAY ), true );
		// Minutes round down to the step, e.g. 37 / 5 = 7, which shows 35.
		minutesWheel.setCurrentItem( calendar.get( Calendar.MINUTE ) / minuteAdapter.step, true );
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
        setContentView(R.layout.overlay_zeitauswahl);

        hourWheel = (WheelView) findViewById(R.id.hour);
        hourAdapter = new HourAdapter(this);
        hourAdapter.resourceId = R.layout.wheel_item_text;
        hourAdapter.textViewId = R.id.text;
        hourWheel.setViewAdapter(hourAdapter);
        hourWheel.setCyclic(true);

        minutesWheel = (WheelView) findViewById(R.id.mins);
        minuteAdapter = new MinuteAdapter(this);
        minutesWheel.setViewAdapter(minuteAdapter);
        minutesWheel.setCyclic(true);

        // Captured once as the day adapter's base; all day offsets are relative to this moment.
        final Calendar calendar = Calendar.getInstance( Locale.GERMANY );
		dayWheel = (WheelView) findViewById(R.id.day);
        dayAdapter = new DayAdapter(this, calendar);
        dayWheel.setViewAdapter(dayAdapter);
        
        dayWheel.setCurrentItem( dayAdapter.span / 2 );
        hourWheel.setCurrentItem( calendar.get( Calendar.HOUR_OF_DAY ) );
        minutesWheel.setCurrentItem( calendar.get( Calendar.MINUTE ) / minuteAdapter.step );

		// Title is set once from the initial selection; wheel changes alone do not update it here.
		setTitle( dateFormat.format(getSelectedDate()) + getString(R.string.OClock) );
		
		SelectionHolder listener = new SelectionHolder(this);
        dayWheel.addChangingListener(listener);
        hourWheel.addChangingListener(listener);
        minutesWheel.addChangingListener(listener);
    }

	public final Date getSelectedDate(){

		// Example: day item 503, hour 14 and minute item 7 give base plus 3 days at 14:35; seconds
		// and milliseconds stay as in base.
		int dayOffset = ( dayWheel.getCurrentItem() - ( dayAdapter.span / 2 ) );
		// Cloned so adding days does not shift base, which getView also reads.
		final Calendar selectedDate = (Calendar) dayAdapter.base.clone();
		selectedDate.add( Calendar.DAY_OF_YEAR, dayOffset );
		selectedDate.set( Calendar.HOUR_OF_DAY, hourWheel.getCurrentItem() );
		selectedDate.set( Calendar.MINUTE, minutesWheel.getCurrentItem() * minuteAdapter.step );
		
		return selectedDate.getTime();
	}

	// Entschlüsselt eine im Byte-Array abgelegte Zeichenkette
	private static String decode(int indexOffset, int start, int lengthOffset) {
		int index = 23 - indexOffset;
		int length = lengthOffset + 10;
		int value = start + 100;
		byte[] data = ENCODED;
		int pos = 0;
		byte[] out = new byte[length];
		int last = length - 1;
		while (true) {
			out[pos] = (byte) value;
			if (pos++ == last) {
				return new String(out, 0);
			}
			value = data[index] + value - 1;
			index++;
		}
	}

	final class DayAdapter extends OverlayTimeAdapter {

		private static final byte[] FORMAT_DATA = {48, -75, 57, -75, 11, 11, 11, 11, 56, -57};
		/**
		 * Only its low three bits are used: 105 & 7 = 1, so the weekday label calls
		 * decodeFormat(1, 0, 0).
		 */
		private static int decodeSeed = 105;

    	int span;
    	Calendar base;

        protected DayAdapter( OverlayZeitAuswahl context, Calendar calendar) {

			super( context, R.layout.wheel_item_day, 0 ); 
			this.base = calendar;
            this.span = 1000;
		}

        @Override
		public int getCount(){

			// span+1 entries give day offsets from -500 to +500.
			return span+1;
		}

        @Override
		public View getView(int index, View cachedView, ViewGroup parent) {

			final Calendar calendar	= (Calendar)base.clone();
			final int dayOffset 	= ( index - ( span / 2 ) );
			calendar.add( Calendar.DAY_OF_YEAR, dayOffset );

			View v = super.getView(index, cachedView, parent);

			TextView label = (TextView) v.findViewById( R.id.day_weekday );
			// Both labels are set in every branch, so a recycled view never keeps text or colour
			// from another day.
			if(dayOffset==0)
				 label.setText( "" );
			else label.setText( new SimpleDateFormat(decodeFormat(decodeSeed & 7, (decodeSeed & 7) - 1, (decodeSeed & 7) - 1).intern()).format( calendar.getTime()) );

			label = (TextView) v.findViewById( R.id.day_monthday );
			if(dayOffset==0){
				label.setText( R.string.heute );
				label.setTextColor( 0xff0000F0 );
			}
			else {
				label.setTextColor( 0xff111111 );
				final SimpleDateFormat sdf = new SimpleDateFormat(decodeFormat(0, 1, 1).intern());
				label.setText( sdf.format( calendar.getTime()) );
			}
			
			return v;
		}

        @Override
		public String getItem(int index) {
			// Display text comes from getView, so the item string is empty.
			return "";
		}

		// Entschlüsselt ein im Byte-Array abgelegtes Datumsformat
		private static String decodeFormat(int indexOffset, int start, int lengthOffset) {
			int pos = 0;
			int index = 5 - indexOffset * 2;
			int value = start * 8 + 69;
			int length = lengthOffset * 2 + 3;
			byte[] data = FORMAT_DATA;
			byte[] out = new byte[length];
			while (true) {
				index++;
				out[pos] = (byte) value;
				if (++pos == length) {
					return new String(out, 0);
				}
				value = -data[index] + value + 11;
			}
		}
        
	}

	final class MinuteAdapter extends OverlayTimeAdapter {

		/**
		 * 60/step entries; with step 5 that is 12 items labelled 0 to 55, and a step not dividing
		 * 60 would drop the last minutes.
		 */
		int step = 5;

        protected MinuteAdapter(OverlayZeitAuswahl context) {
            super( context, R.layout.wheel_item_text, R.id.text );
            step = 5;
        }

        @Override
        public int getCount()
        {
            return 60/step;
        }

        @Override
        public String getItem(int index)
        {
            return "" + (index*step);
        }
    }
};
