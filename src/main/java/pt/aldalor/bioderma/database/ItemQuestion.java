/*
 * Holds one quiz question: id, text, difficulty and an answered status that starts at -1, the
 * value getQuestions filters on, until setAnsweredStatus changes it for changeStatusQuestion to
 * store.
 */
package pt.aldalor.bioderma.database;

public class ItemQuestion
{
	private String rowId;
	private String text;
	private int difficulty, answeredStatus;

	public ItemQuestion()
	{
		rowId = null;
		text = null;
		difficulty = 0;
		answeredStatus = -1;
	}

	public ItemQuestion(String aId, String aText, int aDifficulty)
	{
		rowId = aId;
		text = aText;
		difficulty = aDifficulty;
		answeredStatus = -1;
	}

	public void setAnsweredStatus(int aAnsweredStatus)
	{
		answeredStatus = aAnsweredStatus;
	}

	public String getRowId()
	{
		return rowId;
	}

	public String getText()
	{
		return text;
	}

	public int getDifficulty()
	{
		return difficulty;
	}

	public int getAnsweredStatus()
	{
		return answeredStatus;
	}
}
