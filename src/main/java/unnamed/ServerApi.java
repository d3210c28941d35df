/*
 * Wraps the app's server calls: most request methods post a JSON body, sometimes with form fields,
 * through ServerClient and wrap the returned JSON in a response type. Endpoint paths, form keys
 * and constant values come from decode over encodedTable. The request methods, loadSession and
 * isOnline all read the static appContext, which only the constructor sets, so getInstance must
 * run before any of them. fetchBooking and fetchTrip send a preliminary post before their main
 * request, and loadSession picks its form value from a stored preference.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public final class ServerApi extends ServerClient {
	/**
	 * Holds the application context taken in the constructor; it is shared by every static request
	 * method and stays null until getInstance first runs.
	 */
	public static Context appContext;
	private static ServerApi instance = null;

	private ServerApi(Context context) {
		appContext = context.getApplicationContext();
	}

	/**
	 * Synchronized so concurrent first calls create only one instance; later calls ignore their
	 * context argument.
	 */
	public static synchronized ServerApi getInstance(Context context) {
		if (instance == null) {
			instance = new ServerApi(context);
		}
		return instance;
	}

	public static boolean isSuccess(CardRecord cardRecord) throws IOException, JSONException {
		// True only when the response text equals the decoded constant, ignoring case; the same
		// decoded value is the false flag in updateAccount and the preference default in
		// registerDevice and loadSession.
		return ServerClient.readResponseText(ServerClient.postRequest(
				decode(encodedTable[12], encodedTable[431] + 1, 233), null, cardRecord.json.toString(), appContext))
				.equalsIgnoreCase(decode(encodedTable[70], encodedTable[284] - 1, -encodedTable[97]));
	}

	public static BookingResponse fetchBooking(JsonDataHolder jsonDataHolder, ServerRecord serverRecord)
			throws IOException, JSONException {
		// The serverRecord post runs first and its response is ignored; an IOException there stops
		// the method before the booking request.
		ServerClient.postRequest(decode(encodedTable[8], 67, 267), null, serverRecord.json.toString(), appContext);
		JSONObject jsonObject = ServerClient.postForJson(decode(encodedTable[29], 67, 167), null,
				jsonDataHolder.json.toString(), appContext);
		return new BookingResponse(jsonObject);
	}

	public static JsonRecordReader fetchTrip(JsonPayload jsonPayload, ServerRecord serverRecord) throws IOException,
			JSONException {
		// Same preliminary post as fetchBooking, to the same decoded path.
		ServerClient.postRequest(decode(encodedTable[8], 67, 267), null, serverRecord.json.toString(), appContext);
		JSONObject jsonObject = ServerClient.postForJson(decode(encodedTable[52], 67, encodedTable[248]), null,
				jsonPayload.json.toString(), appContext);
		return new JsonRecordReader(jsonObject);
	}

	public static ByteJsonWrapper fetchProfile(JsonHolder jsonHolder) throws IOException, JSONException {
		JSONObject jsonObject = ServerClient.postForJson(decode(encodedTable[52], 67, seedBase | 0x2a), null,
				jsonHolder.json.toString(), appContext);
		return new ByteJsonWrapper(jsonObject);
	}

	public static StringListResponse fetchVehicle(JsonBuilder jsonBuilder) throws IOException, JSONException {
		JSONObject jsonObject = ServerClient.postForJson(decode(encodedTable[28], 67, encodedTable[442]), null,
				jsonBuilder.json.toString(), appContext);
		return new StringListResponse(jsonObject);
	}

	public static JsonStringReader3 fetchFleet(JsonKeys jsonKeys) throws IOException, JSONException {
		JSONObject jsonObject = ServerClient.postForJson(decode(encodedTable[28], 67, 141), null,
				jsonKeys.json.toString(), appContext);
		return new JsonStringReader3(jsonObject);
	}

	public static JsonValueReader fetchReservation(JsonValueWriter jsonValueWriter) throws IOException, JSONException {
		JSONObject jsonObject = ServerClient.postForJson(decode(encodedTable[129], 67, seedBase | 0x10b), null,
				jsonValueWriter.json.toString(), appContext);
		return new JsonValueReader(jsonObject);
	}

	public static JsonTextReader updateAccount(JsonSetterBuilder jsonSetterBuilder, boolean toggleValue,
			String updateText) throws IOException, JSONException {
		ContentValues formData = new ContentValues();
		// Both flag values share base and offset and differ only in the length argument, which
		// sets the first character, so true and false differ in that character by one code point.
		formData.put(decode(encodedTable[144], encodedTable[27], 130),
				toggleValue ? decode(encodedTable[70], encodedTable[284], -encodedTable[97]) : decode(
						encodedTable[70], encodedTable[284] - 1, -encodedTable[97]));
		// The caller's text goes in as a second form field alongside the flag.
		formData.put(decode(encodedTable[200], -encodedTable[343], encodedTable[30]), updateText);
		JSONObject jsonObject = ServerClient.postForJson(decode(encodedTable[60], 67, seedBase | 0xad), formData,
				jsonSetterBuilder.json.toString(), appContext);
		return new JsonTextReader(jsonObject);
	}

	public static JsonHolder2 fetchConfig(JsonRecordBuilder jsonRecordBuilder) throws IOException, JSONException {
		JSONObject jsonObject = ServerClient.postForJson(decode(encodedTable[47], 67, 257), null,
				jsonRecordBuilder.json.toString(), appContext);
		return new JsonHolder2(jsonObject);
	}

	public static JsonItemList registerDevice(ValueRecord valueRecord) throws IOException, JSONException {
		ContentValues formData = new ContentValues();
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(appContext);
		// Sends the stored preference value, or the decoded default when none is stored, as a form
		// field.
		formData.put(decode(encodedTable[138], -encodedTable[390], seedBase | 0x1a8),
				sharedPreferences.getString(decode(encodedTable[12], -encodedTable[390], seedBase | 0xca),
						decode(encodedTable[70], encodedTable[284] - 1, -encodedTable[97])));
		JSONObject jsonObject = ServerClient.postForJson(decode(seedBase, -encodedTable[343], seedBase | 0x16a),
				formData, valueRecord.json.toString(), appContext);
		JsonItemList jsonItemList = new JsonItemList(jsonObject);
		decode(encodedTable[12], encodedTable[31], encodedTable[3]);
		decode(encodedTable[200], encodedTable[138], seedBase | 0xc4);
		jsonItemList.getItems().size();
		return jsonItemList;
	}

	public static ItemListResponse loadSession() throws IOException, JSONException {
		ItemListResponse itemListResponse = null;
		ContentValues formData = new ContentValues();
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(appContext);
		String deviceName = decode(encodedTable[12], -encodedTable[390], seedBase | 0xca);
		String defaultDevice = decode(encodedTable[70], encodedTable[284] - 1, -encodedTable[97]);
		// Same preference key and default as registerDevice.
		String osType = sharedPreferences.getString(deviceName, defaultDevice);
		String os = "";
		try {
			// Only 1, 6, 17 and 34 map to a value; any other number leaves os empty, so no request
			// is sent and null is returned.
			switch (Integer.parseInt(osType)) {
			case 1:
				os = decode(encodedTable[47], encodedTable[33], 390);
				break;
			case 6:
				os = decode(encodedTable[200], encodedTable[59], 398);
				break;
			case 17:
				os = decode(encodedTable[54], encodedTable[11], seedBase | 0x1a5);
				break;
			case 34:
				os = decode(encodedTable[54], encodedTable[9], -encodedTable[97]);
				break;
			}
		} catch (NumberFormatException e) {
			decode(encodedTable[138], seedBase | 0x23, seedBase | 0x69);
			decode(encodedTable[284] - 1, encodedTable[242], 303);
			// A stored value that is not an integer also yields null, without a request.
			return null;
		}
		if (!os.isEmpty()) {
			short osKey = encodedTable[43];
			short existingTag = encodedTable[48];
			formData.put(decode(osKey, existingTag, existingTag | 0x42), os);
			// Uses getStatus with form data only, unlike the other methods, which send a JSON
			// body.
			JSONObject response = ServerClient.parseJsonResponse(ServerClient
					.getStatus(decode(encodedTable[38], -encodedTable[343], 418), formData, appContext));
			itemListResponse = new ItemListResponse(response);
			decode(encodedTable[129], encodedTable[31], encodedTable[308] + 1);
			decode(encodedTable[200], encodedTable[138], seedBase | 0xc4);
			itemListResponse.getItems().size();
		}
		return itemListResponse;
	}

	public static boolean isOnline() {
		ConnectivityManager connectivityManager = (ConnectivityManager) appContext
				.getSystemService(decode(encodedTable[52], encodedTable[52] | 0x22, (encodedTable[52] | 0x22) - 4));
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		// True while a network is connected or still connecting; false when there is no active
		// network.
		return networkInfo != null && networkInfo.isConnectedOrConnecting();
	}

	public static JsonValueReader2 fetchStation(ParamsJsonBuilder paramsJsonBuilder) throws IOException, JSONException {
		JSONObject jsonObject = ServerClient.postForJson(decode(seedBase, 67, encodedTable[284] - 1), null,
				paramsJsonBuilder.json.toString(), appContext);
		return new JsonValueReader2(jsonObject);
	}

	public static JsonSettings2 fetchCar(JsonParams jsonParams) throws IOException, JSONException {
		decode(encodedTable[113], encodedTable[227], seedBase | 0x184);
		JSONObject jsonObject = ServerClient.postForJson(decode(seedBase, 67, encodedTable[8]), null,
				jsonParams.json.toString(), appContext);
		return new JsonSettings2(jsonObject);
	}

	// Builds a string from the running deltas stored in the encoded table.
	public static String decode(int base, int length, int offset) {
		short[] dataRef = encodedTable;

		int arrayOffset = offset + 4;
		// The output holds 29 - base characters, so base must stay below 29: 29 makes an empty
		// array whose first write throws, and larger values give a negative size.
		byte[] decodedBytes = new byte[29 - base];

		// The first character is 48 + length; each later one subtracts encodedTable[arrayOffset]
		// and adds 16, with arrayOffset starting at offset + 4, so base 25 gives 4 characters from
		// 3 entries.
		for (int index = 0, charCode = 48 + length;; charCode = charCode - dataRef[arrayOffset] + 16, arrayOffset++) {
			int currentIndex = index++;
			decodedBytes[currentIndex] = (byte) charCode;

			if (index == decodedBytes.length) {
				break;
			}
		}
		// The zero high byte maps each byte to a char from 0 to 255, and intern returns a shared
		// instance.
		return new String(decodedBytes, 0).intern();
	}

	/**
	 * Delta table read by decode; some entries are also passed as decode arguments, so changing
	 * one entry can change several strings.
	 */
	public static final short[] encodedTable = { 79, -65, 118, 81, 34, 4, 78, -21, 12, 39, 4, 27, 13, 3, 3, 62, 34, 4, 78,
			-21, 12, 39, 4, 27, 13, 3, 3, 61, 15, 6, 24, 19, -3, 35, 18, 33, -5, 33, 9, 77, -39, 13, 11, 26, 38, -7, -3,
			20, 60, -27, 15, 4, 17, 16, 25, 18, -1, 27, 3, 29, 5, 11, 34, 4, 78, -21, 12, 39, -4, 17, 28, -7, 61, 17,
			34, 4, 78, -21, 12, 39, -4, 17, 28, -7, 62, -28, 17, 16, 25, 18, -1, 27, 10, 17, 81, -10, -27, -116, 39,
			138, -14, -1, 80, -5, -24, 82, -22, -17, 35, 3, 26, 5, 13, 14, 87, -10, -27, -116, 39, 138, -2, 20, 7, 6,
			25, 18, -1, 80, -37, 8, 13, 28, 13, 17, 8, 25, 8, 27, 23, 13, 3, 29, 4, 56, 21, 34, 4, 78, -21, 12, 39, 10,
			21, 16, 13, 3, 3, 61, 34, 4, 78, -21, 12, 39, 10, 21, 16, 13, 3, 3, 62, 34, 4, 78, -16, -13, 24, 21, 27, 12,
			39, -2, 15, 34, 13, 3, 3, 2, 4, 21, 18, 33, 32, 34, 4, 78, -21, 12, 37, 10, 22, 4, 20, 12, 17, 10, 18, 19,
			19, 16, 23, -10, 61, -29, 25, 52, -27, -116, 39, 138, 59, 42, 15, 21, -2, 10, 22, 36, 3, 19, 6, 15, 37, -1,
			14, 29, 15, 29, 2, 15, 87, -54, 30, 3, 12, 29, 22, 14, 70, -42, 10, 17, 15, 21, 30, -2, 2, 16, 26, 10, 17,
			34, 4, 78, -21, 12, 35, 7, 26, 27, -3, 34, 4, 78, -21, 12, 39, -4, 17, 28, -7, 62, -30, 25, 1, 3, 32, 34, 4,
			78, -21, 12, 37, 10, 22, 4, 20, 12, 17, 10, 18, 19, 19, 16, 23, -10, 62, -17, 95, -61, 28, -3, 33, 11, 15,
			11, 23, 87, -21, 15, 21, 36, -22, -22, 22, 15, 31, 8, 93, -54, 7, 10, 23, 26, 83, -4, 18, 24, 6, 23, 24, 2,
			85, -49, 17, 22, 11, 10, 46, 5, 5, 19, 21, 19, -3, 27, 10, 17, 18, 25, 9, 50, -7, -3, 20, 29, 4, 24, -4, 18,
			24, 6, 23, 24, 2, 85, -52, 30, 4, 12, 32, 9, -4, 18, 24, 6, 23, 24, 2, 85, -53, 18, 25, 9, -17, 15, 17, 16,
			29, 22, -1, 14, -159, 158, 27, 11, 19, 7, 12, 9, 46, 4, 27, 13, 3, 3, 61, 21, -13, 7, 20, 17, -4, 18, 24, 6,
			23, 24, 2, 85, -36, 65, -37, 33, 1, 13, 15, 22, 7, 23, 2, -155, 154, 14, 15, 21, 30, -22, 22, 17, 16, 18,
			25, 9, 48, -18, 29, -1 };

	/**
	 * Mutable and public; it is used as a decode base and ORed into offsets, so changing it
	 * changes every string decoded with it.
	 */
	public static int seedBase = 16;
};
