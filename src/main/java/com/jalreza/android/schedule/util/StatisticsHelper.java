/*
 * Builds a report of the scheduled tasks between two dates in one of three forms: an HTML table,
 * semicolon-separated CSV text, or a landscape A4 PDF document. Each report method first calls
 * calculateStatistics, which reloads the categories and the tasks in range and sorts the tasks by
 * date. It then walks the tasks once, emitting one row per task with date, planned start and end,
 * category, title, planned and actual duration, plus notes when the "statistics_notes" setting is
 * true. The PDF path keeps its drawing state in fields (page dimensions, current page, current y
 * offset), so addNewPage must run before any element is placed and before setup3LinesTask is
 * called. The locale read at construction picks the fonts, and for Russian it switches to fixed
 * English captions and to the month names in Constants.
 */
package com.jalreza.android.schedule.util;

import android.content.Context;
import android.graphics.Color;
import android.text.format.DateFormat;

import com.dravomex.dynamicpdf.Document;
import com.dravomex.dynamicpdf.Font;
import com.dravomex.dynamicpdf.Page;
import com.dravomex.dynamicpdf.PageDimensions;
import com.dravomex.dynamicpdf.PageOrientation;
import com.dravomex.dynamicpdf.PageSize;
import com.dravomex.dynamicpdf.RgbColor;
import com.dravomex.dynamicpdf.pageelements.Image;
import com.dravomex.dynamicpdf.pageelements.Label;
import com.dravomex.dynamicpdf.pageelements.Line;
import com.dravomex.dynamicpdf.pageelements.Rectangle;
import com.jalreza.android.schedule.Constants;
import com.jalreza.android.schedule.MainActivity;
import com.jalreza.android.schedule.data.Settings;
import com.jalreza.android.schedule.io.models.Category;
import com.jalreza.android.schedule.io.models.Task;
import com.jalreza.android.schedule.provider.ProviderHelper;
import com.jalreza.android.schedule.views.calendar.MonthConstants;
import com.jalreza.android.schedulelib.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

public class StatisticsHelper {
	final int TYPE_DAY = 0;
	final int TYPE_WEEK = 1;
	final int TYPE_MONTH = 2;
	private MainActivity mActivity;
	/**
	 * Refilled by each calculateStatistics call and sorted ascending by task date, which the PDF
	 * grouping by date relies on.
	 */
	private ArrayList<Task> allEvents = new ArrayList<Task>();
	/**
	 * Categories keyed by id; every task's category id is looked up here for its title, so each id
	 * must be present.
	 */
	private HashMap<Integer, Category> categories;
	/**
	 * Height of the PDF page body; once currentY passes it, the next row or header goes on a new
	 * page.
	 */
	private float bodyBottom;
	private PageDimensions pageDimensions;
	private Font font, fontItalic, fontBold;
	private Page currentPage;
	/**
	 * Vertical drawing position on currentPage. Each element is placed at it and then it is
	 * advanced by a fixed step.
	 */
	private float currentY;
	/**
	 * True when the default language contains "ru". It switches month names to
	 * Constants.EXPORT_DATA_MONTHS and PDF captions to fixed English strings.
	 */
	private boolean is_russian_version;
	final String key_template = "%d_%d";	
	ArrayList<String> tableHeadersPlanned = new ArrayList<String>();
	HashMap<String, Integer> durForTablePlanned = new HashMap<String, Integer>();
	HashMap<Integer, Integer> totalDurationPlanned = new HashMap<Integer, Integer>();
	ArrayList<String> tableHeadersActual = new ArrayList<String>();
	HashMap<String, Integer> durForTableActual = new HashMap<String, Integer>();
	HashMap<Integer, Integer> totalDurationActual = new HashMap<Integer, Integer>();

