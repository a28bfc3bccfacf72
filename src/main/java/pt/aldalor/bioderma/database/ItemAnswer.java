/*
 * Holds one quiz answer as moved to and from ANSWERS: id, text, correctness, owning question id
 * and an answered status. Both constructors set the status to -1, matching the column default;
 * only setAnsweredStatus changes it, and changeStatusAnswer then stores it.
 */
package pt.aldalor.bioderma.database;

public class ItemAnswer
{
	private String rowId;
	private String text;
	private boolean correctAnswer;
	private String questionID;
	private int answeredStatus;

	public ItemAnswer()
	{
		rowId = null;
		text = null;
		correctAnswer = false;
		questionID = null;
		answeredStatus = -1;
	}

	public ItemAnswer(String aIDAnswer, String aText, boolean aCorrectAnswer, String aQuestionId)
	{
		rowId = aIDAnswer;
		text = aText;
		correctAnswer = aCorrectAnswer;
		questionID = aQuestionId;
		answeredStatus = -1;
	}

	public String getRowId()
	{
		return rowId;
	}

	public String getText()
	{
		return text;
	}

	public boolean getIsTheRightAnswer()
	{
		return correctAnswer;
	}

	public String getQuestionID()
	{
		return questionID;
	}

	public void setAnsweredStatus(int aAnsweredStatus)
	{
		answeredStatus = aAnsweredStatus;
	}

	public int getAnsweredStatus()
	{
		return answeredStatus;
	}
}
