package mj.ghadir.persiandate;

/**
 * A Gregorian date; month counts from 1.
 */
public class CivilDate
{
    final int year, month, day;

    public CivilDate(int year, int month, int day)
    {
        this.year = year;
        this.month = month;
        this.day = day;
    }
}
