/*
 * An immutable triple that DateConverter.civilToPersian fills in. Its constructor is
 * package-private, so only this package creates instances, and the getters return the stored
 * fields.
 */
package mj.ghadir.persiandate;

/**
 * A Solar Hijri date; month counts from 1 (Farvardin).
 */
public class PersianDate
{
    private final int year, month, dayOfMonth;

    PersianDate(int year, int month, int dayOfMonth)
    {
        this.year = year;
        this.month = month;
        this.dayOfMonth = dayOfMonth;
    }

    public int getYear()
    {
        return year;
    }

    public int getMonth()
    {
        return month;
    }

    public int getDayOfMonth()
    {
        return dayOfMonth;
    }
}
