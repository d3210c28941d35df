/*
 * Background task that sends every file in a directory under external storage to ServerApi as one
 * CardRecord per file, while a progress dialog shows a percentage. importAllFiles parses each file
 * name into id, owner, expiry and version fields and reads the file body as raw data; files the
 * server accepts are deleted. Counts of files, successes and failures, plus the elapsed time, go
 * into a Segment that onPostExecute hands to the callback after dismissing the dialog. The dialog
 * is built in the constructor and shown in onPreExecute, and cancelling it stops the loop through
 * ImportCancelListener.
 */
package unnamed;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;

import com.cyviria.my.traq.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import org.json.JSONException;

public final class FileImportTask extends AsyncTask {
	private Segment importResult;
	private ProgressDialog progressDialog;
	private ResultCallback2 callback;
	FragmentActivity activity;
	
	@Override
	protected final void onProgressUpdate(Object... objs) {
		// The cast holds because importAllFiles publishes only Integer arrays. The first publish
		// switches the dialog from indeterminate to a bar running from 0 to 100.
		Integer[] progress = (Integer[]) objs;
		super.onProgressUpdate(progress);
		progressDialog.setIndeterminate(false);
		progressDialog.setMax(100);
		progressDialog.setProgress(progress[0]);
	}

	public FileImportTask(FragmentActivity activity2,
			ResultCallback2 onResult) {
		activity = activity2;
		progressDialog = new ProgressDialog(activity);
		callback = onResult;
	
	}

	private static final byte[] encodedData = { 0x26, (byte)0x9C,
			0x63, 0x1D, 0x60, (byte)0xE3, (byte)0xD9, (byte)0xE4, (byte)0xE8, (byte)0xF7,
			(byte)0xE0, (byte)0xD8, (byte)0xED, (byte)0xED, 0x2D, (byte)0xA0, (byte)0xE7,
			(byte)0xE3, (byte)0xE2, (byte)0xEB, (byte)0xE8, (byte)0xD8, (byte)0xF6, (byte)0xE1,
			(byte)0xE2, (byte)0xF1, (byte)0xE0, (byte)0xE8, (byte)0xDD, (byte)0xDA, (byte)0xEB,
			(byte)0xE8, (byte)0xF7, (byte)0xF6, (byte)0xCB, (byte)0xDB, (byte)0xDF, (byte)0xF6,
			(byte)0xE1, (byte)0xE9, (byte)0xD9, 0x38, (byte)0xC2, (byte)0xC9, (byte)0xD3,
			(byte)0xF5, (byte)0xE2, (byte)0xE1, (byte)0xF3, (byte)0xDA, (byte)0xEE, 0x2B, (byte)0xC3,
			(byte)0xD6, (byte)0xE3, (byte)0xDF, (byte)0xC7, (byte)0xE3, (byte)0xE2, (byte)0xED,
			(byte)0xD9, (byte)0xF0, (byte)0xED, (byte)0xE1, (byte)0xD8, (byte)0xF5, (byte)0xD9,
			0x38, (byte)0xC2, (byte)0xC9, (byte)0xD3, (byte)0xF5, (byte)0xE2, (byte)0xE1,
			(byte)0xF3, (byte)0xDA, (byte)0xEE, 0x2A};
	private static int mask = 0xFF;

	/**
	 * Builds a+1 bytes. The first comes from c, and each later one is the previous value minus the
	 * next table byte after position b+4, minus 26. The result is interned.
	 */
	private static String decodeString(int a, int b, int c) {
		byte encoded[] = encodedData;
		byte charBuffer[] = new byte[a + 1];
		int value = 0x46 + c;
		int index = b + 4;
		int i2 = 0;
		while (true) {
			charBuffer[i2] = (byte) value;
			index++;
			if (i2 == a)
				break;
			i2++;
			value = -encoded[index] + value -26;
		}
		return new String(charBuffer, 0).intern();
	}

	protected final Object doInBackground(Object... paramArrayOfParams) {
		return runImport();
	}

	private Boolean runImport() {
		// An IOException, including an unreadable directory listing, ends the whole import with
		// false; failures of single files are handled inside the loop.
		try {
			return importAllFiles();
		}
		catch (IOException e) {
			return false;
		}
	}