	/**
	 * Fonts default to Helvetica variants. For languages containing "ja" or "zh", all three fonts
	 * become the same Heisei Kaku Gothic W5 face, so italic and bold text look like regular text
	 * in those locales.
	 */
	public StatisticsHelper(MainActivity act) {
		mActivity = act;
		
		font = Font.getHelvetica();
		fontItalic = Font.getHelveticaOblique();
		fontBold = Font.getHelveticaBold();
		
		String locale = Locale.getDefault().getLanguage();
	    if( locale.contains("ja") || locale.contains("zh") ) {
	    	font = Font.getHeiseiKakuGothicW5();
	    	fontItalic = Font.getHeiseiKakuGothicW5();
	    	fontBold = Font.getHeiseiKakuGothicW5();
	    } else if (locale.contains("ru")) {
	    	is_russian_version = true;
	    }
	}

	public String csvStatistic(Date dateFrom, Date dateTill) {
		String data = formCsvFile(dateFrom, dateTill);
		return data;
	}
	
	public String plainStatistic(Date dateFrom, Date dateTill) {
		String data = formHtmlTable(dateFrom, dateTill);
		return data;
	}	
	
	public Document pdfStatistic(Date dateFrom, Date dateTill) {
		Document document = formPdfFile(dateFrom, dateTill);
		return document;
	}

	/**
	 * Replaces allEvents and categories with fresh data for the range, passing the range as epoch
	 * milliseconds. The local calendar set to dateFrom is not read afterwards.
	 */
	private void calculateStatistics(Date dateFrom, Date dateTill) {
		allEvents.clear();
		categories = ProviderHelper.getAllCategoriesMap(mActivity);
		GregorianCalendar c = new GregorianCalendar(TimeZone.getDefault());
		c.setTime(dateFrom);
		allEvents = ProviderHelper.readTasks(mActivity, ProviderHelper.getCursorForEventsWithFullInfo(mActivity, 0, dateFrom.getTime(), dateTill.getTime()));
		Collections.sort(allEvents, new Comparator<Task>() {
			@Override
			public int compare(Task e1, Task e2) {
				// Compares the long dates directly, so no long difference is narrowed to int;
				// tasks with equal dates keep their relative order because Collections.sort is
				// stable.
				return e1.date < e2.date ? -1 : (e1.date == e2.date ? 0 : 1);
			}
	    });
	}	
	
