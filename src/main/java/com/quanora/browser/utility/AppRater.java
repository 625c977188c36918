/*
 * Decides when to ask users of two partner apps to rate the app and shows a styled three-button
 * dialog. app_launched counts launches in a private preferences file and, once enough launches and
 * days have passed, resets the counters and calls showRateDialog with its still-open editor; the
 * dialog buttons record an answer through saveResult, and any stored answer stops all further
 * prompting. The dialog is shown at most twice in total, and reinitSharedPreferences clears every
 * stored key so the whole cycle starts again.
 */
package com.quanora.browser.utility;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanora.Utils.Utils;
import com.quanora.browser.R;

public class AppRater {

	/**
	 * Name of the preferences file holding the counters, the first-launch date and the answer.
	 */
	private final static String CONFIG_NAME = "apprater";
	/**
	 * Minimum wait after the stored first-launch date: 5 * 24 * 60 * 60 * 1000 = 432,000,000 ms,
	 * which still fits in an int.
	 */
	private final static int DAYS_UNTIL_PROMPT = 5;
	/**
	 * Launches needed since the last reset before the dialog can appear; the counter goes back to
	 * 0 each time it is shown.
	 */
	private final static int LAUNCHES_UNTIL_PROMPT = 3;
	/**
	 * Cap on how many times the dialog is shown; the total is only saved when it is shown.
	 */
	private final static int MAX_LAUNCHES = 2;

	private static String DATE_FIRSTLAUNCH_RATING = "date_firstlaunch";
	private static String LAUNCH_COUNT_RATING = "launch_count_rating";
	private static String TOTAL_LAUNCH_COUNT_RATING = "total_launch_count_rating";
	private static String RESULT_RATING = "result";
	
	/**
	 * Values saved under RESULT_RATING; 0, the default, means no answer yet.
	 */
	private static int RESULT_POSITIVE = 1;
	private static int RESULT_NEUTRAL = 2;
	private static int RESULT_NEGATIVE = 3;

	public static void app_launched(final Context mContext, String partnerCode) {
		// Other partner codes skip rating entirely; a null partnerCode throws here.
		boolean isAACApps = partnerCode.equals("HOLLY")|| partnerCode.equals("SKY");
		if (isAACApps) {
			SharedPreferences prefs = mContext.getSharedPreferences(CONFIG_NAME, 0);
			int resultValue=prefs.getInt(RESULT_RATING, 0);
			// Any recorded button choice, positive or not, ends prompting until
			// reinitSharedPreferences runs.
			if(resultValue !=0) {
				return;
			}


			final Editor editor = prefs.edit();
			// Read plus one but written only when the dialog is shown, so ordinary launches leave
			// the total unchanged.
			long totalLaunchCount =  prefs.getLong(TOTAL_LAUNCH_COUNT_RATING, 0) + 1;
			long launchCount = prefs.getLong(LAUNCH_COUNT_RATING, 0) + 1;
			editor.putLong(LAUNCH_COUNT_RATING, launchCount);
			Long date_firstLaunch = prefs.getLong(DATE_FIRSTLAUNCH_RATING, 0);
			// The first counted launch stamps the start of the waiting period.
			if (date_firstLaunch == 0) {
				date_firstLaunch = System.currentTimeMillis();
				editor.putLong(DATE_FIRSTLAUNCH_RATING, date_firstLaunch);
			}

			// Example: first launch on day 0 gives count 1; the third launch on day 6 has count 3
			// and is past the 5-day wait, so the dialog opens and total becomes 1. Wait and count
			// then restart from that moment, the next show makes total 2, and a third is blocked
			// because the total would be 3.
			if (totalLaunchCount <= MAX_LAUNCHES && launchCount >= LAUNCHES_UNTIL_PROMPT) {
				// When enough launches happened but fewer than five days passed, the count keeps
				// rising and the dialog opens on the first launch after the wait.
				if (System.currentTimeMillis() >= date_firstLaunch + (DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000)) {
					editor.putLong(TOTAL_LAUNCH_COUNT_RATING, totalLaunchCount);
					editor.putLong(DATE_FIRSTLAUNCH_RATING, System.currentTimeMillis());
					editor.putLong(LAUNCH_COUNT_RATING, 0);
					// The editor is shared with the dialog: the commit below writes the reset
					// counters right away, and a later button click commits the answer through the
					// same editor.
					showRateDialog(mContext, editor, partnerCode);
				}
			}
			editor.commit();
		}
	}

	public static void reinitSharedPreferences(final Context mContext){
		SharedPreferences prefs = mContext.getSharedPreferences(CONFIG_NAME, 0);
		final Editor editor = prefs.edit();
		editor.remove(RESULT_RATING);
		editor.remove(TOTAL_LAUNCH_COUNT_RATING);
		editor.remove(LAUNCH_COUNT_RATING);
		editor.remove(DATE_FIRSTLAUNCH_RATING);
		editor.commit();
	}

