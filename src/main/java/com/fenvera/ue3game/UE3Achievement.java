package com.fenvera.ue3game;

/**
 * Plain data holder; the constructor leaves every field empty or zero, so an unearned achievement
 * reads as zero dates and no flags set.
 */
class UE3Achievement
{
    public int Id;			// Numeric identifier for the achievement
    public String Name;	// Name for the achievement
    public String Description;		// Description for the achievement
    public String HowTo;		// Description on how to go about getting the achievement
    /**
     * The earned date fields stay zero until something fills them, so zero means not earned or
     * unknown.
     */
    public int MonthEarned;		// Month when the achievement was earned
    public int DayEarned;		// Day when the achievement was earned
    public int YearEarned;		// Year when the achievement was earned
    public int DayOfWeekEarned;		// day of the week when the achievement was earned
    public int Points;		// Point value of the achievement
    public boolean IsSecret;		// whether the achievement is secret or not
    /**
     * The online and offline flags are independent; both may be false.
     */
    public boolean WasAchievedOnline;	// whether the achievement was achieved online
    public boolean WasAchievedOffline;	// whether the achievement was achieved offline
    
    public UE3Achievement()
    {
    	Id = 0;
        Name = "";
        Description = "";
        HowTo = "";
        MonthEarned = 0;
        DayEarned = 0;
        YearEarned = 0;
        DayOfWeekEarned = 0;
        Points = 0;
        IsSecret = false;
        WasAchievedOnline = false;
        WasAchievedOffline = false;
    }
}
