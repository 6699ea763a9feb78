/*
 * Checks the statistics export end to end. Tasks are saved through ProviderHelper, a date range is
 * chosen with the reports panel's picker dialogs, and the send menu item starts a chooser whose
 * inner ACTION_SEND_MULTIPLE intent carries the attachments. The PDF is read back as text with
 * PDFBox's PDFTextStripper or rendered to an image. The CSV is split into rows on carriage
 * returns. Three tests call StatisticsHelper directly to check the day headers, the title banner
 * and an empty range without going through the UI.
 */
package com.jalreza.android.schedule.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.DatePicker;

import com.jalreza.android.schedule.MainActivity;
import com.jalreza.android.schedule.MainActivityTest;
import com.jalreza.android.schedule.io.models.Category;
import com.jalreza.android.schedule.io.models.Task;
import com.jalreza.android.schedule.provider.ProviderHelper;
import com.jalreza.android.schedulelib.R;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.GregorianCalendar;

import static com.jalreza.android.schedule.service.CloudSyncJobsTest.waitFor;

/**
 * The statistics report of a week with tasks in two categories, from the reports panel after the
 * app's start: sent as PDF (read back with PDFBox) and CSV attachments, each task's row with its
 * title, category, times and duration; a range without tasks gives the header row alone.
 */
@RunWith(RobolectricTestRunner.class)
public class StatisticsReportTest {

    /**
     * Saves the category through the provider and returns the same object, so tasks built from it
     * point at the stored category.
     */
    private static Category category(MainActivity activity, String title, String color) {
        Category category = new Category();
        category.title = title;
        category.color = color;
        ProviderHelper.saveCategory(activity, category);
        return category;
    }

    /**
     * Every task falls in the same fixed month (zero-based month index 2) on the given day,
     * starting at hour:00. The end is the start plus minutes, so a value of 90 shows as a 01:30
     * duration in the report.
     */
    private static void task(MainActivity activity, Category category, String title, int day, int hour, int minutes) {
        Task task = new Task();
        task.event.title = title;
        task.event.plannedStartDate = new GregorianCalendar(2026, 2, day, hour, 0).getTimeInMillis();
        // The 1000L makes the final product a long, so large minute counts cannot overflow int.
        task.event.plannedEndDate = task.event.plannedStartDate + minutes * 60 * 1000L;
        task.category = category;
        ProviderHelper.saveTask(activity, task, false);
    }

