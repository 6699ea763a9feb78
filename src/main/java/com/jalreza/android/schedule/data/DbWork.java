/*
 * Wraps one SQLite database holding planned and actual tasks, task categories and repeat
 * exceptions, and answers the calendar screens' queries against it. The constructor gets the file
 * through DataBaseHelper, opens it read-write, then adds missing columns and raises the schema
 * version before the object can be used. Planned rows carry isPlanned = -1 and actual rows carry
 * isPlanned >= 0 pointing at a planned id; the copy and move methods derive that link and all of
 * them save through addOrUpdateEvent. getTasksByDays expands repeating planned rows onto a list of
 * days in one SQL join and drops days named in the repeat-exceptions table. The query and DDL
 * helpers serialize on one static lock shared by every instance.
 */
package com.jalreza.android.schedule.data;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDiskIOException;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Color;
import android.text.format.DateUtils;

import com.jalreza.android.schedule.Constants;
import com.jalreza.android.schedulelib.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;

public class DbWork {

	public static final String DB_PATH = "/data/data/com.jalreza.android.plannergoogle/databases/";
	/**
	 * File name inside the app's databases directory; the constructor joins it to a path built
	 * from the running package name, both for the helper and for opening.
	 */
	public static final String DB_NAME = "time_management";
	/**
	 * Holds both planned and actual tasks; its repeat, repeatMask, parent, active_from and
	 * active_to columns drive the recurrence matching in getTasksByDays.
	 */
	public static final String TABLE_TASKS = "tasks_table2";
	/**
	 * Holds categories as id, name, the red, green and blue parts of their color, and sortKey.
	 */
	public static final String TABLE_CATEGORIES = "available_tasks_table";
	public static final String TABLE_GOOGLE_QUEUE = "google_queue_table2";
	/**
	 * Rows of googleId or taskId plus a day timestamp in date; getTasksByDays leaves out
	 * occurrences on those days, and deleteTaskWithID also removes the task rows named by
	 * newTaskId.
	 */
	public static final String TABLE_REPEAT_EXCEPTIONS = "repeat_exceptions";
	
	/**
	 * Static, so every DbWork instance locks the same monitor; opening, closing, the column probes
	 * and the query and DDL helpers take it, while the transaction wrappers and compiled
	 * statements do not.
	 */
	private static Object lockObject = new Object();

	/**
	 * Null until the constructor opens the file; the query, DDL and transaction helpers check it
	 * and isOpen() and do nothing otherwise, while the methods that compile statements use it
	 * directly.
	 */
	protected SQLiteDatabase db = null;
	Context context;
	/**
	 * Value returned by DataBaseHelper.createDataBase(); the update steps treat false as a newly
	 * created file and seed the category list from resources.
	 */
	boolean bDBWasPresent;
	/**
	 * Schema version written once the update steps have run; a file reporting a lower version goes
	 * through the repeat-exceptions and calendar-column steps.
	 */
	private final int MIN_DB_VERSION = 9;
	
	/**
	 * Order matters: the file must exist and be open before the column probes, and the update
	 * steps read the version and bDBWasPresent set here. A failure to create or open is rethrown
	 * as a plain Exception with a fixed message; for the open failure the stack trace is printed
	 * first.
	 */
	public DbWork(Context acontext) throws Exception{
		
		context = acontext;
		DataBaseHelper myDbHelper = new DataBaseHelper(context, String.format(Locale.ENGLISH,	"/data/data/%s/databases/", context.getPackageName()), DB_NAME);		
		
		try {	
			bDBWasPresent = myDbHelper.createDataBase();
		} catch (Exception ioe) {
			throw new Exception("Unable to create database");
		}try{
			synchronized(lockObject){
				// Opened under the shared lock by full path with OPEN_READWRITE and no create
				// flag, so the file has to exist already from createDataBase above.
				db = SQLiteDatabase.openDatabase(
					String.format(Locale.ENGLISH,
					"/data/data/%s/databases/%s",
					context.getPackageName(), DB_NAME),
					null,
					SQLiteDatabase.OPEN_READWRITE);				
			}
		} catch (Exception sqle) {
			sqle.printStackTrace();
			throw new Exception("Unable to open database");
		}
		// Adds active_from and active_to to older files before the update steps run, since the
		// recurrence query and every save reference them.
		checkTablesColumn();
		fixDbUpdates();
		// The vibration column gets default 0 in older files; addOrUpdateEvent writes it on every
		// save, so it has to exist before any save.
		addVibrationToDB();
	}

