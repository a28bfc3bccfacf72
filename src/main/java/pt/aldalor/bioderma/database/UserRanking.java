/*
 * Read-only record of one ranking row with no setters; the date stays as text here, and
 * getUserRankings parses it to order the rows by time.
 */
package pt.aldalor.bioderma.database;

public class UserRanking
{
	private String date;
	private int rank;
	private int points;
	private int gamesNum;
	private boolean wonPrize;

	public UserRanking(String aDate, int aRank, int aPoints, int aGamesNum, boolean aWonPrize)
	{
		date = aDate;
		rank = aRank;
		points = aPoints;
		gamesNum = aGamesNum;
		wonPrize = aWonPrize;
	}

	public String getDate()
	{
		return date;
	}

	public int getRank()
	{
		return rank;
	}

	public int getPoints()
	{
		return points;
	}

	public int getGamesNum()
	{
		return gamesNum;
	}

	public boolean isWonPrize()
	{
		return wonPrize;
	}
}