    /**
     * Opens the date dialog from the given button, moves its DatePicker to the tasks' year and
     * month, and confirms with dialogSet. The looper is idled after each click so the dialog is
     * shown, and its result applied, before the next step.
     */
    private static void pickDate(MainActivity activity, int button, int day) {
        activity.findViewById(button).performClick();
        ShadowLooper.idleMainLooper();
        Dialog picker = ShadowDialog.getLatestDialog();
        ((DatePicker) picker.findViewById(R.id.datePicker)).updateDate(2026, 2, day);
        picker.findViewById(R.id.dialogSet).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void aWeekWithTasksInTwoCategoriesIsSentAsPdfAndCsv() throws Exception {
        MainActivityTest.helpSeen();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Category work = category(activity, "Work", "#1E88E5");
        Category home = category(activity, "Home", "#43A047");
        task(activity, work, "Budget review", 3, 9, 90);
        task(activity, home, "Paint the fence", 5, 14, 45);

        // Opens the reports panel and picks days 2 to 8, a range that holds both tasks (days 3 and
        // 5).
        activity.findViewById(R.id.naviPanelReports).performClick();
        ShadowLooper.idleMainLooper();
        pickDate(activity, R.id.btnSettingsStatisticsFrom, 2);
        pickDate(activity, R.id.btnSettingsStatisticsTo, 8);
        // Turns on the CSV toggle before sending, so a CSV attachment is present alongside the
        // PDF.
        activity.findViewById(R.id.tbSettingsStatisticsCsv).performClick();
        MainActivityTest.clickMenuItem(activity, R.string.menu_send_statistics);
        // The send does not complete within the click, so waitFor polls until an activity start
        // has been recorded.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);

        // The started activity is a chooser, and the actual send intent travels inside it as
        // EXTRA_INTENT.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        ArrayList<Uri> files = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // Three attachments are expected; index 1 is read as the CSV and index 2 as the PDF, and
        // index 0 is not checked.
        assertEquals(3, files.size());
        try (PDDocument pdf = Loader.loadPDF(new File(files.get(2).getPath()))) {
            String text = new PDFTextStripper().getText(pdf);
            assertTrue(text, text.contains("Budget review"));
            assertTrue(text, text.contains("Paint the fence"));
            // Durations print as hours:minutes, so 90 minutes becomes 01:30 and 45 minutes becomes
            // 00:45.
            assertTrue(text, text.contains("01:30"));
            assertTrue(text, text.contains("00:45"));
        }
        String csv = new String(Files.readAllBytes(new File(files.get(1).getPath()).toPath()), StandardCharsets.UTF_8);
        // Rows are split on \r, and trim drops the trailing separator so it does not count as an
        // empty row. One header and two task rows give 3.
        String[] rows = csv.trim().split("\r");
        assertEquals(csv, 3, rows.length);
        // Rows come in start order, so the day-3 Work task precedes the day-5 Home task.
        assertTrue(csv, rows[1].contains("Work") && rows[1].contains("Budget review") && rows[1].contains("01:30"));
        assertTrue(csv, rows[2].contains("Home") && rows[2].contains("Paint the fence") && rows[2].contains("00:45"));
    }

    @Test
    public void theTasksOfADayShareOneDayHeader() throws Exception {
        MainActivityTest.helpSeen();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Category work = category(activity, "Work", "#1E88E5");
        task(activity, work, "Budget review", 3, 9, 90);
        task(activity, work, "Team call", 3, 14, 30);
        task(activity, work, "Invoices", 5, 10, 60);

        // Goes straight to StatisticsHelper for days 2 to 9; draw returns the PDF as bytes, which
        // are loaded from memory.
        byte[] pdf = new StatisticsHelper(activity).pdfStatistic(new GregorianCalendar(2026, 2, 2).getTime(),
                new GregorianCalendar(2026, 2, 9).getTime()).draw();
        try (PDDocument document = Loader.loadPDF(pdf)) {
            String text = new PDFTextStripper().getText(document);
            assertTrue(text, text.contains("Team call"));
            // Splitting on the day-3 header fragment and subtracting one counts its occurrences.
            // Exactly one means the two day-3 tasks share a single header; the day-5 fragment is
            // checked the same way.
            assertEquals(text, 1, text.split(" 3, 2026").length - 1);
            assertEquals(text, 1, text.split(" 5, 2026").length - 1);
        }
    }

    @Test
    public void theReportsTitleLiesOnTheBanner() throws Exception {
        // No tasks are saved here, so only the fixed page layout is tested.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        byte[] pdf = new StatisticsHelper(activity).pdfStatistic(new GregorianCalendar(2026, 2, 2).getTime(),
                new GregorianCalendar(2026, 2, 9).getTime()).draw();
        try (PDDocument document = Loader.loadPDF(pdf)) {
            // At 72 dpi one pixel is one point: the title's label spans x 120-820, y 20-44.
            BufferedImage page = new PDFRenderer(document).renderImage(0);
            // With the alpha byte masked off, every pixel in the label box must differ from pure
            // white, so the banner fills the whole label area.
            for (int x = 120; x < 820; x++) {
                for (int y = 20; y < 44; y++)
                    assertNotEquals("white at " + x + "," + y, 0xFFFFFF, page.getRGB(x, y) & 0xFFFFFF);
            }
            // A pixel near the label's right end must be dark: its red, green and blue channels
            // must sum to less than 300, an average below 100.
            int right = page.getRGB(815, 40);
            assertTrue(Integer.toHexString(right), ((right >> 16) & 0xFF) + ((right >> 8) & 0xFF) + (right & 0xFF) < 3 * 100);
        }
    }

    @Test
    public void aRangeWithoutTasksGivesTheHeaderRowAlone() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // No task is saved for this range, so the CSV should hold nothing but its header.
        String empty = new StatisticsHelper(activity).csvStatistic(new GregorianCalendar(2026, 5, 1).getTime(),
                new GregorianCalendar(2026, 5, 8).getTime());
        // After trimming and splitting on \r, exactly one row, the header, remains.
        assertEquals(empty, 1, empty.trim().split("\r").length);
    }
}
