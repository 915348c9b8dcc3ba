/*
 * Collects stateless Android utilities: a connectivity check, sizing a ListView to fit all its
 * rows, opening a URL through an app chooser, and choosing black or white text for a hex
 * background colour.
 */
package com.milator.helper;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.milator.R;

import java.util.List;

public class MilatorHelper {

	private static final String HTTP = "http://";
	private static final String HTTPS = "https://";

	/**
	 * True when there is an active network that is connected or connecting; no active network
	 * gives false.
	 */
	public static boolean isActiveNetwork(Context context) {

		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(
				Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
	}

	/**
	 * Inflates every row through the adapter, measures it with unspecified size and sums the
	 * heights, then adds 40 pixels and one divider height per gap between rows. For example, three
	 * 50-pixel rows with 2-pixel dividers give 150 + 40 + 4 = 194. An empty adapter gives 40 minus
	 * one divider height.
	 */
	public static void setListViewHeightBasedOnChildren(BaseAdapter adapter, ListView listView) {
		int totalHeight = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View listItem = adapter.getView(i, null, listView);
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}
		int divider = 40;
		totalHeight += divider;

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight + (listView.getDividerHeight() * (adapter.getCount() - 1));
		listView.setLayoutParams(params);
	}

	public static void openBrowser(Context context, String url) {
		if (!url.startsWith(HTTP) && !url.startsWith(HTTPS)) {
			url = HTTP + url;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		List<ResolveInfo> resolveInfos = context.getPackageManager().queryIntentActivities(intent, 0);

		if (!resolveInfos.isEmpty()) {
			context.startActivity(Intent.createChooser(intent, context.getString(R.string.intent_chooser_title)));
		}
	}

	/**
	 * Expects #RRGGBB and computes the YIQ brightness (r*299 + g*587 + b*114) / 1000. It returns
	 * opaque black for values of 128 or more, otherwise opaque white. For example, #FFFF00 gives
	 * 225930 / 1000 = 225, so black.
	 */
	public static int getContrastYIQ(String hex_color) {
		int r = Integer.parseInt(hex_color.substring(1, 3), 16);
		int g = Integer.parseInt(hex_color.substring(3, 5), 16);
		int b = Integer.parseInt(hex_color.substring(5, 7), 16);
		int yiq = ((r * 299) + (g * 587) + (b * 114)) / 1000;
		return (yiq >= 128) ? 0xff000000 : 0xffffffff;
	}
}