	/**
	 * Header cells and the cells appended per task must stay in the same order, since the table
	 * has no other column mapping. The notes column exists in both only when the setting is on.
	 */
	private String formHtmlTable(Date dateFrom, Date dateTill) {
		boolean attach_notes = false;
		Settings settings = Settings.getInstance(mActivity);
		// A missing key leaves notes off; a present key must hold a Boolean or the cast throws.
		if (settings.containsKey("statistics_notes")) {
			attach_notes = (Boolean)settings.getObject("statistics_notes");
		}
		
		ArrayList<String> header = new ArrayList<String>();
		header.add(mActivity.getString(R.string.date));
		header.add(mActivity.getString(R.string.popup_arrange_start));
		header.add(mActivity.getString(R.string.popup_arrange_end));
		header.add(mActivity.getString(R.string.popup_arrange_category));
		header.add(mActivity.getString(R.string.popup_arrange_title));
		header.add(mActivity.getString(R.string.popup_arrange_duration));
		header.add(mActivity.getString(R.string.actual_duration));
		if (attach_notes) {
			header.add(mActivity.getString(R.string.Notes));
		}
		StringBuilder ret = new StringBuilder("<html><head><meta charset=\"utf-8\"/></head><body><table border=\"1\"><tr>");
		for (String headerItem : header) {
			ret.append("<td>").append(headerItem).append("</td>");
		}

		ret.append("</tr>");
		
		calculateStatistics(dateFrom, dateTill);
		GregorianCalendar c = new GregorianCalendar(TimeZone.getDefault());
		for (Task event : allEvents) {
			c.setTimeInMillis(event.date);
			String dateString = formatDate(mActivity, c);
			ret.append("<tr>");
			ret.append("<td>").append(dateString).append("</td>");
			long lStartDate = event.event.plannedStartDate;
			long lEndDate = event.event.plannedEndDate;
			String formatString;
			// The time pattern follows the device's 12/24-hour setting and is rebuilt for every
			// task.
			Calendar cal = Calendar.getInstance(TimeZone.getDefault());
			if(DateFormat.is24HourFormat(mActivity)) {
				formatString = "kk:mm";
			} else {
				formatString = "hh:mm a";
			}			

			if(event.isStartValid()) {
				cal.setTimeInMillis(lStartDate);
				ret.append("<td>").append(DateFormat.format(formatString, cal.getTime()).toString()).append("</td>");
			} else {
				ret.append("<td>").append(mActivity.getString(R.string.time_invalid)).append("</td>");
			}
			
			if(event.isEndValid()) {
				cal.setTimeInMillis(lEndDate);
				ret.append("<td>").append(DateFormat.format(formatString, cal.getTime()).toString()).append("</td>");
			} else {
				ret.append("<td>").append(mActivity.getString(R.string.time_invalid)).append("</td>");
			}
			
			// Title comes from the freshly loaded map rather than from the task's own category
			// object.
			Category categ = categories.get(event.category.id);
			ret.append("<td>").append(categ.title).append("</td>");
			
			ret.append("<td>").append(event.event.title).append("</td>");
			
			if(event.isStartValid() && event.isEndValid()) {
				ret.append("<td>").append(calculateDuration(event.event.plannedStartDate, event.event.plannedEndDate)).append("</td>");
			} else {
				ret.append("<td>").append(mActivity.getString(R.string.time_invalid)).append("</td>");
			}

			// A missing actual record, or either actual time invalid, shows the time_invalid text
			// instead of a duration.
			if(event.actual != null && event.isActualStartValid() && event.isActualEndValid()) {
				ret.append("<td>").append(calculateDuration(event.actual.actualStartDate, event.actual.actualEndDate)).append("</td>");
			} else {
				ret.append("<td>").append(mActivity.getString(R.string.time_invalid)).append("</td>");
			}
			
			// The notes cell is always emitted when the column is on, empty if the task has no
			// notes, so every row has the same cell count.
			if (attach_notes) {
				String notes = event.event.notes;
				ret.append("<td>");
				if (notes != null && notes.length() > 0) {
					ret.append(notes);
				}
				ret.append("</td>");
			}

			ret.append("</tr>");
		}

		ret.append("</table></body></html>");

		return ret.toString();
	}
	
