/*
 * Stores a quiz's questions, their answers and a history of user ranking rows in one local SQLite
 * database, creating the three tables on first open and dropping and recreating them when the
 * version rises. Questions and answers each carry an answered status column that starts at -1 on
 * insert. The update methods write the status held by the item object back by id, and the read
 * methods filter on it: -1 for questions still to ask, 1 for answer ids. The insert, query and
 * update methods catch and print their own exceptions, returning empty lists, an empty map or 0
 * instead of throwing.
 */
package pt.aldalor.bioderma.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class DBHelper extends SQLiteOpenHelper
{
	private static final String LOG = "DBHelper";

	// Database Name
	private static final String DATABASE_NAME = "BiodermaDB";

	// Database Version
	private static final int DATABASE_VERSION = 4;

	/** Aux */
	private static final String TEXT = " TEXT";
	private static final String INTEGER = " INTEGER";
	/**
	 * SQL fragments joined straight into the query strings; the keyword ones carry their own
	 * surrounding spaces so no extra separator is needed.
	 */
	private static final String SELECTALL = "SELECT * FROM ";
	private static final String WHERE = " WHERE ";
	private static final String DESC = " DESC ";
	private static final String ASC = " ASC ";
	private static final String AND = " AND ";
	private static final String COMMA = ", ";
	private static final String ORDERBY = " ORDER BY ";
	private static final String CREATE = "CREATE TABLE ";

	/**
	 * Column names for ANSWERS; the id is a text value supplied by the caller, not generated by
	 * SQLite, and question_id holds the id of the owning QUESTIONS row.
	 */
	private static class TABLE_ANSWER implements BaseColumns
	{
		// Table Name
		public static final String TABLE_NAME = "ANSWERS";

		// Columns
		public static final String ID = "id";
		public static final String DESCRIPTION = "description";
		public static final String CORRECT_ANSWER = "correct_answer";
		public static final String QUESTION_ID = "question_id";
		/**
		 * Declared with DEFAULT -1, and no insert sets it, so every new answer starts at -1.
		 */
		public static final String ANSWERED_STATUS = "answered_status";
	}

	private static class TABLE_QUESTION implements BaseColumns
	{
		// Table Name
		public static final String TABLE_NAME = "QUESTIONS";

		// Columns
		public static final String ID = "id";
		public static final String DESCRIPTION = "description";
		public static final String DIFFICULTY = "difficulty";
		public static final String ANSWERED_STATUS = "answered_status";
	}

	/**
	 * This table has no id column, so rows are told apart only by their date text when read back.
	 */
	private static class TABLE_USER_RANKING implements BaseColumns
	{
		// Table Name
		public static final String TABLE_NAME = "USER_RANKINGS";

		// Columns
		public static final String DATE = "date";
		public static final String RANK = "rank";
		public static final String POINTS = "points";
		public static final String WON_PRIZE = "won_prize";
		public static final String GAMES_NUM = "games_num";
	}

	// Table Creates
	private static final String CREATE_TABLE_ANSWER = CREATE + TABLE_ANSWER.TABLE_NAME + " (" + TABLE_ANSWER.ID + TEXT + ", " + TABLE_ANSWER.DESCRIPTION + TEXT + ", " + TABLE_ANSWER.CORRECT_ANSWER + INTEGER + ", "
			+ TABLE_ANSWER.QUESTION_ID + TEXT + ", " + TABLE_ANSWER.ANSWERED_STATUS + INTEGER + " DEFAULT -1)";

	/**
	 * None of the three tables declares a key or a uniqueness constraint, so inserting the same id
	 * twice yields two rows, and the id-based updates then rewrite both.
	 */
	private static final String CREATE_TABLE_QUESTION = CREATE + TABLE_QUESTION.TABLE_NAME + " (" + TABLE_QUESTION.ID + TEXT + ", " + TABLE_QUESTION.DESCRIPTION + TEXT + ", " + TABLE_QUESTION.DIFFICULTY
			+ INTEGER + ", " + TABLE_QUESTION.ANSWERED_STATUS + INTEGER + " DEFAULT -1)";

	private static final String CREATE_TABLE_RANKING = CREATE + TABLE_USER_RANKING.TABLE_NAME + " (" + TABLE_USER_RANKING.DATE + TEXT + ", " + TABLE_USER_RANKING.RANK + INTEGER + ", " + TABLE_USER_RANKING.POINTS
			+ INTEGER + ", " + TABLE_USER_RANKING.WON_PRIZE + INTEGER + ", " + TABLE_USER_RANKING.GAMES_NUM + INTEGER + ")";

	public DBHelper(Context aContext)
	{
		// The name and version decide which file is opened and whether onCreate or onUpgrade runs;
		// the null factory gives the default cursor type.
		super(aContext, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * invoked by getWritableDatabase () and/or getReadableDatabase ()... if
	 * db doesn't exists
	 */
	@Override
	public void onCreate(SQLiteDatabase db)
	{
		db.execSQL(CREATE_TABLE_ANSWER);
		db.execSQL(CREATE_TABLE_QUESTION);
		db.execSQL(CREATE_TABLE_RANKING);

		Log.w(LOG, "New Database created.");
	}

	/**
	 * Whatever the old and new versions are, every table is dropped and rebuilt through onCreate,
	 * so no data survives an upgrade.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		// Drop older tables if existed
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_ANSWER.TABLE_NAME);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_QUESTION.TABLE_NAME);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_USER_RANKING.TABLE_NAME);

		Log.w(LOG, "All tables droped.");

		// Create tables again
		onCreate(db);

	}

	/**
	 * Fetches the shared database object so it can be closed; if it was not open yet this first
	 * opens it, and any later get call on the helper reopens it.
	 */
	public void closeDB()
	{
		try
		{
			SQLiteDatabase db = this.getReadableDatabase();
			if (db != null && db.isOpen())
			{
				db.close();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/** Items methods */
	/**
	 * Inserting a new row Answer
	 *
	 * @param aId
	 *            id answer
	 * @param aDescription
	 *            description answer
	 * @param aCorrectAnswer
	 *            if it's correct or not the answer
	 * @param aQuestionId
	 *            id question
	 */
	public long insertItemAnswer(String aId, String aDescription, boolean aCorrectAnswer, String aQuestionId)
	{
		// Stays 0 when an exception occurs before insert runs; insert itself returns -1 when the
		// row cannot be written, otherwise the new SQLite row id.
		long id = 0;
		try
		{
			SQLiteDatabase db = this.getWritableDatabase();

			ContentValues values = new ContentValues();
			values.put(TABLE_ANSWER.ID, aId);
			values.put(TABLE_ANSWER.DESCRIPTION, aDescription);
			// The boolean is stored as 1 or 0, which getAnswersByQuestionId turns back into a
			// boolean by comparing with 1.
			values.put(TABLE_ANSWER.CORRECT_ANSWER, aCorrectAnswer);
			// answered_status is left out, so the column default -1 applies.
			values.put(TABLE_ANSWER.QUESTION_ID, aQuestionId);

			id = db.insert(TABLE_ANSWER.TABLE_NAME, null, values);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return id;

	}

	/**
	 * Inserting a new row Question
	 * 
	 * @param aId
	 *            id question
	 * @param aDescription
	 *            description question
	 * @param aDifficulty
	 *            difficulty question
	 */
	public long insertItemQuestion(String aId, String aDescription, int aDifficulty)
	{
		// Same result rules as insertItemAnswer: 0 on an exception, -1 on a failed insert,
		// otherwise the SQLite row id.
		long id = 0;
		try
		{
			SQLiteDatabase db = this.getWritableDatabase();

			ContentValues values = new ContentValues();
			values.put(TABLE_QUESTION.ID, aId);
			values.put(TABLE_QUESTION.DESCRIPTION, aDescription);
			values.put(TABLE_QUESTION.DIFFICULTY, aDifficulty);

			id = db.insert(TABLE_QUESTION.TABLE_NAME, null, values);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return id;

	}

	/**
	 * Inserting a new row User Rankings
	 */
	public long insertItemUserRank(String aDate, int aRank, int aPoints, int aGamesNum, boolean aWonPrize)
	{
		long id = 0;
		try
		{
			SQLiteDatabase db = this.getWritableDatabase();

			ContentValues values = new ContentValues();
			values.put(TABLE_USER_RANKING.DATE, aDate);
			values.put(TABLE_USER_RANKING.RANK, aRank);
			values.put(TABLE_USER_RANKING.POINTS, aPoints);
			values.put(TABLE_USER_RANKING.GAMES_NUM, aGamesNum);
			// Converted by hand to 1 or 0, which getUserRankings turns back into a boolean by
			// comparing with 1.
			values.put(TABLE_USER_RANKING.WON_PRIZE, aWonPrize ? 1 : 0);

			id = db.insert(TABLE_USER_RANKING.TABLE_NAME, null, values);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return id;

	}

	/**
	 * Reads every ranking row and keys it by its parsed date, so the TreeMap iterates oldest
	 * first, and rows with the same timestamp keep only the last one read. If a date fails to
	 * parse, the loop stops and the map is returned with the rows read so far.
	 */
	public Map<Date, UserRanking> getUserRankings()
	{
		Map<Date, UserRanking> data = new TreeMap<Date, UserRanking>();

		Cursor cursor = null;
		try
		{
			SQLiteDatabase db = this.getReadableDatabase();

			String selectQuery = SELECTALL + TABLE_USER_RANKING.TABLE_NAME;

			cursor = db.rawQuery(selectQuery, null);

			// looping through all rows and adding to list
			if (cursor.moveToFirst())
			{
				do
				{
					UserRanking result = new UserRanking(cursor.getString(cursor.getColumnIndex(TABLE_USER_RANKING.DATE)), cursor.getInt(cursor.getColumnIndex(TABLE_USER_RANKING.RANK)),
							cursor.getInt(cursor.getColumnIndex(TABLE_USER_RANKING.POINTS)), cursor.getInt(cursor.getColumnIndex(TABLE_USER_RANKING.GAMES_NUM)),
							cursor.getInt(cursor.getColumnIndex(TABLE_USER_RANKING.WON_PRIZE)) == 1);

					String date = result.getDate();

					// The pattern needs a literal T between date and time and three millisecond
					// digits; insertItemUserRank stores the text exactly as given, so callers must
					// write dates in this shape.
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", new Locale("pt", "PT"));
					Date temp_date = sdf.parse(date);
					data.put(temp_date, result);
				}
				while (cursor.moveToNext());
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			// Runs even when parsing throws mid-loop, so the cursor is always released.
			if (cursor != null)
				cursor.close();
		}
		return data;
	}

	/** select methods */

	/**
	 * get all unanswered questions on difficulty order
	 */
	public List<ItemQuestion> getQuestions()
	{
		List<ItemQuestion> data = new ArrayList<ItemQuestion>();

		Cursor cursor = null;
		try
		{
			SQLiteDatabase db = this.getReadableDatabase();

			// Only rows still at the default status -1 are chosen; ORDER BY with no direction
			// sorts difficulty ascending, so the lowest difficulty comes first.
			String selectQuery = SELECTALL + TABLE_QUESTION.TABLE_NAME + WHERE + TABLE_QUESTION.ANSWERED_STATUS + "=-1" + ORDERBY + TABLE_QUESTION.DIFFICULTY;

			cursor = db.rawQuery(selectQuery, null);

			// looping through all rows and adding to list
			if (cursor.moveToFirst())
			{
				do
				{
					// The status column is not read; the constructor sets each item's status to
					// -1.
					ItemQuestion result = new ItemQuestion(cursor.getString(cursor.getColumnIndex(TABLE_QUESTION.ID)), cursor.getString(cursor.getColumnIndex(TABLE_QUESTION.DESCRIPTION)), cursor
							.getInt(cursor.getColumnIndex(TABLE_QUESTION.DIFFICULTY)));

					data.add(result);

				}
				while (cursor.moveToNext());
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (cursor != null)
				cursor.close();
		}
		return data;
	}

	/**
	 * get the ids of the questions with the given answered status
	 * 
	 * @param aAnswerdStatus
	 *            answered status to filter by
	 */
	public List<String> getQuestionsIdByStatus(int aAnswerdStatus)
	{
		List<String> data = new ArrayList<String>();

		Cursor cursor = null;
		try
		{
			SQLiteDatabase db = this.getReadableDatabase();

			// The int is spliced into the SQL text, e.g. status 1 gives answered_status=1; rows
			// come back in no stated order.
			String selectQuery = SELECTALL + TABLE_QUESTION.TABLE_NAME + WHERE + TABLE_QUESTION.ANSWERED_STATUS + "=" + aAnswerdStatus;

			cursor = db.rawQuery(selectQuery, null);

			// looping through all rows and adding to list
			if (cursor.moveToFirst())
			{
				do
				{
					// Only the id column is kept from each matching row.
					data.add(cursor.getString(cursor.getColumnIndex(TABLE_QUESTION.ID)));
				}
				while (cursor.moveToNext());
			}
			cursor.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return data;
	}

	/**
	 * Get all answers that related with ID question
	 * 
	 * @param aId
	 *            id question
	 */
	public List<ItemAnswer> getAnswersByQuestionId(String aId)
	{
		List<ItemAnswer> data = new ArrayList<ItemAnswer>();

		Cursor cursor = null;
		try
		{
			SQLiteDatabase db = this.getReadableDatabase();

			String selectQuery = SELECTALL + TABLE_ANSWER.TABLE_NAME + WHERE + TABLE_ANSWER.QUESTION_ID + "=?";

			// The question id is bound as a parameter rather than pasted into the text, so any
			// characters in it are matched literally.
			cursor = db.rawQuery(selectQuery, new String[] { aId });

			// looping through all rows and adding to list
			if (cursor.moveToFirst())
			{
				do
				{
					boolean correctAnswer = false;
					// Any stored value other than 1 is read as a wrong answer.
					if (cursor.getInt(cursor.getColumnIndex(TABLE_ANSWER.CORRECT_ANSWER)) == 1)
						correctAnswer = true;

					// As in getQuestions, the stored status is not read; each answer starts at -1.
					ItemAnswer result = new ItemAnswer(cursor.getString(cursor.getColumnIndex(TABLE_ANSWER.ID)), cursor.getString(cursor.getColumnIndex(TABLE_ANSWER.DESCRIPTION)), correctAnswer,
							cursor.getString(cursor.getColumnIndex(TABLE_ANSWER.QUESTION_ID)));

					data.add(result);

				}
				while (cursor.moveToNext());
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (cursor != null)
				cursor.close();
		}
		return data;
	}

	/** Update Methods */
	/**
	 * Stores the current values, including the answered status, of the chosen question
	 * 
	 * @param aRow
	 *            chosen question
	 */
	public void changeStatusQuestion(ItemQuestion aRow)
	{
		try
		{
			SQLiteDatabase db = this.getWritableDatabase();

			ContentValues values = new ContentValues();
			values.put(TABLE_QUESTION.ID, aRow.getRowId());
			values.put(TABLE_QUESTION.DESCRIPTION, aRow.getText());
			values.put(TABLE_QUESTION.DIFFICULTY, aRow.getDifficulty());
			// The status comes from the object, so callers must call setAnsweredStatus first; an
			// item fresh from getQuestions would write -1 back.
			values.put(TABLE_QUESTION.ANSWERED_STATUS, aRow.getAnsweredStatus());

			// Every row whose id equals the item's id gets its id, text, difficulty and status
			// rewritten; if no row matches, nothing changes and no error is raised.
			db.update(TABLE_QUESTION.TABLE_NAME, values, TABLE_QUESTION.ID + " = ?", new String[] { String.valueOf(aRow.getRowId()) });
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Stores the current values, including the answered status, of the chosen answer
	 * 
	 * @param aRow
	 *            chosen answer
	 */
	public void changeStatusAnswer(ItemAnswer aRow)
	{
		try
		{
			SQLiteDatabase db = this.getWritableDatabase();

			ContentValues values = new ContentValues();
			values.put(TABLE_ANSWER.ID, aRow.getRowId());
			values.put(TABLE_ANSWER.DESCRIPTION, aRow.getText());
			values.put(TABLE_ANSWER.CORRECT_ANSWER, aRow.getIsTheRightAnswer());
			// question_id is not among the values, so the stored link to the question keeps its
			// value.
			values.put(TABLE_ANSWER.ANSWERED_STATUS, aRow.getAnsweredStatus());

			db.update(TABLE_ANSWER.TABLE_NAME, values, TABLE_ANSWER.ID + " = ?", new String[] { String.valueOf(aRow.getRowId()) });

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Returns the ids of all answers whose answered status is 1
	 */
	public List<String> getAnswersIds()
	{
		List<String> data = new ArrayList<String>();

		Cursor cursor = null;
		try
		{
			SQLiteDatabase db = this.getReadableDatabase();

			// Only answers whose stored status is exactly 1 are listed; the default -1 and any
			// other value are left out.
			String selectQuery = SELECTALL + TABLE_ANSWER.TABLE_NAME + WHERE + TABLE_ANSWER.ANSWERED_STATUS + " = 1";

			cursor = db.rawQuery(selectQuery, null);

			// looping through all rows and adding to list
			if (cursor.moveToFirst())
			{
				do
				{
					data.add(cursor.getString(cursor.getColumnIndex(TABLE_ANSWER.ID)));

				}
				while (cursor.moveToNext());
			}
			cursor.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return data;
	}

	/**
	 * Empties all three tables by dropping and recreating them with the same statements as
	 * onCreate, without changing the version; exceptions are not caught here and reach the caller.
	 */
	public void clearDB()
	{
		SQLiteDatabase db = this.getWritableDatabase();
		db.execSQL("DROP TABLE IF EXISTS ANSWERS");
		db.execSQL("DROP TABLE IF EXISTS QUESTIONS");
		db.execSQL("DROP TABLE IF EXISTS USER_RANKINGS");

		db.execSQL(CREATE_TABLE_ANSWER);
		db.execSQL(CREATE_TABLE_QUESTION);
		db.execSQL(CREATE_TABLE_RANKING);
	}
}
