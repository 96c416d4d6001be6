package com.cynezo.android.jeeves.ui;

import android.graphics.Color;

import org.apache.commons.lang.time.FastDateFormat;

import java.text.DecimalFormat;

/**
 * Static formatting of ISK amounts, dates, durations and skill points, the colours that go with
 * them, and HTML pages for the web views.
 */
public final class FormatHelper {
	/**
	 * One day in milliseconds: 24 * 3,600 * 1,000 = 86,400,000.
	 */
	private static final long DAY = 24L * 3600L * 1000L;

	/** Page style when the caller gives none: light text on the dark, transparent views. */
	private static final String DEFAULT_CSS = "body {color: white; background-color: transparent;}\n"
			+ "a:link, a:visited {color: #ffa500;}\n";

	private FormatHelper() {}

	/**
	 * Colour of a remaining (training queue) time: red when it is over, yellow under a day, green
	 * beyond.
	 */
	public static int getDurationColor(long millis) {
		// Zero counts as over, so a time that ends exactly now is red.
		if (millis <= 0)
			return Color.RED;
		return (millis < DAY) ? Color.YELLOW : Color.GREEN;
	}

	/** Red when the clone no longer covers the skill points, white otherwise. */
	public static int getCloneColor(long skillPoints, long cloneSkillPoints) {
		// Equal counts are still covered and stay white.
		return (skillPoints > cloneSkillPoints) ? Color.RED : Color.WHITE;
	}

	public static String formatHTML(String body) {
		return formatHTML(body, DEFAULT_CSS);
	}

	public static String formatHTML(String body, String css) {
		// Body and css go in unchanged, so they must already be valid HTML and CSS.
		return "<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\"/>"
				+ "<style type=\"text/css\">" + css + "</style></head><body>" + body + "</body></html>";
	}

	public static final class Currency {
		private Currency() {}

		/** e.g. "1,234,567.89 ISK" */
		public static String LONG(double isk) {
			return new DecimalFormat("#,##0.00").format(isk) + " ISK";
		}

		/** e.g. "1.2M"; signed puts a "+" before positive amounts. */
		public static String SHORT(double isk, boolean signed) {
			final double abs = Math.abs(isk);
			String text;
			// The thresholds test the absolute value, so negative amounts scale the same way:
			// -2,500,000 gives "-2.5M".
			if (abs >= 1e9)
				text = new DecimalFormat("0.#").format(isk / 1e9) + "B";
			else if (abs >= 1e6)
				text = new DecimalFormat("0.#").format(isk / 1e6) + "M";
			else if (abs >= 1e3)
				text = new DecimalFormat("0.#").format(isk / 1e3) + "K";
			else
				text = new DecimalFormat("0.##").format(isk);
			// Only a plus sign is added here; negative amounts already carry the minus from
			// DecimalFormat.
			return (signed && isk > 0) ? "+" + text : text;
		}
	}

	public static final class Date {
		private Date() {}

		public static final FastDateFormat MEDIUM = FastDateFormat.getInstance("MMM d, yyyy");
		public static final FastDateFormat SHORT = FastDateFormat.getInstance("MMM d");
		private static final FastDateFormat LONG = FastDateFormat.getInstance("EEEE, MMMM d, yyyy");

		public static String LONG(long when) {
			return LONG.format(when);
		}
	}

	public static final class DateTime {
		private DateTime() {}

		private static final FastDateFormat LONG = FastDateFormat.getInstance("MMM d, yyyy HH:mm");
		private static final FastDateFormat LONG_SECONDS = FastDateFormat.getInstance("MMM d, yyyy HH:mm:ss");
		private static final FastDateFormat MEDIUM = FastDateFormat.getInstance("MMM d, HH:mm");

		/** seconds: the ticking clocks (the EVE time) show seconds. */
		public static String LONG(long when, boolean seconds) {
			return (seconds ? LONG_SECONDS : LONG).format(when);
		}

		public static String MEDIUM(long when) {
			return MEDIUM.format(when);
		}
	}

	public static final class Duration {
		private Duration() {}

		/** e.g. "2d 3h 4m 5s"; zero or less gives "0s". */
		public static String LONG(long millis) {
			return format(millis, 4);
		}

		/** The two largest units, e.g. "2d 3h". */
		public static String SHORT(long millis) {
			return format(millis, 2);
		}

		private static String format(long millis, int parts) {
			// For example, 93,784,000 ms gives 1 day, 26 % 24 = 2 h, 1,563 % 60 = 3 m and 93,784 %
			// 60 = 4 s.
			final long[] values = { millis / DAY, millis / 3600000L % 24, millis / 60000L % 60, millis / 1000L % 60 };
			final String[] units = { "d", "h", "m", "s" };
			final StringBuilder text = new StringBuilder();
			for (int i = 0; i < values.length && parts > 0; i++) {
				// Leading zero units are skipped, but zeros after the first shown unit are kept,
				// so SHORT of exactly one day gives "1d 0h". Negative input skips every unit and
				// ends as "0s".
				if (values[i] <= 0 && text.length() == 0)
					continue;
				if (text.length() > 0)
					text.append(' ');
				text.append(values[i]).append(units[i]);
				--parts;
			}
			return (text.length() == 0) ? "0s" : text.toString();
		}
	}

	public static final class SkillPoint {
		private SkillPoint() {}

		/** e.g. "1,234,567 SP" */
		public static String LONG(long sp) {
			return new DecimalFormat("#,##0").format(sp) + " SP";
		}

		/** e.g. "1,000 / 5,000 SP" */
		public static String LONG(long sp, long endSp) {
			return new DecimalFormat("#,##0").format(sp) + " / " + LONG(endSp);
		}
	}
}