	/**
	 * Produces the same columns as formHtmlTable in the same order, as semicolon-separated text.
	 */
	private String formCsvFile(Date dateFrom, Date dateTill) {
		boolean attach_notes = false;
		Settings settings = Settings.getInstance(mActivity);
		if (settings.containsKey("statistics_notes")) {
			attach_notes = (Boolean)settings.getObject("statistics_notes");
		}
		
		ArrayList<String> header = new ArrayList<String>();
		header.add(mActivity.getString(R.string.date));
		header.add(mActivity.getString(R.string.popup_arrange_start));
		header.add(mActivity.getString(R.string.popup_arrange_end));
		header.add(mActivity.getString(R.string.popup_arrange_category));
		header.add(mActivity.getString(R.string.popup_arrange_title));
		header.add(mActivity.getString(R.string.popup_arrange_duration));
		header.add(mActivity.getString(R.string.actual_duration));
		if (attach_notes) {
			header.add(mActivity.getString(R.string.Notes));
		}
		StringBuffer ret = new StringBuffer();
		// Separators go only between header names, so the header line has no trailing ';', unlike
		// data rows.
		int numHeaders = header.size();
		for (int i = 0; i < numHeaders; i++) {
			ret.append(header.get(i));
			if (i < numHeaders - 1) {
				ret.append(";");
			}
		}
		// Records end with a bare carriage return, not CRLF. Every field except the header and the
		// notes column is quoted and followed by ';'. Quotes inside category titles, titles or
		// notes are doubled.
		ret.append("\r");
		
		calculateStatistics(dateFrom, dateTill);
		GregorianCalendar c = new GregorianCalendar(TimeZone.getDefault());
		for (Task event : allEvents) {
			c.setTimeInMillis(event.date);
			String dateString = formatDate(mActivity, c);
			ret.append("\"").append(dateString).append("\";");
			long lStartDate = event.event.plannedStartDate;
			long lEndDate = event.event.plannedEndDate;
			// Same 12/24-hour choice as the HTML table, so both exports show identical times.
			TimeZone localTimeZone = TimeZone.getDefault();
			Calendar cal = Calendar.getInstance(localTimeZone);
			String formatString;
			if(DateFormat.is24HourFormat(mActivity)) {
				formatString = "kk:mm";
			} else {
				formatString = "hh:mm a";
			}			

			if(event.isStartValid()) {
				cal.setTimeInMillis(lStartDate);
				ret.append("\"").append(DateFormat.format(formatString, cal.getTime()).toString()).append("\";");
			} else {
				ret.append("\"").append(mActivity.getString(R.string.time_invalid)).append("\";");
			}
			
			if(event.isEndValid()) {
				cal.setTimeInMillis(lEndDate);
				ret.append("\"").append(DateFormat.format(formatString, cal.getTime()).toString()).append("\";");
			} else {
				ret.append("\"").append(mActivity.getString(R.string.time_invalid)).append("\";");
			}
			
			Category categ = categories.get(event.category.id);
			// Category and title pass through csvEscape because they are user text inside quotes;
			// dates, times and durations are not escaped.
			ret.append("\"").append(csvEscape(categ.title)).append("\";");
			
			ret.append("\"").append(csvEscape(event.event.title)).append("\";");
			
			if(event.isStartValid() && event.isEndValid()) {
				ret.append("\"").append(calculateDuration(event.event.plannedStartDate, event.event.plannedEndDate)).append("\";");
			} else {
				ret.append("\"").append(mActivity.getString(R.string.time_invalid)).append("\";");
			}

			if(event.actual != null && event.isActualStartValid() && event.isActualEndValid()) {
				ret.append("\"").append(calculateDuration(event.actual.actualStartDate, event.actual.actualEndDate)).append("\";");
			} else {
				ret.append("\"").append(mActivity.getString(R.string.time_invalid)).append("\";");
			}
			
			if (attach_notes) {
				String notes = event.event.notes;
				// With notes on but empty, nothing is appended, so the row ends right after the
				// actual-duration field's ';'.
				if (notes != null && notes.length() > 0) {
					ret.append("\"");
					ret.append(csvEscape(notes));
					ret.append("\"");
				}
			}

			ret.append("\r");
		}

		return ret.toString();
	}	

	/**
	 * Doubles each double quote so a quoted field survives, e.g. say "hi" becomes say ""hi"". Null
	 * passes through as null.
	 */
	private static String csvEscape(String s) {
		return s == null ? null : s.replace("\"", "\"\"");
	}

