/*
 * Turns SubRip subtitle text into SubRipItem objects. Blank-line separators are normalized, the
 * text is split into blocks, and each block is parsed for its number, its time range and its first
 * text line. Times become seconds. Blocks that fail the shape checks give null and are dropped,
 * but a bad number or time throws NumberFormatException out of parseSubRipContent.
 */
package com.dallario.show.muse.lesson;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class SubRipParser {
	static final String TAG = SubRipParser.class.getSimpleName();

	public static List<SubRipItem> parseSubRipContent(String subRipContent) {
		List<SubRipItem> subRipItems = new ArrayList<SubRipItem>();
		// Turns CRLF blank lines and runs of three newlines into plain double newlines, so the
		// split below finds every block boundary.
		subRipContent = subRipContent.replaceAll("\n\r\n", "\n\n");
		subRipContent = subRipContent.replaceAll("\n\n\n", "\n\n");
		String[] textBlocks = subRipContent.split("\n\n");
		Log.v("subrip","textbolck length"+textBlocks.length);
		for(int i = 0; i < textBlocks.length; i++) {
		
			SubRipItem subRipItem = SubRipParser.parseSubRipItem(textBlocks[i]);
			if (subRipItem != null) {
				subRipItems.add(subRipItem);
			}
		}

		return subRipItems;
	}

	public static SubRipItem parseSubRipItem(String subRipItemText) {
		String[] rows = subRipItemText.split("\n");
		// A block needs at least a number row, a time row and a text row.
		if (rows.length < 3) {
			return null;
		}
		for (int i = 0; i < rows.length; i++) {
			// Strips carriage returns left over from CRLF line endings.
			rows[i] = rows[i].replaceAll("\\r", "");
		}
		
		String numberStr = rows[0];
		/// 删除utf8带来的多余字符
		char[] cs = numberStr.toCharArray();
		if (cs.length == 0) {
			return null;
		}
		if (cs[0] == 65279) {
			numberStr = String.copyValueOf(cs, 1, cs.length - 1);	
		}
		int number = Integer.parseInt(numberStr);
		String[] timeIntervalStrs = rows[1].split("-->");
		// Only the first text row is kept; further lines of a multi-line cue are ignored.
		String cText = rows[2];
		if (timeIntervalStrs.length != 2) {
			return null;
		}
		
		String startTimeStr = timeIntervalStrs[0].replaceAll(" ", "").replaceAll("\n", "");
		String endTimeStr = timeIntervalStrs[1].replaceAll(" ", "").replaceAll("\n", "");
		double startTime = SubRipParser.timeIntervalFromSubRipTimeString(startTimeStr);
		double endTime = SubRipParser.timeIntervalFromSubRipTimeString(endTimeStr);

		SubRipItem subRipItem = new SubRipItem();
		subRipItem.setItemNumber(number);
		subRipItem.setStartTime(startTime);
		subRipItem.setEndTime(endTime);
		subRipItem.setText(cText);

		return subRipItem;
	}

	private static double timeIntervalFromSubRipTimeString(String timeString) {
		String[] timeComponents = timeString.split(",");
		int miliseconds = 0;
		// Without a comma part, the milliseconds stay 0.
		if (timeComponents.length == 2) {
			miliseconds = Integer.parseInt(timeComponents[1]);
		}
		
		String[] hourMinSec = timeComponents[0].split(":");
		int hour = Integer.parseInt(hourMinSec[0]);
		int minute = Integer.parseInt(hourMinSec[1]);
		int second = Integer.parseInt(hourMinSec[2]);
		
		// For example, 01:02:03,450 gives 3600 + 120 + 3 + 0.45 = 3723.45.
		double timeInterval = hour * 60 * 60 + minute * 60 + second + (double)miliseconds / 1000.0;

		return timeInterval;
	}
}