	/**
	 * Probes the tasks table by selecting the two columns; a missing column makes the query throw,
	 * leaving success false and triggering the ALTERs. An empty table also counts as a failed
	 * probe, because moveToNext() is false; each ALTER then fails on the existing column and the
	 * error is only printed. New columns default to -1, which the recurrence query reads as no
	 * bound.
	 */
	private void checkTablesColumn() {
		synchronized(lockObject){
			boolean success = false;
			if (db != null){
				Cursor c = null;
				try{
					c = executeQuery("select active_from, active_to from "+ DbWork.TABLE_TASKS +" "+" LIMIT 1");
					if(c!=null && c.moveToNext()){
						int count = c.getCount();
						if(count>0)
							success = true;
						else 
							success = false;
					}
				}catch(Exception e){
					success = false;
				}finally{
					if(c!=null)
						c.close();
				}
				if(!success){
					try{
						String ALTER_TBL = "ALTER TABLE "+ DbWork.TABLE_TASKS +" ADD active_from LARGEINT DEFAULT -1;"; 
						db.execSQL(ALTER_TBL);
					}catch(Exception e){
						e.printStackTrace();
					}
					// Separate try, so a failure adding active_from, such as the column already
					// existing, still lets active_to be added.
					try{
						String ALTER_TBL = "ALTER TABLE "+ DbWork.TABLE_TASKS +" ADD active_to LARGEINT DEFAULT -1;"; 
						db.execSQL(ALTER_TBL);
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	/**
	 * Same probe-then-ALTER pattern as checkTablesColumn, for the vibration column; an empty table
	 * again leads to an ALTER whose duplicate-column error is printed and ignored.
	 */
	private void addVibrationToDB(){
		synchronized (lockObject) {
			boolean success = false;
			if(db != null){
				Cursor c = null;
				try{
					c=executeQuery("select vibration from "+ DbWork.TABLE_TASKS +" "+" LIMIT 1");
					if(c!=null && c.moveToNext()){
						int count = c.getCount();
						if(count>0)
							success = true;
						else 
							success = false;
					}
				}catch(Exception e){
					success = false;
				}finally{
					if(c!=null)
						c.close();
				}
				if(!success){
					try{
						String ALTER_TBL = "ALTER TABLE "+ DbWork.TABLE_TASKS +" ADD vibration INTEGER DEFAULT 0;"; 
						db.execSQL(ALTER_TBL);
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	public boolean isDBWasPresent(){
		return bDBWasPresent;
	}

	/**
	 * Closes under the lock; db is not set to null, so afterwards the helpers see isOpen() false
	 * and return null cursors or do nothing.
	 */
	public void closeDB(){
		synchronized(lockObject){
			db.close();			
		}
	}

	/**
	 * True only when the handle exists and SQLite reports no lock held by this thread or by other
	 * threads.
	 */
	public boolean isDBUnlocked(){
		return db!=null && !db.isDbLockedByCurrentThread() && !db.isDbLockedByOtherThreads();
	}

	/**
	 * Runs a statement that returns no rows; errors are printed and swallowed, so the caller gets
	 * no signal that it did not run.
	 */
	public void executeDDL(String ddl){
		synchronized(lockObject){
			if (db != null && db.isOpen()) {
				try {
					db.execSQL(ddl);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}			
		}
	}

	/**
	 * Same as the one-argument form but binds params to the ? placeholders, as
	 * deleteTaskWithGoogleID does.
	 */
	public void executeDDL(String ddl, Object[] params){
		synchronized(lockObject){
			if (db != null && db.isOpen()) {
				try {
					db.execSQL(ddl, params);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}			
		}
	}
	
	/**
	 * Returns null when the handle is missing or closed, which is why every caller checks the
	 * cursor. The lock covers only rawQuery; the caller iterates and must close the cursor outside
	 * it. Unlike executeDDL, SQL errors propagate, which the column probes rely on to detect a
	 * missing column.
	 */
	public Cursor executeQuery(String query){
		synchronized(lockObject){
			Cursor c = null;
			if (db != null && db.isOpen()) {
				c = db.rawQuery(query, null);
			}
			return c;			
		}		
	}
		
	/**
	 * The params bind positionally to ? placeholders as strings.
	 */
	public Cursor executeQuery(String query, String[] params){
		synchronized(lockObject){
			Cursor c = null;
			if (db != null && db.isOpen()) {
				c = db.rawQuery(query, params);
			}			
			return c;			
		}
	}
	
	/**
	 * These wrappers skip the call when the handle is closed and take no lock; callers pair them
	 * as begin, setTransactionSuccessful, then endTransaction in finally, as deleteTasks and
	 * updateCategoriesList do.
	 */
	public void beginTransaction() {
		if (db != null && db.isOpen()) {
			db.beginTransaction();
		}
	}
	
	public void setTransactionSuccessful() {
		if (db != null && db.isOpen())
			db.setTransactionSuccessful();
	}
	
	public void endTransaction() {
		if (db != null && db.isOpen())
			db.endTransaction();
	}

	/**
	 * Saves an event and returns the row id read back with last_insert_rowid(). It first looks for
	 * an existing row by googleId, then by id, and an id match overrides a googleId match. With no
	 * match it runs a plain INSERT; otherwise INSERT OR REPLACE with the found row's id bound, so
	 * the whole row is rewritten. Example: an event with id -1 whose googleId matches row 42 is
	 * written with id 42.
	 */
	public int addOrUpdateEvent(CalendarEvent calendarEvent) {
		System.out.println("addOrUpdateEvent calendarEvent="+calendarEvent);
		int updateID = -1;
		// An empty googleId is treated the same as none.
		if(calendarEvent.getGoogleId()!=null && calendarEvent.getGoogleId().length()>0){
			Cursor c = getEventByGoogleID(calendarEvent.getGoogleId());
			if(c!=null){
				if(c.moveToNext())//found existing record - should be updated
					updateID = c.getInt(0);
				c.close();
			}
		}
		
		// An id of 0 is still looked up here, while below only a positive id is bound as is.
		if(calendarEvent.getId()>=0){
			Cursor c = getEventByID(calendarEvent.getId());
			if(c!=null){
				if(c.moveToNext()){//found existing record - should be updated
					updateID = c.getInt(0);
					//keep the stored googleId when the event has none
					if(calendarEvent.getGoogleId()==null && c.getString(13)!=null)
						calendarEvent.setGoogleId(c.getString(13));
				}
				c.close();
			}
		}
		
		System.out.println("addOrUpdateEvent updateID="+updateID);			
		
		String q = null;
		int id = calendarEvent.getId();
		// The two statements differ only in OR REPLACE; the column list and its 22 placeholders
		// must stay in step with the bind indexes below.
		if(updateID<0){//no such record - insert should be done
			q = "INSERT into "+TABLE_TASKS+" (isPlanned, categoryId, description, notes, startDate, endDate, creationDate, remindDate, startValid, endValid, remindValid, sortKey, googleId," +
					" repeat, repeatMask, parent , id, active_from, active_to, calendarId, calendarName, vibration) " +
					"values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
		}else
			q = "INSERT OR REPLACE into "+TABLE_TASKS+" (isPlanned, categoryId, description, notes, startDate, endDate, creationDate, remindDate, startValid, endValid, remindValid, sortKey, googleId," +
					" repeat, repeatMask, parent , id, active_from, active_to, calendarId, calendarName, vibration) " +
					"values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";


		// Compiled directly on db without the lock, and it throws if db is null.
		SQLiteStatement stmt = db.compileStatement(q);
		   
		stmt.bindLong(1, calendarEvent.getIsPlanned());
	    stmt.bindLong(2, calendarEvent.getCategoryId());
	    // Null description and notes are stored as empty strings, not NULL.
	    stmt.bindString(3, calendarEvent.getDescription()==null? "" : calendarEvent.getDescription());
	    stmt.bindString(4, calendarEvent.getNotes()==null? "" : calendarEvent.getNotes());
	    stmt.bindLong  (5, calendarEvent.getStartDate());
	    stmt.bindLong  (6, calendarEvent.getEndDate());
	    stmt.bindLong  (7, calendarEvent.getCreationDate());
	    stmt.bindLong  (8, calendarEvent.getRemindDate());
	    stmt.bindLong  (9, calendarEvent.getStartValid() ? 1 : 0);
	    stmt.bindLong  (10, calendarEvent.getEndValid() ? 1 : 0);
	    stmt.bindLong  (11, calendarEvent.getRemindValid() ? 1 : 0);
	    stmt.bindDouble  (12, calendarEvent.getSortKey());
	    // An empty googleId is stored as NULL, matching how the lookup above skips empty ids.
	    if(calendarEvent.getGoogleId()!=null && calendarEvent.getGoogleId().length()>0)
	    	stmt.bindString(13,calendarEvent.getGoogleId());
	    else
	    	stmt.bindNull(13);
	    stmt.bindLong (14, calendarEvent.getRepeat());
	    stmt.bindLong (15, calendarEvent.getRepeatMask());
	    // The parent column receives getInterval(); the recurrence query treats parent >= 2 as the
	    // step between occurrences.
	    stmt.bindLong (16, calendarEvent.getInterval());
		// A non-positive id binds NULL; a row id found above then rebinds the same index, so an
		// update keeps the existing row's id.
		if(id>0)
			stmt.bindLong(17, calendarEvent.getId());
		else
			stmt.bindNull(17);
		if(updateID>=0)
			stmt.bindLong(17, updateID);
		stmt.bindLong (18, calendarEvent.getActive_from());
		stmt.bindLong (19, calendarEvent.getActive_to());
		// Empty calendar id and name are stored as NULL, like googleId.
		if(calendarEvent.getCalendarId()!=null && calendarEvent.getCalendarId().length()>0)
			stmt.bindString(20, calendarEvent.getCalendarId());
		else
			stmt.bindNull(20);
		if(calendarEvent.getCalendarName()!=null && calendarEvent.getCalendarName().length()>0)
			stmt.bindString(21, calendarEvent.getCalendarName());
		else
			stmt.bindNull(21);
		stmt.bindLong(22, calendarEvent.getVibration());

		stmt.execute();
		stmt.close();
		
		// last_insert_rowid() is per connection, so this reads the row just written as long as no
		// other insert ran on the same handle in between; -1 remains when the cursor is null or
		// empty.
		int last_id = -1;
		Cursor cursor = executeQuery("SELECT last_insert_rowid();");
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				last_id = cursor.getInt(0);
			}
			cursor.close();
		}
		return last_id;
	}

	/**
	 * Loads every planned row (isPlanned = -1), building each event from the cursor's current row.
	 */
	public ArrayList<CalendarEvent> getAllEventsList(){
		ArrayList<CalendarEvent> events = new ArrayList<CalendarEvent>();
		
		Cursor c = executeQuery("SELECT * FROM " + TABLE_TASKS + " WHERE isPlanned = -1");
		if(c!=null){
			while (c.moveToNext()) {
				CalendarEvent event = new CalendarEvent(c);
				events.add(event);
			}
			c.close();
		}
		return events;
	}
	
	/**
	 * This and the next two lookups return open cursors, or null when the handle is closed; the
	 * caller has to close them.
	 */
	public Cursor getEventByGoogleID(String googleId){
		return executeQuery("SELECT * FROM " + TABLE_TASKS + " WHERE googleId=?", new String[] { googleId });		
	}

	public Cursor getEventByID(int id){
		return executeQuery("SELECT * FROM " + TABLE_TASKS + " WHERE id=?", new String[] { ""+id });		
	}
	
	public Cursor getEventByIsPlanned(int isPlanned){
		return executeQuery("SELECT * FROM " + TABLE_TASKS + " WHERE isPlanned=?", new String[] { ""+isPlanned });		
	}
	
	/**
	 * Builds local midnight today and midnight tomorrow, then returns planned rows whose startDate
	 * lies between them.
	 */
	public Cursor getTodayEvents(){
		GregorianCalendar gcal = new GregorianCalendar();
		gcal.set(Calendar.HOUR_OF_DAY, 0);
		gcal.set(Calendar.MINUTE, 0);
		gcal.set(Calendar.SECOND, 0);
		Date startTime = gcal.getTime();
		gcal.add(Calendar.DATE, 1);
		Date endTime = gcal.getTime();
		
		return getEvents(startTime, endTime);
	}
	
	/**
	 * BETWEEN includes both bounds, so an event starting exactly at endTime is returned too; only
	 * planned rows match and their repeat rules are not expanded, unlike getTasksByDays.
	 */
	public Cursor getEvents(Date startTime, Date endTime){		
		return executeQuery("SELECT * FROM " + TABLE_TASKS + " WHERE isPlanned=-1 AND startDate BETWEEN ? AND ? order by startDate", new String[] { ""+startTime.getTime(), ""+endTime.getTime() });
		
	}	
		
	/**
	 * The month is zero-based as in GregorianCalendar. For planned rows the one-day range gives a
	 * single slot from getTasksByDays, so index 0 holds the day's occurrences with repeats
	 * expanded; actual rows are read by raw startDate range.
	 */
	public ArrayList<CalendarEvent> getDayEvents(int year, int month, int day, boolean isPlanned){
		GregorianCalendar gcal = new GregorianCalendar(year, month, day);
		gcal.set(Calendar.HOUR_OF_DAY, 0);
		gcal.set(Calendar.MINUTE, 0);
		gcal.set(Calendar.SECOND, 0);
		Date startTime = gcal.getTime();
		gcal.add(Calendar.DATE, 1);
		Date endTime = gcal.getTime();
		ArrayList<CalendarEvent> list;

		if(isPlanned){
			list=new ArrayList<CalendarEvent>();
			list.addAll(getPlannedTasks(startTime,endTime)[0]);
		}else
			list=getActualEventsForTimePeriod(startTime, endTime);
		
        return list;
	}
	
	/**
	 * With isPlanned only slot [0], the first day, is returned even when the range spans several
	 * days; actual rows come from the whole range.
	 */
	public ArrayList<CalendarEvent> getEventsForStatistics(Date startTime, Date endTime, boolean isPlanned){
		ArrayList<CalendarEvent> list;
		if(isPlanned){
			list=new ArrayList<CalendarEvent>();
			list.addAll(getPlannedTasks(startTime,endTime)[0]);
		}else
			list=getActualEventsForTimePeriod(startTime, endTime);
		
        return list;
	}
	
	public Vector<CalendarEvent>[] getPlannedTasks(Date startTime, Date endTime) {
		return getPlannedTasks(startTime,endTime,false);
	}

	/**
	 * onlyWithAlarms adds remindDate > 0 to the planned filter.
	 */
	public Vector<CalendarEvent>[] getPlannedTasks(Date startTime, Date endTime, boolean onlyWithAlarms) {		
		return getTasksByDays(startTime,endTime,onlyWithAlarms,true);
	}

	/**
	 * Returns one vector per day starting at startTime, each holding the events of that day. Every
	 * instant is shifted by its zone offset so a local midnight becomes the same calendar date at
	 * UTC; the SQL then compares date(datefield, 'unixepoch') without 'localtime' against task
	 * dates taken with 'localtime'. The days are passed as a UNION of literal SELECTs joined to
	 * the tasks table, and each result row carries datenum, its day's index.
	 */
	public Vector<CalendarEvent>[] getTasksByDays(Date startTime, Date endTime, boolean onlyWithAlarms, boolean bPlanned) {
		
		GregorianCalendar calStart = new GregorianCalendar( TimeZone.getDefault());
		calStart.setTime(startTime);
		GregorianCalendar calEnd = new GregorianCalendar( TimeZone.getDefault());
		calEnd.setTime(endTime);
		
		// Example: in a UTC+2 zone local midnight of 10 May is 22:00 UTC on 9 May; adding the
		// 2-hour offset gives 00:00 UTC on 10 May, the date the SQL reads.
		long endL=calEnd.getTimeInMillis()+calEnd.getTimeZone().getOffset(calEnd.getTimeInMillis()),
			 startL=calStart.getTimeInMillis()+calStart.getTimeZone().getOffset(calStart.getTimeInMillis());
		// Counting after the shift keeps a local day at 24 hours across a clock change: a 23-hour
		// spring-forward day gains one hour from the offset difference and still counts as 1.
		// Ranges shorter than a day are raised to one slot.
		int numDays = (int)((endL-startL)/DateUtils.DAY_IN_MILLIS);
        if(numDays<1) numDays=1;
        
        // One slot per day, each filled with an empty vector below so callers can index any day
        // without a null check.
        Vector<CalendarEvent>[] allEvents = new Vector[numDays];
        long dayEnds[] = new long[numDays];
        long dayStarts[] = new long[numDays];
        int i;
        
        for(i=0; i<numDays; i++){
        	// Each day start is shifted by its own offset before calStart moves one local day
        	// ahead; after the loop calStart sits numDays days past startTime.
        	dayStarts[i]=calStart.getTimeInMillis()+calStart.getTimeZone().getOffset(calStart.getTimeInMillis());
        	calStart.add(Calendar.DATE,1);        	
        	dayEnds[i]=calStart.getTimeInMillis()+calEnd.getTimeZone().getOffset(calEnd.getTimeInMillis());
        	allEvents[i] = new Vector<CalendarEvent>();
        }
        
        // When the end year is not a leap year and its 1 March lies in the range, extra clauses
        // below let monthly rows starting on day 29 and yearly rows starting on 29 February also
        // match that 1 March; start1March holds that day's shifted start and is compared exactly
        // with datefield.
        boolean bTrickWithLeap=false;
        long start1March=0;
        if(!calEnd.isLeapYear(calEnd.get(Calendar.YEAR)))//only for repetition - years not in leap period
        	bTrickWithLeap=true;
        
        if(bTrickWithLeap){
	        // The deprecated Date constructor takes years since 1900 and a zero-based month, so
	        // this is local midnight of 1 March in the end year; calStart is reused to shift it
	        // the same way as the day starts.
	        Date detector = new Date(calEnd.get(Calendar.YEAR)-1900,2,1);
	        if(detector.compareTo(startTime)<0 || detector.compareTo(endTime)>0 )
	        	bTrickWithLeap=false;
	        else{
	        	calStart.setTime(detector);
	        	start1March=calStart.getTimeInMillis()+calStart.getTimeZone().getOffset(calStart.getTimeInMillis());
	        }
        }        
      
        System.out.println("DBWORK num days: "+(endL-startL)/DateUtils.DAY_IN_MILLIS + "  num hours: "+(endL-startL)/DateUtils.HOUR_IN_MILLIS);
        
        // Batches of at most 100 days bound the literal UNION. Example: 250 days run as 0..100,
        // 100..200 and 200..250, because to is reset to numDays after each batch and clamped again
        // here.
        int from = 0,to = numDays;

        // query in batches of at most 100 days
        while(from < numDays){
        	
        	if(to-from>100)
        		to=from+100;
        	

			// Three slots per day: a separator that is empty for the first day and UNION after it,
			// the shifted day start, and its absolute index, giving " SELECT a as datefield, 0 as
			// datenum UNION SELECT b as datefield, 1 as datenum ...".
			StringBuilder datesTableParamBuilder = new StringBuilder();
			Vector<Object> paramsVector = new Vector<Object>((to-from)*3);
			
		    datesTableParamBuilder.append(" %s SELECT %d as datefield, %d as datenum");
		    paramsVector.add("");
		    paramsVector.add(dayStarts[from]);
		    paramsVector.add(from);
		    
			for(i=from+1; i<to; i++){
				datesTableParamBuilder.append(" %s SELECT %d as datefield, %d as datenum");
				paramsVector.add("UNION");
				paramsVector.add(dayStarts[i]);
				paramsVector.add(i);	
			}
			
			// Locale.ENGLISH keeps the %d digits ASCII so SQLite reads them as numbers.
			String datesTableParam = String.format(Locale.ENGLISH, datesTableParamBuilder.toString(), paramsVector.toArray());

			String[] params = null;
			String q;
			// Planned rows keep a row per day they match. repeat = 0 matches only the start's
			// local date. Every other clause needs the day on or after active_from, or on or after
			// startDate when active_from is negative, and on or before active_to unless that is
			// negative. With parent >= 2 only rows with a positive active_from can match, and the
			// day's distance from active_from in days, weeks, months or years, depending on
			// repeat, must be a multiple of parent.
			if(bPlanned){
				// Duration is end minus start in minutes from local hour and minute only. Per
				// repeat value: 1 matches each day; 7 the start's weekday; 8 weekdays whose bit 1
				// << %w (Sunday 0) is set in repeatMask, Wednesday giving 8; 30 the start's day of
				// month; 31 the same weekday and the same seven-day block of the month, where day
				// 15 gives 15/7+1 = 3 and day 14 gives 2, with a positive active_from required; 32
				// days whose bit 1 << (day-1) is in repeatMask; 365 the same month and day.
				q = "SELECT *, ( (   (strftime('%H', datetime(endDate/1000, 'unixepoch', 'localtime')) * 60) -    (strftime('%H', datetime(startDate/1000, 'unixepoch', 'localtime')) * 60)   ) +   strftime('%M', datetime(endDate/1000, 'unixepoch', 'localtime')) -   strftime('%M', datetime(startDate/1000, 'unixepoch', 'localtime')) )  as 'Duration'"
						+ " FROM " + TABLE_TASKS + " as tasks INNER JOIN (" + datesTableParam + ")  "
						+ "as dates WHERE isPlanned = -1 AND "+(onlyWithAlarms?" remindDate >0 AND ":"")+"( "
						+ "(repeat = 0  AND date(startDate/1000, 'unixepoch', 'localtime')=date(dates.datefield/1000, 'unixepoch')           )  OR  "
						+ "(repeat = 1 AND parent < 2 AND ("	

						+"(" 
							+"(active_from>0 "
							+"AND date(active_from/1000, 'unixepoch', 'localtime')<=date(dates.datefield/1000, 'unixepoch')"
						+")"
						+" OR "
									
						+"(active_from<0 "
							+"AND date(startDate/1000, 'unixepoch', 'localtime')<=date(dates.datefield/1000, 'unixepoch') "
						+")"
					+") AND " 
						+"(active_to<0 "
							+"OR date(active_to/1000, 'unixepoch', 'localtime')>=date(dates.datefield/1000, 'unixepoch') "
					+")"

				+")) "
					+" OR "  //end Day

					+"(repeat = 1 AND parent >= 2 AND ("
						+"(" 
								+"(active_from>0 "
								+"AND (date(active_from/1000, 'unixepoch', 'localtime')<=date(dates.datefield/1000, 'unixepoch') AND "
									+"(julianday(dates.datefield/1000, 'unixepoch') - julianday(active_from/1000, 'unixepoch', 'localtime')) % parent == 0)"
								+") )"
								+" AND "

								+"(active_to<0 "
								+"OR date(active_to/1000, 'unixepoch', 'localtime')>=date(dates.datefield/1000, 'unixepoch') "
							+")"
						+")) "
					+" OR "  //end Day

					+"(repeat = 7 AND parent < 2 AND ("
						+"(" 
							+"(active_from>0 "
							+"AND " 
									+"date(active_from/1000, 'unixepoch', 'localtime')<=date(dates.datefield/1000, 'unixepoch') AND "
									+"strftime('%w', datetime(startDate/1000, 'unixepoch', 'localtime'))="
									+"strftime('%w', datetime(dates.datefield/1000, 'unixepoch'))"
								+") OR "

					+"(active_from<0 "
							+"AND " 
									+"date(startDate/1000, 'unixepoch', 'localtime')<=date(dates.datefield/1000, 'unixepoch') AND "
									+"strftime('%w', datetime(startDate/1000, 'unixepoch', 'localtime'))="
									+"strftime('%w', datetime(dates.datefield/1000, 'unixepoch')) "
								+") ) "

					+"AND " 

					+"(active_to<0 "
							+"OR " 
									+"date(active_to/1000, 'unixepoch', 'localtime')>=date(dates.datefield/1000, 'unixepoch') AND "
									+"strftime('%w', datetime(startDate/1000, 'unixepoch', 'localtime'))="
									+"strftime('%w', datetime(dates.datefield/1000, 'unixepoch')) "
							+")" 
						+")) "
					+" OR "   //end step in week

					+"(repeat = 7 AND parent >= 2 AND ("
						+"(" 
						+"(active_from>0 "
						+"AND (date(active_from/1000, 'unixepoch', 'localtime')<=date(dates.datefield/1000, 'unixepoch') AND "
						+ "strftime('%w', datetime(startDate/1000, 'unixepoch', 'localtime'))="
						+ "strftime('%w', datetime(dates.datefield/1000, 'unixepoch')) AND "
						+"(julianday(dates.datefield/1000, 'unixepoch') - julianday(active_from/1000, 'unixepoch', 'localtime')) / 7 % parent == 0)"
						+") )"
						+" AND "

						+"(active_to<0 "
								+"OR " 
										+"date(active_to/1000, 'unixepoch', 'localtime')>=date(dates.datefield/1000, 'unixepoch') AND "
										+"strftime('%w', datetime(startDate/1000, 'unixepoch', 'localtime'))="
										+"strftime('%w', datetime(dates.datefield/1000, 'unixepoch')) "
							+")"
						+")) "
					+" OR "

					+"(repeat = 8  AND parent < 2 AND ("
							+"("
								+"(active_from>0 " + "AND "
				+ "date(active_from/1000, 'unixepoch', 'localtime')<=date(dates.datefield/1000, 'unixepoch') AND ((1 << strftime('%w', datetime(dates.datefield/1000, 'unixepoch'))   & repeatMask) <> 0 ) " 
								+") OR "
								+"(active_from<0 " + "AND "
				+ "date(startDate/1000, 'unixepoch', 'localtime')<=date(dates.datefield/1000, 'unixepoch') AND ((1 << strftime('%w', datetime(dates.datefield/1000, 'unixepoch'))   & repeatMask) <> 0 ) " 
								+") ) "
							+"AND " 
										+"(active_to<0 " 
										+"OR " +"date(active_to/1000, 'unixepoch', 'localtime')>=date(dates.datefield/1000, 'unixepoch') AND ((1 << strftime('%w', datetime(dates.datefield/1000, 'unixepoch'))   & repeatMask) <> 0 ) " 
								+")"
						+")) "
					+" OR "   

					+"(repeat = 8 AND parent >= 2 AND ("
						+"("
							+"(active_from>0 " + "AND "
							+ "(date(active_from/1000, 'unixepoch', 'localtime')<=date(dates.datefield/1000, 'unixepoch') AND ((1 << strftime('%w', datetime(dates.datefield/1000, 'unixepoch'))   & repeatMask) <> 0 ) "
							+ "AND (julianday(dates.datefield/1000, 'unixepoch') - julianday(active_from/1000, 'unixepoch', 'localtime')) / 7 % parent == 0)"
							
							+"        ) ) "
						+"AND " 
							+"(active_to<0 " 
							+"OR " +"date(active_to/1000, 'unixepoch', 'localtime')>=date(dates.datefield/1000, 'unixepoch') AND ((1 << strftime('%w', datetime(dates.datefield/1000, 'unixepoch'))   & repeatMask) <> 0 ) " 
						+")" 
						+")) "
						+" OR "    
					
					+"(repeat = 30 AND parent < 2 AND ("
						+"(" 
							+"(active_from>0 "
							+"AND " 
								+"date(active_from/1000, 'unixepoch', 'localtime')<=date(dates.datefield/1000, 'unixepoch') AND " 
								+"strftime('%d', datetime(startDate/1000, 'unixepoch', 'localtime'))=  strftime('%d', datetime(dates.datefield/1000, 'unixepoch'))"
								+") OR"

						+"(active_from<0 "
							+"AND " 
								+"date(startDate/1000, 'unixepoch', 'localtime')<=date(dates.datefield/1000, 'unixepoch') AND " 
								+"strftime('%d', datetime(startDate/1000, 'unixepoch', 'localtime'))=  strftime('%d', datetime(dates.datefield/1000, 'unixepoch')) "
								+") ) "
								+"AND " 
								//check for to_date
								+"(active_to<0 "
								+"OR " 
								+"date(active_to/1000, 'unixepoch', 'localtime')>=date(dates.datefield/1000, 'unixepoch') AND " 
								+"strftime('%d', datetime(startDate/1000, 'unixepoch', 'localtime'))=  strftime('%d', datetime(dates.datefield/1000, 'unixepoch')) "
								+")" 
							+")) "
					+" OR "  
					//MONTHLY TASKS with N MONTHS REPETITION	
					+"(repeat = 30 AND parent >= 2 AND ("
							+"(" 
									+"(active_from>0 "
									+"AND " 
						+"(date(active_from/1000, 'unixepoch', 'localtime')<=date(dates.datefield/1000, 'unixepoch') AND "
							+"strftime('%d', datetime(startDate/1000, 'unixepoch', 'localtime'))=  strftime('%d', datetime(dates.datefield/1000, 'unixepoch')) AND	"
							+"(((strftime('%m', dates.datefield/1000, 'unixepoch') + 12 * strftime('%Y', dates.datefield/1000, 'unixepoch')) - (strftime('%m', active_from/1000, 'unixepoch') + 12 * strftime('%Y', active_from/1000, 'unixepoch'))) % parent == 0)	" 
							+" ) )"
		
						+") AND " 
								//check for to_date
									+"(active_to<0 "
										+"OR " 
											+"date(active_to/1000, 'unixepoch', 'localtime')>=date(dates.datefield/1000, 'unixepoch') AND " 
											+"strftime('%d', datetime(startDate/1000, 'unixepoch', 'localtime'))=  strftime('%d', datetime(dates.datefield/1000, 'unixepoch')) "
									+")" 
							+")) "
						+" OR "  

					+ (bTrickWithLeap?
								//repetition on 29 February is shown on 1 March in non-leap years
								//MONTHLY TASKS
								"(repeat = 30 AND parent < 2 AND ("
									+"(" 
									+"(active_from>0 "
									+"AND " 
									+"date(active_from/1000, 'unixepoch', 'localtime')<=date(dates.datefield/1000, 'unixepoch') AND " 
									+"(strftime('%d', datetime(startDate/1000, 'unixepoch', 'localtime'))== \"29\") AND dates.datefield == "+start1March+" " 

									+"" 
									+") OR "

								+ "(active_from<0 " 
									+"AND " 
									+"date(startDate/1000, 'unixepoch', 'localtime')<=date(dates.datefield/1000, 'unixepoch') AND " 
									+"(strftime('%d', datetime(startDate/1000, 'unixepoch', 'localtime'))== \"29\") AND dates.datefield == "+start1March+"  " 

									+"" 
									+") ) AND " 
									//check for to_date
								+"(active_to<0 "
									+"OR " 
									+"date(active_to/1000, 'unixepoch', 'localtime')>=date(dates.datefield/1000, 'unixepoch') AND " 
									+"(strftime('%d', datetime(startDate/1000, 'unixepoch', 'localtime'))== \"29\") AND dates.datefield == "+start1March+"  " 
									+"" 
									+")" 
							+")) "
							+" OR "  

							+"(repeat = 30 AND parent >= 2 AND ("
							+"(" 
								+"(active_from>0 "
								+"AND " 
								+"(date(active_from/1000, 'unixepoch', 'localtime')<=date(dates.datefield/1000, 'unixepoch') AND " 
								+"(strftime('%d', datetime(startDate/1000, 'unixepoch', 'localtime'))== \"29\") AND dates.datefield == "+start1March+" AND " 	
									+"(((strftime('%m', dates.datefield/1000, 'unixepoch') + 12 * strftime('%Y', dates.datefield/1000, 'unixepoch')) - (strftime('%m', active_from/1000, 'unixepoch') + 12 * strftime('%Y', active_from/1000, 'unixepoch'))) % parent == 0)	" 
									+"		) "
									+")   ) AND " 
							+"(active_to<0 "
									+"OR " 
								+"date(active_to/1000, 'unixepoch', 'localtime')>=date(dates.datefield/1000, 'unixepoch') AND " 
								+"(strftime('%d', datetime(startDate/1000, 'unixepoch', 'localtime'))== \"29\") AND dates.datefield == "+start1March+"  " 
								+"" 
								+")" 
							+")) "
					+" OR "  
							:" ")

					+"(repeat = 31 AND parent < 2 AND (" 
						+"(" 
							+"(active_from>0 "
							+"AND " 
							+"date(active_from/1000, 'unixepoch', 'localtime')<=date(dates.datefield/1000, 'unixepoch') AND " 
							+"strftime('%w', datetime(startDate/1000, 'unixepoch', 'localtime'))=  strftime('%w', datetime(dates.datefield/1000, 'unixepoch'))"
							+") AND "
							+"((case when ((strftime('%d', datetime(active_from/1000, 'unixepoch', 'localtime')) % 7.0) > 0) then (strftime('%d', datetime(active_from/1000, 'unixepoch', 'localtime')) / 7) + 1 else (strftime('%d', datetime(active_from/1000, 'unixepoch', 'localtime')) / 7) end)"
							+" = "  
							+"(case when ((strftime('%d', datetime(dates.datefield/1000, 'unixepoch')) % 7.0) > 0) then (strftime('%d', datetime(dates.datefield/1000, 'unixepoch')) / 7) + 1 else (strftime('%d', datetime(dates.datefield/1000, 'unixepoch')) / 7) end))"
						+" ) AND "  
						//check for to_date
						+"(active_to<0 "
							+"OR " 
							+"date(active_to/1000, 'unixepoch', 'localtime')>=date(dates.datefield/1000, 'unixepoch') " 
						+")" 
					+")) "
					+" OR "  

					+"(repeat = 31 AND parent >= 2 AND (" 
						+"(" 
							+"(active_from>0 "
							+"AND " 
							+"date(active_from/1000, 'unixepoch', 'localtime')<=date(dates.datefield/1000, 'unixepoch') AND " 
							+"strftime('%w', datetime(startDate/1000, 'unixepoch', 'localtime'))=  strftime('%w', datetime(dates.datefield/1000, 'unixepoch'))"
							+") AND "
							+"((case when ((strftime('%d', datetime(active_from/1000, 'unixepoch', 'localtime')) % 7.0) > 0) then (strftime('%d', datetime(active_from/1000, 'unixepoch', 'localtime')) / 7) + 1 else (strftime('%d', datetime(active_from/1000, 'unixepoch', 'localtime')) / 7) end)"
							+" = "  
							+"(case when ((strftime('%d', datetime(dates.datefield/1000, 'unixepoch')) % 7.0) > 0) then (strftime('%d', datetime(dates.datefield/1000, 'unixepoch')) / 7) + 1 else (strftime('%d', datetime(dates.datefield/1000, 'unixepoch')) / 7) end))"
							+"  AND "
							+"( "
								+"(( strftime('%m', datetime(dates.datefield/1000, 'unixepoch')) + 12 " 
								+"* strftime('%Y', datetime(dates.datefield/1000, 'unixepoch')) ) " 
								+"- ( strftime('%m', datetime(active_from/1000, 'unixepoch', 'localtime')) " 
								+"+ 12 * strftime('%Y', datetime(active_from/1000, 'unixepoch', 'localtime'))" 
								+"))  % parent == 0" 
							+" )"
						+")  AND "  
						//check for to_date
						+"(active_to<0 "
							+"OR " 
							+"date(active_to/1000, 'unixepoch', 'localtime')>=date(dates.datefield/1000, 'unixepoch') " 
						+")" 
					+")) "
					+" OR "  
					
					+"(repeat = 32 AND parent < 2 AND ("
						+"(" 
								+"(active_from>0 "
								+"AND date(active_from/1000, 'unixepoch', 'localtime')<=date(dates.datefield/1000, 'unixepoch') " 
								+"AND (strftime('%Y %m', datetime(active_from/1000, 'unixepoch', 'localtime'))<=strftime('%Y %m', datetime(dates.datefield/1000, 'unixepoch'))) "
								+"AND ((1 << " 
								+" strftime('%d', datetime(dates.datefield/1000, 'unixepoch'))-1 " 
								+"  & repeatMask) <> 0 ) "
								+" ) OR "

								+"(active_from<0 "
									+"AND date(startDate/1000, 'unixepoch', 'localtime')<=date(dates.datefield/1000, 'unixepoch') " 
									+"AND (strftime('%Y %m', datetime(startDate/1000, 'unixepoch', 'localtime'))<=strftime('%Y %m', datetime(dates.datefield/1000, 'unixepoch'))) "
									+"AND ((1 << " 
									+" strftime('%d', datetime(dates.datefield/1000, 'unixepoch'))-1 " 
									+"  & repeatMask) <> 0 )"
									+" ) ) AND "
									
								//check for to_date
								+"(active_to<0 "
									+"OR " 
									+"date(active_to/1000, 'unixepoch', 'localtime')>=date(dates.datefield/1000, 'unixepoch') AND " //end date is in future
									+"(strftime('%Y %m', datetime(active_to/1000, 'unixepoch', 'localtime'))>=strftime('%Y %m', datetime(dates.datefield/1000, 'unixepoch'))) "
									+"AND ((1 << " 
									+" strftime('%d', datetime(dates.datefield/1000, 'unixepoch'))-1 " 
									+"  & repeatMask) <> 0 ) "
									+")" 
							+")) "
					+" OR "     

					+"(repeat = 32 AND parent >= 2 AND (" 
						+"(" 
							+"(active_from>0 "
							+"AND (date(active_from/1000, 'unixepoch', 'localtime')<=date(dates.datefield/1000, 'unixepoch') " 
								+"AND (strftime('%Y %m', datetime(active_from/1000, 'unixepoch', 'localtime'))<=strftime('%Y %m', datetime(dates.datefield/1000, 'unixepoch'))) "
								+"AND ((1 << " 
										+" strftime('%d', datetime(dates.datefield/1000, 'unixepoch'))-1 " 
										+"  & repeatMask) <> 0 ) "
								+"AND (((strftime('%m', dates.datefield/1000, 'unixepoch') + 12 *  " 
														+"strftime('%Y', dates.datefield/1000, 'unixepoch')) " 
														+"- (strftime('%m', active_from/1000, 'unixepoch') + " 
														+"12 * strftime('%Y', active_from/1000, 'unixepoch')))  " 
														+"% parent == 0)	  "
							+"		) ) "
						+") AND " 
						+"(active_to<0 "
								+"OR date(active_to/1000, 'unixepoch', 'localtime')>=date(dates.datefield/1000, 'unixepoch') AND " 
										+"(strftime('%Y %m', datetime(active_to/1000, 'unixepoch', 'localtime'))>=strftime('%Y %m', datetime(dates.datefield/1000, 'unixepoch'))) "
										+"AND ((1 << " 
										+" strftime('%d', datetime(dates.datefield/1000, 'unixepoch'))-1 " 
										+"  & repeatMask) <> 0 ) "
								+")" 
						+")) "
				+" OR "   	
				
		       //yearly (may be repeated on 29 Feb) repetition
								+(bTrickWithLeap?
		  		 			//repetition on 29 February is shown on 1 March in non-leap years
										//YEARLY TASKS
											"(repeat = 365 AND parent < 2 AND ("
											+"(" 
											+"(active_from>0 "
											+"AND " 
											+"date(active_from/1000, 'unixepoch', 'localtime')<=date(dates.datefield/1000, 'unixepoch') AND " 
											+"(strftime('%m_%d', datetime(startDate/1000, 'unixepoch', 'localtime'))== \"02_29\") AND dates.datefield == "+start1March+" " 

											+"" 
											+") OR "

											+"(active_from<0 "
											+"AND " 
											+"date(startDate/1000, 'unixepoch', 'localtime')<=date(dates.datefield/1000, 'unixepoch') AND " 
											+"(strftime('%m_%d', datetime(startDate/1000, 'unixepoch', 'localtime'))== \"02_29\") AND dates.datefield == "+start1March+"  " 

											+"" 
											+") ) AND " 
											//check for to_date
											+"(active_to<0 "
												+"OR " 
												+"date(active_to/1000, 'unixepoch', 'localtime')>=date(dates.datefield/1000, 'unixepoch') AND " 
												+"(strftime('%m_%d', datetime(startDate/1000, 'unixepoch', 'localtime'))== \"02_29\") AND dates.datefield == "+start1March+"  " 
														+"" 
																+")" 
													+")) "
													+" OR "  

													+"(repeat = 365 AND parent >= 2 AND ("
														+"(" 
													+"(active_from>0 "
													+"AND " 
								+"(date(active_from/1000, 'unixepoch', 'localtime')<=date(dates.datefield/1000, 'unixepoch') AND "
												+"(strftime('%m_%d', datetime(startDate/1000, 'unixepoch', 'localtime'))== \"02_29\") AND dates.datefield == "+start1March+" AND" 	
						+"(" 
							+"(strftime('%Y', dates.datefield/1000, 'unixepoch') - strftime('%Y', active_from/1000, 'unixepoch')) % parent == 0"
						+")  " 
							+" ) ) "
						+") AND " 

							//check for to_date
							+"(active_to<0 "
								+"OR " 
								+"date(active_to/1000, 'unixepoch', 'localtime')>=date(dates.datefield/1000, 'unixepoch') AND " 
								+"(strftime('%m_%d', datetime(startDate/1000, 'unixepoch', 'localtime'))== \"02_29\") AND dates.datefield == "+start1March+"  " 
								+"" 
								+")" 
						+")) " 
				+" OR "  
						:" ")
											
				+"(repeat = 365 AND parent < 2 AND (" 
			+"(" 
							+"(active_from>0 "
							+"AND " 
								+"date(active_from/1000, 'unixepoch', 'localtime')<=date(dates.datefield/1000, 'unixepoch') AND " 
								+"strftime('%m_%d', datetime(startDate/1000, 'unixepoch', 'localtime'))=  strftime('%m_%d', datetime(dates.datefield/1000, 'unixepoch'))" 
							+") OR "
									+"(active_from<0 "
							+"" 
							+"AND " 
								+"date(startDate/1000, 'unixepoch', 'localtime')<=date(dates.datefield/1000, 'unixepoch') AND " 
								+"strftime('%m_%d', datetime(startDate/1000, 'unixepoch', 'localtime'))=  strftime('%m_%d', datetime(dates.datefield/1000, 'unixepoch'))" 
						+"" 
							+") ) AND "

							//check for to_date
							+"(active_to<0 "
								+"OR " 
									+"date(active_to/1000, 'unixepoch', 'localtime')>=date(dates.datefield/1000, 'unixepoch') AND " 
									+"strftime('%m_%d', datetime(startDate/1000, 'unixepoch', 'localtime'))=  strftime('%m_%d', datetime(dates.datefield/1000, 'unixepoch'))" 
								+")" 
						+")) "
				+" OR "  

				
						+"(repeat = 365 AND parent >= 2 AND (" 
						+"(" 
								+"(active_from>0 "
								+"AND " 
					+"(date(active_from/1000, 'unixepoch', 'localtime')<=date(dates.datefield/1000, 'unixepoch') AND "
							+"strftime('%m_%d', datetime(startDate/1000, 'unixepoch', 'localtime'))=  strftime('%m_%d', datetime(dates.datefield/1000, 'unixepoch')) AND  "
																							
					+"(strftime('%Y', dates.datefield/1000, 'unixepoch') - strftime('%Y', active_from/1000, 'unixepoch')) % parent == 0"
					+" 	" 
							+" ) )"
		
						+") AND " 
								//check for to_date
									+"(active_to<0 "
										+"OR " 
										+"date(active_to/1000, 'unixepoch', 'localtime')>=date(dates.datefield/1000, 'unixepoch') AND " 
										+"strftime('%m_%d', datetime(startDate/1000, 'unixepoch', 'localtime'))=  strftime('%m_%d', datetime(dates.datefield/1000, 'unixepoch'))" 

									+")" 
							+")) "
						+"" 
				+"" 
		+") "
			+"ORDER BY time(startDate/1000, 'unixepoch', 'localtime')";
				
			}else{
				 // Actual rows (isPlanned >= 0) are not expanded: each matches only the day whose
				 // shifted start has the same date as its local startDate, with Duration computed
				 // the same way.
				 q = "SELECT *, ( (   (strftime('%H', datetime(endDate/1000, 'unixepoch', 'localtime')) * 60) -    (strftime('%H', datetime(startDate/1000, 'unixepoch', 'localtime')) * 60)   ) +   strftime('%M', datetime(endDate/1000, 'unixepoch', 'localtime')) -   strftime('%M', datetime(startDate/1000, 'unixepoch', 'localtime')) )  as 'Duration' "
						+" FROM " + TABLE_TASKS + " as tasks INNER JOIN (" + datesTableParam + ")  "
						+ "as dates WHERE isPlanned >=0 AND " 
						+"date(startDate/1000, 'unixepoch', 'localtime')"
			+"=date(dates.datefield/1000, 'unixepoch')"
		+"ORDER BY time(startDate/1000, 'unixepoch', 'localtime')";
			}
	        // params stays null because every value is already written into q.
	        Cursor c = executeQuery(q, params);
			if(c!=null){
				try{
					// datenum is the absolute day index placed in the UNION, so it indexes
					// dayStarts and allEvents directly.
					int durIndex = c.getColumnIndex("Duration");
					int datenumIndex = c.getColumnIndex("datenum");
					while(c.moveToNext()){
						CalendarEvent event = new CalendarEvent(c);
						int duration = c.getInt(durIndex);
						// Duration is kept only when both start and end are valid; a negative
						// value means the end's time of day is before the start's, so a day is
						// added. Example: 23:00 to 01:00 gives 60 - 1380 = -1320, plus 1440 = 120
						// minutes.
						if(event.getStartValid() && event.getEndValid()){
							if(duration<0)
								duration+=24*60;
						}
						else
							duration=0;
						event.setDuration(duration);
						
						// The shifted day start has its time fields zeroed in the default zone
						// before the repeat-exception check, which compares by julian day.
						int dateIndx =c.getInt(datenumIndex);
						long curDate = dayStarts[dateIndx];
								
						GregorianCalendar cal = new GregorianCalendar();
						cal.setTimeInMillis(curDate);
						Date date = new Date(cal.getTimeInMillis());
						date.setHours(0);
						date.setMinutes(0);
						date.setSeconds(0);
						long dayStart = date.getTime();
						// Occurrences with a repeat-exception row for that day, by googleId or by
						// task id, are left out of the day's slot.
						if(event!=null && !isRepeatExceptionExists(event.getGoogleId(), event.getId(), dayStart)){
							allEvents[dateIndx].add(event);
						}
					}
					c.close();
				}
				catch(SQLiteDiskIOException e){
					AlertDialog dialog = new AlertDialog.Builder(context).create();
					dialog.setCanceledOnTouchOutside(true);
					dialog.setButton("OK",  new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
				    } });
					dialog.setTitle("Error!");
					dialog.setMessage(e.getMessage());
					dialog.setCancelable(true);
					dialog.show();
				}
			}
			// The next batch starts where this one ended; to is widened to numDays and clamped
			// again at the top of the loop.
			from = to;
			to = numDays;
		}
		
        return allEvents;
    }	

	/**
	 * True when at least one planned row exists; false also when no cursor comes back.
	 */
	public boolean isTasksPresent(){
		boolean ret = false;
		Cursor c = executeQuery("select count(*) from " + TABLE_TASKS + " where isPlanned == -1");
		if (c != null && c.moveToNext()) {
			int count = c.getInt(0);
			if (count > 0)
				ret = true;
			else
				ret = false;
		}
		if (c != null)
			c.close();
		return ret;
	}
	
	/**
	 * Year and zero-based month of the earliest planned startDate, or null when no cursor or row
	 * comes back; min() over no rows still yields one row holding NULL, so the result is not null
	 * in that case.
	 */
	public int[] getMinYearMonthWithTasks(){
		int[] ret = null;
		Cursor c = executeQuery("select min(startDate) from " + TABLE_TASKS + " where isPlanned == -1");
		if (c != null && c.moveToNext()) {
			long minMillis  = c.getLong(0);
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(minMillis);
			ret = new int[2];
			ret[0] = calendar.get(Calendar.YEAR);
			ret[1] = calendar.get(Calendar.MONTH);
		}

		if (c != null)
			c.close();
		return ret;
	}
	
	/**
	 * Returns null when any planned row has repeat > 0; otherwise the year and zero-based month of
	 * the latest planned startDate.
	 */
	public int[] getMaxYearMonthWithTasks(){
		int[] ret = null;
		Cursor c = executeQuery("select count(*) from " + TABLE_TASKS + " where isPlanned == -1 AND repeat > 0");
		if (c != null && c.moveToNext()) {
			int count = c.getInt(0);
			if (count > 0) {
				c.close();
				return ret;
			}
		}
		
		if (c != null)
			c.close();
		
		c = executeQuery("select max(startDate) from " + TABLE_TASKS + " where isPlanned == -1");
		if (c != null && c.moveToNext()) {
			long maxMillis  = c.getLong(0);
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(maxMillis);
			ret = new int[2];
			ret[0] = calendar.get(Calendar.YEAR);
			ret[1] = calendar.get(Calendar.MONTH);
		}
		
		if (c != null)
			c.close();
		
		return ret;
	}
	
	/**
	 * Deletes each non-null event by id inside one transaction; setTransactionSuccessful is
	 * reached only if nothing escapes the loop, so an exception there rolls back every deletion.
	 * executeDDL swallows SQL errors itself, so those do not abort it.
	 */
	public void deleteTasks(Collection<CalendarEvent> events){
		try{
			beginTransaction();
			
			for (CalendarEvent item : events) {
				if(item != null){
					int id = item.getId();
					deleteTaskWithID(id);
				}
			}
			
			setTransactionSuccessful();
		}
		catch(Exception e){
			e.printStackTrace();
		}
		finally{
			endTransaction();
		}
	}
	
	/**
	 * One DELETE removes the row with this id, every row whose isPlanned equals it, which are the
	 * actual rows linked to a planned task, and the rows named as newTaskId in its repeat
	 * exceptions; the repeat-exception rows themselves stay.
	 */
	public void deleteTaskWithID(int id){
		executeDDL(String.format(Locale.ENGLISH, "DELETE FROM %s WHERE (id IN (SELECT re.newTaskId FROM %s AS re WHERE re.taskId='%d') OR id='%d' OR isPlanned='%d');", TABLE_TASKS, TABLE_REPEAT_EXCEPTIONS, id, id, id));
	}
	/**
	 * Removes every task row with this googleId, binding the value instead of formatting it into
	 * the SQL.
	 */
	public void deleteTaskWithGoogleID(String googleId){
		executeDDL("DELETE FROM " + TABLE_TASKS + " WHERE googleId=?;", new Object[] { googleId });
	}
	
	/**
	 * Inserts a new row for item on the day of dateToInsert, keeping the local start and end times
	 * of day, and returns addOrUpdateEvent's row id. If start and end fall on different days of
	 * the month, the end moves to the next day. Example: 22:00 to 01:00 copied to 10 May starts 10
	 * May 22:00 and ends 11 May 01:00. The copy has no id, no googleId and no repeat.
	 */
	public int copyTask(CalendarEvent item, GregorianCalendar dateToInsert, boolean bToPlanned){
		
		// Cloned so the field sets below leave the caller's calendar unchanged.
		GregorianCalendar callToInsert = (GregorianCalendar) dateToInsert.clone();
		//calcul new startDate-----------------------------
		GregorianCalendar callStart = new GregorianCalendar(); 
		callStart.setTimeInMillis(item.getStartDate());
		
		int startDay = callStart.get(Calendar.DAY_OF_MONTH);//old day start

		int startHour = callStart.get(Calendar.HOUR_OF_DAY);
		int startMinute = callStart.get(Calendar.MINUTE);
		
		// Only hour and minute are set; seconds and milliseconds come from dateToInsert.
		callToInsert.set(Calendar.HOUR_OF_DAY, startHour);
		callToInsert.set(Calendar.MINUTE, startMinute);
		
		Date newStartDateToInsert = callToInsert.getTime();
		
		//calcul new endDate-----------------------------
		
		callToInsert.set(Calendar.HOUR_OF_DAY, 0);
		callToInsert.set(Calendar.MINUTE, 0);

		GregorianCalendar callEnd = new GregorianCalendar(); 
		callEnd.setTimeInMillis(item.getEndDate());

		int oldDayEnd = callEnd.get(Calendar.DAY_OF_MONTH);
		int oldHourEnd = callEnd.get(Calendar.HOUR_OF_DAY);
		int oldMinuteEnd = callEnd.get(Calendar.MINUTE);
		
		// Only days of month are compared, so any multi-day span becomes exactly one extra day.
		if(startDay!=oldDayEnd)
			callToInsert.add(Calendar.DATE, 1);
		
		callToInsert.set(Calendar.HOUR_OF_DAY, oldHourEnd);
		callToInsert.set(Calendar.MINUTE, oldMinuteEnd);

		CalendarEvent newEvent = new CalendarEvent(item);

		// bToPlanned gives -1, a planned row; otherwise the copy is actual and links to the item's
		// planned id, or to the item itself when the item is planned.
		int oldPlanned = item.getIsPlanned();
		int newPlanned = -1;
		if(!bToPlanned)
			if(oldPlanned>=0)
				newPlanned=oldPlanned;
			else
				newPlanned=item.getId();
		newEvent.setIsPlanned(newPlanned);
		
		// id -1 and a null googleId make addOrUpdateEvent find no existing row and run a plain
		// INSERT.
		newEvent.setId(-1);
		newEvent.setGoogleId(null);
		newEvent.setRepeat(0);
		newEvent.setStartDate(newStartDateToInsert.getTime());
		newEvent.setEndDate(callToInsert.getTimeInMillis());
		
		if(item.getRemindValid()){
			
			// The reminder keeps its time of day but takes the new start's date, not the
			// original start's date.
			callToInsert.setTimeInMillis(item.getRemindDate());
			callStart.setTime(newStartDateToInsert);
			callStart.set(Calendar.HOUR_OF_DAY, callToInsert.get(Calendar.HOUR_OF_DAY));
			callStart.set(Calendar.MINUTE, callToInsert.get(Calendar.MINUTE));

			newEvent.setRemindDate(callStart.getTimeInMillis());
		}

		return addOrUpdateEvent(newEvent);
	}
	
	/**
	 * Same time arithmetic as copyTask, but item itself is rewritten and saved under its own id or
	 * googleId, so its row is replaced rather than a new one added; repeat settings are kept and
	 * the caller's object changes in place.
	 */
	public int moveTask(CalendarEvent item, GregorianCalendar dateToInsert, boolean bToPlanned){
		
		GregorianCalendar callToInsert = (GregorianCalendar) dateToInsert.clone();
		//calcul new startDate-----------------------------
		GregorianCalendar callStart = new GregorianCalendar(); 
		callStart.setTimeInMillis(item.getStartDate());
		
		int startDay = callStart.get(Calendar.DAY_OF_MONTH);//old day start

		int startHour = callStart.get(Calendar.HOUR_OF_DAY);
		int startMinute = callStart.get(Calendar.MINUTE);
		
		callToInsert.set(Calendar.HOUR_OF_DAY, startHour);
		callToInsert.set(Calendar.MINUTE, startMinute);
		
		Date newStartDateToInsert = callToInsert.getTime();
		//calcul new endDate-----------------------------
		
		callToInsert.set(Calendar.HOUR_OF_DAY, 0);
		callToInsert.set(Calendar.MINUTE, 0);

		GregorianCalendar callEnd = new GregorianCalendar(); 
		callEnd.setTimeInMillis(item.getEndDate());

		int oldDayEnd = callEnd.get(Calendar.DAY_OF_MONTH);
		int oldHourEnd = callEnd.get(Calendar.HOUR_OF_DAY);
		int oldMinuteEnd = callEnd.get(Calendar.MINUTE);
		
		if(startDay!=oldDayEnd)
			callToInsert.add(Calendar.DATE, 1);
		
		callToInsert.set(Calendar.HOUR_OF_DAY, oldHourEnd);
		callToInsert.set(Calendar.MINUTE, oldMinuteEnd);

		int oldPlanned = item.getIsPlanned();
		int newPlanned = -1;
		if(!bToPlanned)
			if(oldPlanned>=0)
				newPlanned=oldPlanned;
			else
				newPlanned=item.getId();
		
		
		// The active range's length is taken before active_from is overwritten and reapplied after
		// it, so the range keeps its span: active_from 1 May and active_to 8 May moved to 10 May
		// gives active_to seven days after the new active_from. An active_to of 0 or -1 is left
		// unchanged.
		long diff = 0;
		if (item.getActive_to() != 0 && item.getActive_to() != -1){
		    diff = item.getActive_to() - item.getActive_from();
		}
		
		item.setIsPlanned(newPlanned);
		item.setStartDate(newStartDateToInsert.getTime());
		// active_from takes dateToInsert's own instant, including its time of day, not the new
		// start time.
		item.setActive_from(dateToInsert.getTime().getTime());
		item.setEndDate(callToInsert.getTimeInMillis());
		
		if (item.getActive_to() != 0 && item.getActive_to() != -1){
		    item.setActive_to(item.getActive_from() + diff);
		}
		
		if(item.getRemindValid()){
			
			callToInsert.setTimeInMillis(item.getRemindDate());
			callStart.setTime(newStartDateToInsert);
			callStart.set(Calendar.HOUR_OF_DAY, callToInsert.get(Calendar.HOUR_OF_DAY));
			callStart.set(Calendar.MINUTE, callToInsert.get(Calendar.MINUTE));

			item.setRemindDate(callStart.getTimeInMillis());
		}

		// The returned row id is what moveCompositeTask links the actual row to.
		return addOrUpdateEvent(item);
	}
	
	/**
	 * Each item is copied on its own with no transaction around the loop, so a failure part-way
	 * leaves earlier copies saved.
	 */
	public void copyTasks(Collection<CalendarEvent> events, GregorianCalendar dateToInsert, boolean bToPlanned){
		for (CalendarEvent item : events) {
			copyTask(item, dateToInsert,bToPlanned);
		}
	}

	/**
	 * Moves each item in turn; the objects in the collection are changed in place.
	 */
	public void moveTasks(Collection<CalendarEvent> events, GregorianCalendar dateToInsert, boolean bToPlanned){
		for (CalendarEvent item : events) {
			moveTask(item, dateToInsert,bToPlanned);
		}
	}
	
	/**
	 * Copies one side only: the planned event when present, otherwise the actual event as an
	 * actual row.
	 */
	public void copyCompositeTask(CompositeCalendarEvent event, GregorianCalendar dateToInsert){
		if(event.planned!=null){
			copyTask(event.planned, dateToInsert,true);
		}else
		if(event.actual!=null){
			copyTask(event.actual, dateToInsert,false);
		}
	}

	/**
	 * The planned event moves first and its returned id goes into the actual event's isPlanned;
	 * moveTask keeps that non-negative value, so the actual row stays linked to the moved planned
	 * row.
	 */
	public void moveCompositeTask(CompositeCalendarEvent event, GregorianCalendar dateToInsert){
		if(event.planned!=null){
			int copyPlannedID = moveTask(event.planned, dateToInsert,true);
			if(event.actual!=null){
				event.actual.setIsPlanned(copyPlannedID);
				moveTask(event.actual, dateToInsert,false);
			}
		}else
		if(event.actual!=null){
			moveTask(event.actual, dateToInsert,false);
		}
	}
	
	/**
	 * Puts start, end and, when valid, reminder on the given date (zero-based month), keeping each
	 * one's local hour and minute; seconds become zero because calNew is built from the date
	 * alone, and all three share that one date.
	 */
	public void moveTaskToDate(CalendarEvent event, int year, int month, int day){
		
		 
		Calendar calNew = new GregorianCalendar(year, month, day);
		Calendar calOld = new GregorianCalendar();

		calOld.setTimeInMillis(event.getStartDate());
		calNew.set(Calendar.HOUR_OF_DAY, calOld.get(Calendar.HOUR_OF_DAY));
		calNew.set(Calendar.MINUTE, calOld.get(Calendar.MINUTE));
		event.setStartDate(calNew.getTimeInMillis());

		calOld.setTimeInMillis(event.getEndDate());
		calNew.set(Calendar.HOUR_OF_DAY, calOld.get(Calendar.HOUR_OF_DAY));
		calNew.set(Calendar.MINUTE, calOld.get(Calendar.MINUTE));
		event.setEndDate(calNew.getTimeInMillis());

		if(event.getRemindValid()){
			calOld.setTimeInMillis(event.getRemindDate());
			calNew.set(Calendar.HOUR_OF_DAY, calOld.get(Calendar.HOUR_OF_DAY));
			calNew.set(Calendar.MINUTE, calOld.get(Calendar.MINUTE));
			event.setRemindDate(calNew.getTimeInMillis());
		}
		addOrUpdateEvent(event);
	}
	
	/**
	 * Creates an actual row for a planned event on the given date. isPlanned is set on the
	 * caller's event as well as on the copy, so both hold the source id. The copy drops its id,
	 * Google and calendar fields, reminder and repeat, so it saves as a new row.
	 */
	public void copyTaskToActual(CalendarEvent eventToCopy, int year, int month, int day){
		eventToCopy.setIsPlanned(eventToCopy.getId());
		CalendarEvent event = new CalendarEvent(eventToCopy);
		event.setIsPlanned(event.getId());
		event.setId(-1);
		event.setGoogleId(null);
		event.setCalendarId(null);
		event.setCalendarName(null);
		event.setRemindValid(false);
		event.setRepeat(0);
		event.setRepeatMask(0);
		
		Calendar calNew = new GregorianCalendar(year, month, day);
		Calendar calOld = new GregorianCalendar();

		calOld.setTimeInMillis(event.getStartDate());
		calNew.set(Calendar.HOUR_OF_DAY, calOld.get(Calendar.HOUR_OF_DAY));
		calNew.set(Calendar.MINUTE, calOld.get(Calendar.MINUTE));
		event.setStartDate(calNew.getTimeInMillis());

		calOld.setTimeInMillis(event.getEndDate());
		calNew.set(Calendar.HOUR_OF_DAY, calOld.get(Calendar.HOUR_OF_DAY));
		calNew.set(Calendar.MINUTE, calOld.get(Calendar.MINUTE));
		event.setEndDate(calNew.getTimeInMillis());

		addOrUpdateEvent(event);
	}
	
	/**
	 * The overloads without an id leave placeholder 1 unbound, so id is inserted as NULL.
	 */
	public void addCategory(String name, int red, int green, int blue){
		SQLiteStatement stmt = db.compileStatement("insert into "+TABLE_CATEGORIES+"(id, name, red, green, blue) values( ?, ?, ?, ?, ?)");
		stmt.bindString(2, name);	    
	    stmt.bindLong  (3, red);
	    stmt.bindLong  (4, green);
	    stmt.bindLong  (5, blue);
	    stmt.execute();
	}

	/**
	 * Color splits the packed color int into red, green and blue; alpha is not stored.
	 */
	public void addCategory(String name, int color){
		SQLiteStatement stmt = db.compileStatement("insert into "+TABLE_CATEGORIES+"(id, name, red, green, blue) values( ?, ?, ?, ?, ?)");
		stmt.bindString(2, name);	    
	    stmt.bindLong  (3, Color.red(color));
	    stmt.bindLong  (4, Color.green(color));
	    stmt.bindLong  (5, Color.blue(color));
	    stmt.execute();
	}

	public void addCategory(String name, int red, int green, int blue, int sortKey){
		SQLiteStatement stmt = db.compileStatement("insert into "+TABLE_CATEGORIES+"(id, name, red, green, blue, sortKey) values( ?, ?, ?, ?, ?, ?)");
		stmt.bindString(2, name);	    
	    stmt.bindLong  (3, red);
	    stmt.bindLong  (4, green);
	    stmt.bindLong  (5, blue);
	    stmt.bindLong  (6, sortKey);	    
	    stmt.execute();
	}

	/**
	 * Binds an explicit id; the update steps use the color overload of this form with
	 * Integer.MIN_VALUE for the calendars category.
	 */
	public void addCategory(int id, String name, int red, int green, int blue, int sortKey){
		SQLiteStatement stmt = db.compileStatement("insert into "+TABLE_CATEGORIES+"(id, name, red, green, blue, sortKey) values( ?, ?, ?, ?, ?, ?)");
	    stmt.bindLong  (1, id);	    
		stmt.bindString(2, name);	    
	    stmt.bindLong  (3, red);
	    stmt.bindLong  (4, green);
	    stmt.bindLong  (5, blue);
	    stmt.bindLong  (6, sortKey);
	    stmt.execute();
	}

	public void addCategory(int id, String name, int color, int sortKey){
		SQLiteStatement stmt = db.compileStatement("insert into "+TABLE_CATEGORIES+"(id, name, red, green, blue, sortKey) values( ?, ?, ?, ?, ?, ?)");
	    stmt.bindLong  (1, id);	    
		stmt.bindString(2, name);	    
	    stmt.bindLong  (3, Color.red(color));
	    stmt.bindLong  (4, Color.green(color));
	    stmt.bindLong  (5, Color.blue(color));
	    stmt.bindLong  (6, sortKey);
	    stmt.execute();
	}
	
	/**
	 * Maps category id to Category. With withNoCategory false, where _id>0 leaves out ids of 0 or
	 * below, which includes the Integer.MIN_VALUE row. The ORDER BY does not set the HashMap's
	 * iteration order.
	 */
	public HashMap<Integer, Category> getAllCategories(boolean withNoCategory){
		HashMap<Integer, Category> ret = new HashMap<Integer, Category>();
		Cursor c = executeQuery("select id as _id, name, red, green, blue, sortKey from " + TABLE_CATEGORIES +" "+(withNoCategory?"":"where _id>0")+" order by sortKey ASC");
		if (c != null){
			while(c.moveToNext()){
				int id = c.getInt(0);
				String name = c.getString(1);
				int color = Color.rgb(c.getInt(2), c.getInt(3), c.getInt(4));
				int sortKey = c.getInt(5);
				
				ret.put(id, new Category(id, name, color, sortKey));
			}
			
			c.close();
		}
		
		return ret;
	}

	/**
	 * Keys by sortKey instead of id and skips the Integer.MIN_VALUE row; two categories with the
	 * same sortKey keep only the later row.
	 */
	public HashMap<Integer, Category> getAllCategoriesBySortKey(boolean withNoCategory){
		HashMap<Integer, Category> ret = new HashMap<Integer, Category>();
		Cursor c = executeQuery("select id as _id, name, red, green, blue, sortKey from " + TABLE_CATEGORIES +" "+(withNoCategory?"":"where _id>0")+" order by sortKey ASC");
		if (c != null){
			while(c.moveToNext()){
				int id = c.getInt(0);
				if(id!=Integer.MIN_VALUE){
					String name = c.getString(1);
					int color = Color.rgb(c.getInt(2), c.getInt(3), c.getInt(4));
					int sortKey = c.getInt(5);
					
					ret.put(sortKey, new Category(id, name, color, sortKey));
				}
			}
			
			c.close();
		}
		
		return ret;
	}
	
	/**
	 * Keys by name over all categories; with duplicate names the later row in sortKey order wins.
	 */
	public HashMap<String, Category> getAllCategoriesByName() {
		HashMap<String, Category> ret = new HashMap<String, Category>();
		Cursor c = executeQuery("select id as _id, name, red, green, blue, sortKey from " + TABLE_CATEGORIES +" order by sortKey ASC");
		if (c != null){
			while(c.moveToNext()){
				int id = c.getInt(0);
				String name = c.getString(1);
				int color = Color.rgb(c.getInt(2), c.getInt(3), c.getInt(4));
				int sortKey = c.getInt(5);
				
				ret.put(name, new Category(id, name, color, sortKey));
			}
			
			c.close();
		}
		
		return ret;
	}
	
	/**
	 * Returns null when no row has that id; idCat is written into the SQL, and the Category is
	 * built without sortKey.
	 */
	public Category getCategory(int idCat) {
		Category ret = null;
		Cursor c = executeQuery("select id as _id, name, red, green, blue, sortKey from " + TABLE_CATEGORIES + " where _id="+idCat);
		if (c != null){
			while(c.moveToNext()){
				int id = c.getInt(0);
				int color = Color.rgb(c.getInt(2), c.getInt(3), c.getInt(4));
				String name = c.getString(1);
				
				ret = new Category(id, name, color);
			}
			
			c.close();
		}
		
		return ret;
	}
	
	/**
	 * Maps every category id to its packed opaque color; the descending order does not affect the
	 * map.
	 */
	public HashMap<Integer, Integer> getColorsForCategories(){
		HashMap<Integer, Integer> ret = new HashMap<Integer, Integer>();
		Cursor c = executeQuery("select id as _id, name, red, green, blue, sortKey from " + TABLE_CATEGORIES +" order by id DESC");
		if (c != null){
			while(c.moveToNext()){
				int id = c.getInt(0);
				int color = Color.rgb(c.getInt(2), c.getInt(3), c.getInt(4));				
				ret.put(id, color);
			}			
			c.close();
		}
		
		return ret;
	}
	
	public HashMap<Integer, Category> getAllCategories(){
		return getAllCategories(true);
	}

	/**
	 * Unlike the map variants, this list keeps the sortKey order from SQL and includes every
	 * category.
	 */
	public ArrayList<Category> getCategoriesList(){
		ArrayList<Category> categories = new ArrayList<Category>();
		
		Cursor c = executeQuery("select id as _id, name, red, green, blue, sortKey from " + TABLE_CATEGORIES + " order by sortKey ASC");
		if (c != null){
			while(c.moveToNext()){
				int id = c.getInt(0);
				String name = c.getString(1);
				int color = Color.rgb(c.getInt(2), c.getInt(3), c.getInt(4));
				int sortKey = c.getInt(5);

				categories.add(new Category(id, name, color, sortKey));
			}
			
			c.close();
		}
		
		return categories;
	}
	
	/**
	 * Actual rows (isPlanned >= 0) whose startDate lies in the range, both ends inclusive, with no
	 * day expansion and no Duration.
	 */
	public ArrayList<CalendarEvent> getActualEventsForTimePeriod(Date startTime, Date endTime){
		ArrayList<CalendarEvent> results = new ArrayList<CalendarEvent>();
		String sql = String.format(Locale.ENGLISH, "SELECT * FROM %s WHERE isPlanned >= 0 AND startDate BETWEEN %d AND %d", TABLE_TASKS, startTime.getTime(), endTime.getTime());
		Cursor c = executeQuery(sql);
		if(c!=null){
			while(c.moveToNext()){
				CalendarEvent event = new CalendarEvent(c);
				results.add(event);
			}
			c.close();
		}
		return results;
	}

	/**
	 * String.valueOf turns a null googleId into the text "null", so the query then looks for that
	 * literal value.
	 */
	public boolean isGoogleIdExists(String googleId){
		boolean exists = false;
		Cursor cursor = executeQuery("select * from "+ DbWork.TABLE_TASKS +" where googleId=?", new String[] { String.valueOf(googleId) });
		if(cursor!=null){
			if(cursor.getCount() > 0)
				exists = true;
			cursor.close();
		}
		return exists;
	}
	
	/**
	 * True when a repeat-exception row falls on the same julian day as date, matched either by
	 * googleId or by taskId. A null googleId becomes a single space so no bind argument is null.
	 * Any exception gives false.
	 */
	public boolean isRepeatExceptionExists(String recurringEventId, Integer taskId, long date){
		boolean result = false;
		try{
			boolean exists = false;
			
			if(recurringEventId==null)
				recurringEventId=" ";
			Cursor cursor = executeQuery("select * from " + DbWork.TABLE_REPEAT_EXCEPTIONS + " where ( (googleId=? AND julianday(?/1000, 'unixepoch') == julianday(date/1000, 'unixepoch')) OR (taskId=? AND julianday(?/1000, 'unixepoch') == julianday(date/1000, 'unixepoch')) )", new String[]{recurringEventId, ""+date, ""+taskId, ""+date});
			
			if(cursor!=null){
				if(cursor.getCount() > 0)
					exists = true;
				cursor.close();
			}
			result = exists;
		}
		catch(Exception e){
			
		}
		
		return result;
	}
	
	/**
	 * id is left unbound and inserted as NULL; an empty googleId is stored as NULL.
	 */
	public void addRepeatException(String googleId, int taskId, long date, int newTaskId){
		SQLiteStatement stmt = db.compileStatement("insert into "+TABLE_REPEAT_EXCEPTIONS+"(id, googleId, taskId, date, newTaskId) values( ?, ?, ?, ?, ?)");
		if(googleId!=null && googleId.length()>0)
		    stmt.bindString (2,googleId);
		else
			stmt.bindNull(2);
		stmt.bindLong (3, taskId);
		stmt.bindLong (4, date);
		stmt.bindLong  (5, newTaskId);				
		stmt.execute();
	}
	
	/**
	 * Replaces all categories with the names from the string array, pairing name i with
	 * Constants.CATEGORIES_COLORS[i], which must be at least as long. The delete runs before the
	 * transaction, so an exception rolls back only the inserts.
	 */
	private void updateCategoriesList(){
		try {
			db.delete(DbWork.TABLE_CATEGORIES, null, null);
			String[] names = context.getResources().getStringArray(R.array.categories_names);
			beginTransaction();
			for(int i = 0; i < names.length; ++i)
				addCategory(names[i], Constants.CATEGORIES_COLORS[i]);
			setTransactionSuccessful();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			endTransaction();
		}
	}
	
	/** 
	 * Fixes DB versions/update steps
	 */
	private void fixDbUpdates() {
		
		// curVersion is read once, so later blocks compare the old value even after setVersion. In
		// order: a new file gets the default categories; a version below 6 or a new file gets
		// sortKey copied from id; a version below MIN_DB_VERSION gets the repeat-exceptions table
		// and the calendar columns.
		int curVersion = db.getVersion();
		
		if (!isDBWasPresent())
			updateCategoriesList();
		
		if(curVersion<6||!isDBWasPresent()){
			db.execSQL("update " + DbWork.TABLE_CATEGORIES + " set sortKey=id;");
			db.setVersion(MIN_DB_VERSION);
		}
		
		if(curVersion<MIN_DB_VERSION){
			synchronized(lockObject){
				if(db==null)
					return;
				
				// CREATE TABLE if not exists leaves an older table as it was, which is why
				// newTaskId is probed and added separately below.
				db.execSQL("CREATE TABLE if not exists "+DbWork.TABLE_REPEAT_EXCEPTIONS+"(id INTEGER PRIMARY KEY, googleId VARCHAR, taskId INTEGER, date LARGEINT)");
				Cursor c = null;
				boolean success;
				try{
					// Unlike checkTablesColumn, success here depends only on whether the select
					// throws, so an empty table counts as having the column.
					c=executeQuery("select newTaskId from "+ DbWork.TABLE_REPEAT_EXCEPTIONS +" "+" LIMIT 1");
					success = true;
				}catch(Exception e){
					success = false;
				}finally{
					if(c!=null)
						c.close();
				}
				if(!success){
					try{
						String ALTER_TBL = "ALTER TABLE "+ DbWork.TABLE_REPEAT_EXCEPTIONS +" ADD newTaskId INTEGER;";
						db.execSQL(ALTER_TBL);
					}catch(Exception e){
						e.printStackTrace();
					}
				}
				
				c = null;
				try{
					c=executeQuery("select calendarId, calendarName from "+ DbWork.TABLE_TASKS +" "+" LIMIT 1");
					success = true;
				}catch(Exception e){
					success = false;
				}finally{
					if(c!=null)
						c.close();
				}
				// When the calendar columns already exist the method returns here, skipping
				// setVersion below and the new-file category insert at the end.
				if(success)
					return;
				
				try{
					String ALTER_TBL = "ALTER TABLE "+ DbWork.TABLE_TASKS +" ADD calendarId VARCHAR;";
					db.execSQL(ALTER_TBL);
				}catch(Exception e){
					e.printStackTrace();
				}		
				
				try{
					String ALTER_TBL = "ALTER TABLE "+ DbWork.TABLE_TASKS +" ADD calendarName VARCHAR;";
					db.execSQL(ALTER_TBL);
				}catch(Exception e){
					e.printStackTrace();
				}
		
				
				// Only an existing file gets the calendars category here; a new file gets it at
				// the end of the method, named from a string resource.
				if(isDBWasPresent()){
					addCategory(Integer.MIN_VALUE, "Calendars", Constants.CALENDARS_CATEGORY_COLOR, 0);
				}
			}
			db.setVersion(MIN_DB_VERSION);
		}

		if(!isDBWasPresent())
			addCategory(Integer.MIN_VALUE, 
						context.getString(R.string.category_calendars),
						Constants.CALENDARS_CATEGORY_COLOR, 
						0);
	}
}