	private String formatDate(Context context, Calendar c) {
		return formatDate(context, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE));
	}
	
	/**
	 * Builds "<month> <day>, <year>". month is Calendar's zero-based MONTH, used directly as the
	 * index into the Russian month array or passed to the short-name lookup.
	 */
	private String formatDate(Context context, int year, int month, int day) {
		return new StringBuilder()
		.append(is_russian_version ? Constants.EXPORT_DATA_MONTHS[month] : MonthConstants.getShortMonthName(context, month)).append(" ").append(day).append(", ").append(year).toString();
	}
	
	/**
	 * Lays out a banner image and title, then one row per task grouped under date headers,
	 * breaking pages by comparing currentY with bodyBottom.
	 */
	private Document formPdfFile(Date dateFrom, Date dateTill) {
		GregorianCalendar c = new GregorianCalendar(TimeZone.getDefault());
		
		pageDimensions = new PageDimensions(PageSize.A4, PageOrientation.LANDSCAPE);
		pageDimensions.setMargins(0f, 0f, 0f, 50f);

		// Subtracting top from bottom gives the usable body height, which is the y limit used for
		// page breaks below.
		bodyBottom = pageDimensions.getBody().getBottom() - pageDimensions.getBody().getTop();
		
		currentY = 0;
		
		Document objDocument = new Document();
		objDocument.setCreator(mActivity.getString(R.string.app_name));
		objDocument.setAuthor(mActivity.getString(R.string.app_name));
		objDocument.setTitle(mActivity.getString(R.string.settings_statistics_email_subject));

		// The first page starts rows at y 80 to leave room for the banner image at the origin and
		// the title label at y 20; later pages start at 38.
		addNewPage(objDocument, 80);

		InputStream is = mActivity.getResources().openRawResource(R.raw.pdf_top);
		byte[] byteArray = streamToBytes(is);
		try {
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		Image objImage = new Image(byteArray, 0, 0, 1f);
		
		// dateTill is treated as an exclusive end, so the title shows the day before it as the
		// last day; e.g. from the 3rd with dateTill on the 4th gives a single-day title.
		c.setTime(dateTill);
		c.add(Calendar.DATE, -1);
		String to = formatDate(mActivity, c);
		int day_to = c.get(Calendar.DATE);
		c.setTime(dateFrom);
		String from = formatDate(mActivity, c);
		int day_from = c.get(Calendar.DATE);
		
		currentPage.getElements().add(objImage);
		// Only the day-of-month numbers are compared when choosing between the single-date and the
		// range title.
		if(day_to == day_from)
		   currentPage.getElements().add(new Label(new StringBuilder(is_russian_version ? "Schedule Planner Report" : mActivity.getString(R.string.export_data_pdf_header)).append(" (").append(from).append(")").toString(), 120f, 20f, 700f, 24f, font, 24f, new RgbColor(240, 240, 240)));
		else
		   currentPage.getElements().add(new Label(new StringBuilder(is_russian_version ? "Schedule Planner Report" : mActivity.getString(R.string.export_data_pdf_header)).append(" (").append(from).append(" - ").append(to).append(")").toString(), 120f, 20f, 700f, 24f, font, 24f, new RgbColor(240, 240, 240)));
		
		calculateStatistics(dateFrom, dateTill);
		
		// Zero marks that no header has been drawn yet, so the first date group gets the column
		// captions as well.
		long prevDate = 0;
		for (Task event : allEvents) {
			c.setTimeInMillis(event.date);
			String dateString = formatDate(mActivity, c);
			// Checked before the header so a new date group does not start below the body.
			if (currentY > bodyBottom) {
				addNewPage(objDocument, 38);
			}
			
			if(event.date != prevDate) {
			    addHeader(dateString, (prevDate == 0));
			}
			prevDate = event.date;
				
			// Checked again because the header itself moves currentY 38 down. The header is then
			// repeated on the new page without captions.
			if (currentY > bodyBottom) {
				addNewPage(objDocument, 38);
				addHeader(dateString, false);
			}
			
			currentPage.getElements().add(new Label(event.event.title, 40f, currentY, 240f, 16f, font, 16f, new RgbColor(36, 36, 36)));

			Category categ = categories.get(event.category.id);
			
			// Color.parseColor throws IllegalArgumentException for strings it cannot parse; the
			// stored category color must be a form it accepts, such as #RRGGBB.
			int color = Color.parseColor(event.category.color);
			
			RgbColor catColor = new RgbColor(Color.red(color), Color.green(color), Color.blue(color));
			currentPage.getElements().add(new Rectangle(320f, currentY, 16f, 16f, RgbColor.getWhite(), catColor));
			currentPage.getElements().add(new Label(categ.title, 345f, currentY, 85f, 16f, fontItalic, 15f, new RgbColor(79, 79, 79)));
			
			// Fills the start, end, planned and actual columns at the same currentY as the title,
			// before the row height is added below.
			setup3LinesTask(event);
			Settings settings = Settings.getInstance(mActivity);
			boolean attach_notes = false;
			if (settings.containsKey("statistics_notes")) {
				attach_notes = (Boolean)settings.getObject("statistics_notes");
			}
			if (attach_notes) {
				String notes = event.event.notes;
				if (notes != null && notes.length() > 0) {
					currentPage.getElements().add(new Label(notes, 60f, currentY + 26, 700f, 12f, font, 12f, new RgbColor(36, 36, 36)));	
					currentY += 60;
				} else {
					currentY += 34;
				}
			} else {
				currentY += 34;
			}
		}

		return objDocument;
	}
	
	/**
	 * Copies the stream in 1 KB chunks until read returns -1. The caller still owns and closes the
	 * stream.
	 */
	private static byte[] streamToBytes(InputStream stream) {
		ByteArrayOutputStream os = new ByteArrayOutputStream(1024);
		byte[] buffer = new byte[1024];
		int len;
		try {
			while ((len = stream.read(buffer)) >= 0) {
				os.write(buffer, 0, len);
			}
		} catch (java.io.IOException e) {
			// return whatever was read so far
		}
		return os.toByteArray();
	}
	
	/**
	 * Draws the four time columns of one PDF row at x 445, 540, 640 and 730, matching the caption
	 * positions in addHeader. A null argument is replaced with a new Task. currentPage must
	 * already exist.
	 */
	public void setup3LinesTask(Task event) {
		if(event == null) {
			event = new Task();
		}
		
		long lStartDate = event.event.plannedStartDate;
		long lEndDate = event.event.plannedEndDate;
		TimeZone localTimeZone = TimeZone.getDefault();
		Calendar cal = Calendar.getInstance(localTimeZone);
		String formatString;
		if(DateFormat.is24HourFormat(mActivity)) {
			formatString = "kk:mm";
		} else {
			formatString = "hh:mm a";
		}

		if(event.isStartValid()) {
		    cal.setTimeInMillis(lStartDate);
		    currentPage.getElements().add(new Label(DateFormat.format(formatString, cal.getTime()).toString(), 445f, currentY, 110f, 16f, font, 15f, new RgbColor(79, 79, 79)));
		} else {
			currentPage.getElements().add(new Label(mActivity.getString(R.string.time_invalid), 445f, currentY, 110f, 16f, font, 15f, new RgbColor(79, 79, 79)));
		}
		
		if(event.isEndValid()) {
		    cal.setTimeInMillis(lEndDate);
		    currentPage.getElements().add(new Label(DateFormat.format(formatString, cal.getTime()).toString(), 540f, currentY, 70f, 16f, font, 15f, new RgbColor(79, 79, 79)));
		} else {
			currentPage.getElements().add(new Label(mActivity.getString(R.string.time_invalid), 540f, currentY, 70f, 16f, font, 15f, new RgbColor(79, 79, 79)));
		}

		if(event.isStartValid() && event.isEndValid()) {
			// A valid planned duration uses the label's default color, while the time_invalid text
			// is grey and placed at x 635.
			currentPage.getElements().add(new Label(calculateDuration(event.event.plannedStartDate, event.event.plannedEndDate), 640f, currentY, 60f, 16f, font, 15f));
		} else {
			currentPage.getElements().add(new Label(mActivity.getString(R.string.time_invalid), 635f, currentY, 60f, 16f, font, 15f, new RgbColor(79, 79, 79)));
		}		
		
		if(event.actual != null && event.isActualStartValid() && event.isActualEndValid()) {
			currentPage.getElements().add(new Label(calculateDuration(event.actual.actualStartDate, event.actual.actualEndDate), 730f, currentY, 60f, 16f, fontBold, 15f));
		} else {
			currentPage.getElements().add(new Label(mActivity.getString(R.string.time_invalid), 730f, currentY, 60f, 16f, fontBold, 15f, new RgbColor(79, 79, 79)));
		}		
	}	

	/**
	 * Uses only the hour and minute of each instant in the default zone, so the result wraps at
	 * one day and ignores the dates. Example: start 22:45, end 01:10 gives minutes 10-45=-35, so
	 * 25 with hours 1-22-1=-22, then +24 gives "02:25".
	 */
	private String calculateDuration(long lStartDate, long lEndDate) {
		TimeZone localTimeZone = TimeZone.getDefault();
		Calendar cal = Calendar.getInstance(localTimeZone);
		cal.setTimeInMillis(lEndDate);
		int endHour = cal.get(Calendar.HOUR_OF_DAY);
		int endMinute = cal.get(Calendar.MINUTE);
		cal.setTimeInMillis(lStartDate);
		int startHour = cal.get(Calendar.HOUR_OF_DAY);
		int startMinute = cal.get(Calendar.MINUTE);
		int dMinutes = endMinute - startMinute;
		int dHours = endHour - startHour;
		if (dMinutes < 0) {
			dMinutes += 60;
			dHours--;
		}
		if (dHours < 0) {
			dHours += 24;
		}
		
		String duration = String.format("%02d:%02d", dHours, dMinutes);		
		return duration;
	}
	
	/**
	 * Draws a date label and a grey divider 22 below it, then moves currentY down 38. With
	 * is_first set it also draws the column captions on the same line.
	 */
	private void addHeader(String dateString, boolean is_first) {
		currentPage.getElements().add(new Label(dateString, 40f, currentY, 240f, 20f, fontBold, 20f, new RgbColor(98, 98, 98)));
		if(is_first) {
		   currentPage.getElements().add(new Label(dateString, 40f, currentY, 240f, 20f, fontBold, 20f, new RgbColor(98, 98, 98)));
		   currentPage.getElements().add(new Label(is_russian_version ? "Category" : mActivity.getString(R.string.popup_arrange_category), 320f, currentY, 110f, 20f, font, 18f, new RgbColor(45, 45, 45)));
		   currentPage.getElements().add(new Label(is_russian_version ? "Start Time" : mActivity.getString(R.string.popup_arrange_start), 445f, currentY, 110f, 20f, font, 18f, new RgbColor(45, 45, 45)));
		   currentPage.getElements().add(new Label(is_russian_version ? "End Time" : mActivity.getString(R.string.popup_arrange_end), 540f, currentY, 110f, 20f, font, 18f, new RgbColor(45, 45, 45)));
		   currentPage.getElements().add(new Label(is_russian_version ? "Planned" : mActivity.getString(R.string.settings_statistics_planned), 640f, currentY, 85f, 20f, font, 18f, new RgbColor(45, 45, 45)));
		   currentPage.getElements().add(new Label(is_russian_version ? "Actual" : mActivity.getString(R.string.settings_statistics_actual), 730f, currentY, 85f, 20f, font, 18f, new RgbColor(45, 45, 45)));
		}
		currentPage.getElements().add(new Line(40f, currentY + 22, 800f, currentY + 22, new RgbColor(178, 178, 178)));
		currentY += 38;
	}
	
	/**
	 * Starts a fresh page with the shared dimensions and resets currentY to the given top offset;
	 * later elements go onto this page.
	 */
	private void addNewPage(Document document, int bodyTop) {
		currentPage = new Page(pageDimensions);
		currentY = bodyTop;
		document.getPages().add(currentPage);
	}
}