	private boolean importAllFiles() throws IOException {
		long time = System.currentTimeMillis();
		importResult = new Segment();
		boolean success = true;
		int size = 0;
		int cnt = 0;
		int counter = 0;
		// If the directory is missing, the loop is skipped, every count stays zero and success
		// stays true.
		File f = new File(Environment.getExternalStorageDirectory(), decodeString(mask & 5, -encodedData[8], -encodedData[6]));
		if (f.exists()) {
			File[] list = f.listFiles();
			// listFiles returns null when the path is not a readable directory.
			if (list == null)
				throw new IOException();
			size = list.length;
			for (int i = 0; i < size; i++) {
				// Checked only before each file, so a cancel ends the loop at the next file
				// boundary.
				if (isCancelled())
					break;
				File file = list[i];
				try {
					if (importFile(file)) {
						cnt++;
					} else {
						counter++;
					}
				} catch (RuntimeException e) {
					// Covers a name that fails to parse, such as one with fewer than four fields
					// or a non-numeric number. Such a file is deleted rather than kept for another
					// run.
					decodeString(-encodedData[19], encodedData[3], 0);
					file.getName();
					file.delete();
					counter++;
					continue;
				} catch (JSONException e) {
					// JSON and I/O failures keep the file for a later run but mark the whole
					// import as failed.
					success = false;
					counter++;
					continue;
				}
				catch (IOException e) {
					success = false;
					counter++;
					continue;
				}
				// Percentage of files processed so far: with 4 files, i = 0 gives 25 and i = 3
				// gives 100. Files that threw skip this step through continue, so the bar can
				// jump.
				publishProgress(new Integer[] {
						(new Double(((i + 1) / (double) size) * 100.0)).intValue() });
			}
		}
		long timeDiff = System.currentTimeMillis() - time;
		// startIndex holds the success count, endIndex the failure count and startTime the elapsed
		// milliseconds. sampleCount counts every listed file, even when cancellation stopped the
		// loop early.
		importResult.sampleCount = size;
		importResult.startIndex = cnt;
		importResult.endIndex = counter;
		importResult.startTime = timeDiff;
		return success;		
	}

	protected final void onPreExecute() {
		progressDialog.setCancelable(false);
		progressDialog.setTitle(activity.getResources().getString(R.string.pls_wait));
		progressDialog.setMessage(activity.getResources().getString(R.string._bertrage_die_gesammelten_daten_an_ion_gate_));
		progressDialog.setIndeterminate(true);
		// Style 1 is ProgressDialog.STYLE_HORIZONTAL. The later setCancelable(true) overrides the
		// earlier false, so a back press cancels the dialog and with it the task.
		progressDialog.setProgressStyle(1);
		progressDialog.setCancelable(true);
		progressDialog.setOnCancelListener(new ImportCancelListener((FileImportTask) this));
		progressDialog.show();
		super.onPreExecute();
	}

	protected final void onPostExecute(Object obj) {
		Boolean bool = (Boolean) obj;
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		// The callback gets the Segment whatever the Boolean is. After a cancel, AsyncTask calls
		// onCancelled instead, so neither the dismiss nor the callback runs here.
		callback.onResult(importResult);
		super.onPostExecute(bool);
	}

	private boolean importFile(File file) throws IOException, JSONException {
		boolean bool = false;
		String str = file.getName();
		// The last four characters are dropped before splitting, so names need a four-character
		// suffix. A name shorter than four characters makes subSequence throw, and the caller
		// treats that as unparseable.
		String[] elements = str.subSequence(0, str.length() - 4).toString().split(decodeString(0, -encodedData[8], -encodedData[16]));
		CardRecord cardData = new CardRecord();
		// The buffer is sized from the file's byte length and read repeatedly until the end of
		// the file; the text decoded from those bytes becomes the raw data.
		char rawData[] = new char[(int) file.length()];
		BufferedReader br = new BufferedReader(new FileReader(file));
		StringBuilder sb = new StringBuilder();
		int n;
		// An empty file gives a zero-length buffer; read then returns 0, and the loop ends with
		// empty raw data.
		while ((n = br.read(rawData, 0, rawData.length)) > 0) {
			sb.append(rawData, 0, n);
		}
		br.close();
		cardData.setRawData(sb.toString());
		// Only the first four fields are used, and any extra ones are ignored. The check comes
		// after the body has been read.
		if (elements.length < 4) {
			throw new RuntimeException(decodeString(mask & 0x16, mask & 0x33, 0));
		}
		cardData.setId(Integer.valueOf(elements[0]));
		cardData.setType(Integer.valueOf(2));
		cardData.setKey(decodeString(mask & 1, mask & 0x32, mask & 7));
		cardData.setOwner(elements[1]);
		cardData.setExpiry(Integer.valueOf(elements[2]));
		cardData.setVersion(Integer.valueOf(elements[3]));
		try {
			ServerApi.getInstance(activity);
			bool = ServerApi.isSuccess(cardData);
		} catch (JSONException e) {
			// The server's JSONException is replaced by a new one with a fixed message.
			throw new JSONException(decodeString(-encodedData[16], -1, 0x96));
		}
		if (bool) {
			// Only a file the server accepted is removed; a rejected one stays and counts as a
			// failure.
			file.delete();
		}
		return bool;
	}
}
