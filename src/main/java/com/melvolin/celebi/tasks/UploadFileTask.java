package com.melvolin.celebi.tasks;

import android.app.Activity;
import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.melvolin.celebi.api.VolleyRequests;
import com.melvolin.celebi.listeners.ResponseListener;
import com.melvolin.celebi.models.GenericResponse;
import com.melvolin.celebi.utils.Constants;
import com.melvolin.celebi.utils.Copier;
import com.melvolin.celebi.utils.FileUtil;
import com.melvolin.celebi.utils.MimeUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Uploads one file as a multipart/form-data POST, outside the Volley queue. The answer comes in
 * the server's success/data envelope: success passes the data as text to the listener, an
 * invalid token is refreshed first and then reported as "100" so the caller can retry, and any
 * other failure passes its error code, or null when no answer could be read.
 */
public class UploadFileTask extends BaseTask<GenericResponse> {

	/**
	 * Parts are separated by CRLF, as multipart/form-data requires.
	 */
	private static final String CRLF = "\r\n";
	private static final String DASHES = "--";

	private final Activity activity;
	private final String url;
	private final ResponseListener<String> listener;
	private final HashMap<String, String> headers;
	private final String filePath;
	private final HashMap<String, String> fields = new HashMap<>();

	public UploadFileTask(Activity activity, String url, ResponseListener<String> listener,
						  HashMap<String, String> headers, String filePath) {
		this.activity = activity;
		this.url = url;
		this.listener = listener;
		this.headers = headers;
		this.filePath = filePath;
	}

	/**
	 * venueId goes along as the form field "venueId".
	 */
	public UploadFileTask(Activity activity, String url, ResponseListener<String> listener,
						  HashMap<String, String> headers, String filePath, int venueId) {
		this(activity, url, listener, headers, filePath);
		// Sent as a text part named "venueId"; the plain constructor sends no fields.
		fields.put("venueId", String.valueOf(venueId));
	}

	/**
	 * Sends the fields, then the file as the part "file", and returns the parsed answer. Fields
	 * with a null value are left out.
	 */
	@Nullable
	static GenericResponse upload(String url, Map<String, String> headers, String filePath,
								  Map<String, String> fields) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			for (Map.Entry<String, String> header : headers.entrySet()) {
				connection.setRequestProperty(header.getKey(), header.getValue());
			}
			// This boundary must be the one written between the parts below, or the server cannot
			// split the body.
			connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + VolleyRequests.BOUNDARY);

			File file = new File(filePath);
			String mimeType = MimeUtils.guessMimeTypeFromExtension(FileUtil.getExtension(filePath));
			// The output stream closes at the end of this block, so the whole body is sent before
			// the response code is read.
			try (OutputStream out = connection.getOutputStream(); InputStream in = new FileInputStream(file)) {
				for (Map.Entry<String, String> field : fields.entrySet()) {
					if (field.getValue() != null) {
						write(out, DASHES + VolleyRequests.BOUNDARY + CRLF
								+ "Content-Disposition: form-data; name=\"" + field.getKey() + "\"" + CRLF + CRLF
								+ field.getValue() + CRLF);
					}
				}
				write(out, DASHES + VolleyRequests.BOUNDARY + CRLF
						+ "Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"" + CRLF
						+ "Content-Type: " + (mimeType != null ? mimeType : "application/octet-stream") + CRLF + CRLF);
				Copier.copy(in, out);
				// The CRLF ends the file bytes; the boundary with two trailing dashes closes the
				// body.
				write(out, CRLF + DASHES + VolleyRequests.BOUNDARY + DASHES + CRLF);
			}

			// Status 400 and above is read from the error stream, which may be null; this method
			// then returns null and the caller reports onError(null).
			InputStream answer = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
			if (answer == null) {
				return null;
			}
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			try (InputStream in = answer) {
				Copier.copy(in, body);
			}
			// Malformed JSON throws JsonParseException, which executeRequest also turns into null.
			return new Gson().fromJson(body.toString("UTF-8"), GenericResponse.class);
		} finally {
			// Runs on every path, including a failed write or parse.
			connection.disconnect();
		}
	}

	private static void write(OutputStream out, String text) throws IOException {
		// Field values and file names are encoded as UTF-8.
		out.write(text.getBytes("UTF-8"));
	}

	@Override
	public GenericResponse executeRequest() {
		try {
			return upload(url, headers, filePath, fields);
		} catch (IOException | JsonParseException e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public void afterExecute(@Nullable GenericResponse response) {
		if (response == null) {
			listener.onError(null);
		} else if (response.getSuccess()) {
			// Any data type is passed on as text; success without data passes null.
			listener.onSuccess(response.getData() != null ? String.valueOf(response.getData()) : null);
		} else if (Constants.INVALID_TOKEN.equals(response.getErrorCode())) {
			VolleyRequests.refreshToken(activity, listener);
		} else {
			listener.onError(response.getErrorCode());
		}
	}
}