	public static void showRateDialog(final Context mContext, final Editor editor, final String partnerCode)
	{
		// HOLLY gets its own theme; every other code reaching here uses the Sky theme.
		AlertDialog.Builder dialog = null;
		if(partnerCode.equals("HOLLY")){
			dialog = new AlertDialog.Builder(mContext, R.style.HollyDialogTheme);
		}else{
			dialog = new AlertDialog.Builder(mContext, R.style.SkyDialogTheme);
		}


		TextView titleView = new TextView(mContext);
		titleView.setTextColor(Color.BLACK);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		titleView.setTypeface(Typeface.DEFAULT);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(40, 30, 40, 0);

		// Padding and margins are raw pixel values, not scaled for screen density.
		titleView.setPadding(/*Left*/70, /*Top*/70, /*right*/ 70,     /*Bottom*/0);
		titleView.setLayoutParams(params);

		titleView.setText("Dialog");
		titleView.setGravity(Gravity.LEFT);

		// Replaces the placeholder text set above with the localized title filled with the
		// partner's app name.
		titleView.setText(String.format(mContext.getString(R.string.rate_title), Util.GetAppName(partnerCode)));

		dialog.setCustomTitle(titleView);
		dialog.setMessage(mContext.getString(R.string.rate_txt));
		dialog.setPositiveButton(R.string.tiptop, new OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// The answer is committed before the store listing is opened through a market URI
				// for the partner's package, so prompting stops whatever the user does there.
				saveResult(editor,RESULT_POSITIVE);
				dialog.dismiss();
				mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + GetPackageName(partnerCode))));
			}

		});
		dialog.setNegativeButton(R.string.decent, new OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// Negative and neutral answers open the app's own contact deep link, ending in 1
				// for the negative choice and 2 for the neutral one.
				saveResult(editor,RESULT_NEGATIVE);
				dialog.dismiss();

				mContext.startActivity(new Intent(
						Intent.ACTION_VIEW,
						Uri.parse(Utils.getDeepLinkScheme(mContext) + "://link/contact/1")
				));
			}

		});
		dialog.setNeutralButton(R.string.couldBeBetter, new OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				saveResult(editor,RESULT_NEUTRAL);
				dialog.dismiss();
				mContext.startActivity(
						new Intent(
								Intent.ACTION_VIEW,
								Uri.parse(Utils.getDeepLinkScheme(mContext) + "://link/contact/2")
						)
				);
			}
		});
		AlertDialog alert = dialog.create();

		// The buttons are fetched after show(), once the dialog has created them.
		alert.show();

		final Button positiveButton = alert.getButton(DialogInterface.BUTTON_POSITIVE);
		final Button neutralButton = alert.getButton(DialogInterface.BUTTON_NEUTRAL);
		final Button negativeButton = alert.getButton(DialogInterface.BUTTON_NEGATIVE);

		if(partnerCode.equals("HOLLY")){
			positiveButton.setBackgroundResource(R.color.hollystar);
			neutralButton.setBackgroundResource(R.color.hollystar);
			negativeButton.setBackgroundResource(R.color.hollystar);
		}
		else{
			positiveButton.setBackgroundResource(R.color.sky);
			neutralButton.setBackgroundResource(R.color.sky);
			negativeButton.setBackgroundResource(R.color.sky);
		}

		// The cast relies on the dialog placing its buttons in a LinearLayout; each button is
		// stretched to full width and centered.
		LinearLayout.LayoutParams positiveButtonLL = (LinearLayout.LayoutParams) positiveButton.getLayoutParams();
		positiveButtonLL.setMargins(70, 50, 70, 0);
		positiveButtonLL.gravity = Gravity.CENTER;
		positiveButtonLL.width = ViewGroup.LayoutParams.MATCH_PARENT;
		positiveButtonLL.height = ViewGroup.LayoutParams.WRAP_CONTENT;

		positiveButton.setLayoutParams(positiveButtonLL);

		LinearLayout.LayoutParams neutralButtonLL = (LinearLayout.LayoutParams) neutralButton.getLayoutParams();
		neutralButtonLL.setMargins(70, 30, 70, 30);
		neutralButtonLL.gravity = Gravity.CENTER;
		neutralButtonLL.width = ViewGroup.LayoutParams.MATCH_PARENT;
		neutralButtonLL.height = ViewGroup.LayoutParams.WRAP_CONTENT;

		neutralButton.setLayoutParams(neutralButtonLL);

		LinearLayout.LayoutParams negativeButtonLL = (LinearLayout.LayoutParams) negativeButton.getLayoutParams();
		negativeButtonLL.setMargins(70, 30, 70, 0);
		negativeButtonLL.gravity = Gravity.CENTER;
		negativeButtonLL.width = ViewGroup.LayoutParams.MATCH_PARENT;
		negativeButtonLL.height = ViewGroup.LayoutParams.WRAP_CONTENT;

		negativeButton.setLayoutParams(negativeButtonLL);
	}

	private static String GetPackageName(String partner){
		// Any partner other than HOLLY maps to the Sky package.
		return partner.equals("HOLLY") ? "com.hollystar" : "quanora.sky.sport";
	}

	/**
	 * Commits at once because this runs from a click, after app_launched has already committed the
	 * same editor.
	 */
	private static void saveResult(final Editor editor,final int result){
		editor.putInt(RESULT_RATING, result);
		editor.commit();
	}

}
