/*
 * Shows simple alert dialogs with a single OK button that dismisses them. showErrorDialog maps an
 * exception type to an error message resource and delegates to createErrorDialog. createInfoDialog
 * shows caller-supplied text without a title.
 */
package com.milator.helper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.milator.R;

import java.io.IOException;
import java.sql.SQLException;

import org.json.JSONException;

public class DialogHelper {

	/**
	 * Only IOException, JSONException and SQLException, including their subclasses, produce a
	 * dialog. A null or any other exception shows nothing.
	 */
	public static void showErrorDialog(Context context, Exception e) {
		if (e != null) {
			if (e instanceof IOException) {
				createErrorDialog(context, R.string.err_comm);
			} else if (e instanceof JSONException) {
				createErrorDialog(context, R.string.err_json);
			} else if (e instanceof SQLException) {
				createErrorDialog(context, R.string.err_db);
			}
		}
	}

	/**
	 * Builds and shows the dialog at once; errString is a string resource id, not text.
	 */
	public static void createErrorDialog(Context context, int errString) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context)
				.setTitle(R.string.err_title)
				.setMessage(errString)
				.setNeutralButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		alertDialogBuilder.show();
	}

	public static void createInfoDialog(Context context, String message) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context)
				.setMessage(message)
				.setNeutralButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		alertDialogBuilder.show();
	}
}
