package com.jalreza.android.schedule.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jalreza.android.schedule.MainActivity;
import com.jalreza.android.schedule.io.models.Category;
import com.jalreza.android.schedule.io.models.Task;
import com.jalreza.android.schedule.provider.ProviderHelper;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.GregorianCalendar;

/**
 * The statistics report of a week with tasks in two categories, as a PDF (read back with PDFBox)
 * and as CSV: each task's row with its title, category, times and duration.
 */
@RunWith(RobolectricTestRunner.class)
public class StatisticsReportTest {

    private static Category category(MainActivity activity, String title, String color) {
        Category category = new Category();
        category.title = title;
        category.color = color;
        ProviderHelper.saveCategory(activity, category);
        return category;
    }

    private static void task(MainActivity activity, Category category, String title, int day, int hour, int minutes) {
        Task task = new Task();
        task.event.title = title;
        task.event.plannedStartDate = new GregorianCalendar(2026, 2, day, hour, 0).getTimeInMillis();
        task.event.plannedEndDate = task.event.plannedStartDate + minutes * 60 * 1000L;
        task.category = category;
        ProviderHelper.saveTask(activity, task, false);
    }

    @Test
    public void aWeekWithTasksInTwoCategoriesIsReportedAsPdfAndCsv() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Category work = category(activity, "Work", "#1E88E5");
        Category home = category(activity, "Home", "#43A047");
        task(activity, work, "Budget review", 3, 9, 90);
        task(activity, home, "Paint the fence", 5, 14, 45);
        StatisticsHelper helper = new StatisticsHelper(activity);
        java.util.Date from = new GregorianCalendar(2026, 2, 2).getTime();
        java.util.Date till = new GregorianCalendar(2026, 2, 9).getTime();

        try (PDDocument pdf = Loader.loadPDF(helper.pdfStatistic(from, till).draw())) {
            String text = new PDFTextStripper().getText(pdf);
            assertTrue(text, text.contains("Budget review"));
            assertTrue(text, text.contains("Paint the fence"));
            assertTrue(text, text.contains("01:30"));
            assertTrue(text, text.contains("00:45"));
        }

        String csv = helper.csvStatistic(from, till);
        String[] rows = csv.trim().split("\r");
        assertEquals(csv, 3, rows.length);
        assertTrue(csv, rows[1].contains("Work") && rows[1].contains("Budget review") && rows[1].contains("01:30"));
        assertTrue(csv, rows[2].contains("Home") && rows[2].contains("Paint the fence") && rows[2].contains("00:45"));

        String empty = helper.csvStatistic(new GregorianCalendar(2026, 5, 1).getTime(), new GregorianCalendar(2026, 5, 8).getTime());
        assertEquals(empty, 1, empty.trim().split("\r").length);
    }
}
