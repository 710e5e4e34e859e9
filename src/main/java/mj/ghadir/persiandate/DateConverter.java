package mj.ghadir.persiandate;

/**
 * Gregorian to Solar Hijri conversion. Counts days from 1 Farvardin 1404 (21 March 2025) with the
 * 33-year leap rule, which agrees with the Iranian calendar for the years in use.
 */
public class DateConverter
{
    private static final long FARVARDIN_1404 = julianDay(2025, 3, 21);

    public static PersianDate civilToPersian(CivilDate civil)
    {
        long days = julianDay(civil.year, civil.month, civil.day) - FARVARDIN_1404;
        int year = 1404;
        while (days < 0)
            days += yearLength(--year);
        while (days >= yearLength(year))
            days -= yearLength(year++);
        int d = (int) days;
        if (d < 186)
            return new PersianDate(year, d / 31 + 1, d % 31 + 1);
        d -= 186;
        return new PersianDate(year, d / 30 + 7, d % 30 + 1);
    }

    private static int yearLength(int year)
    {
        int r = year % 33;
        boolean leap = r == 1 || r == 5 || r == 9 || r == 13 || r == 17 || r == 22 || r == 26 || r == 30;
        return leap ? 366 : 365;
    }

    private static long julianDay(int year, int month, int day)
    {
        int a = (14 - month) / 12;
        long y = year + 4800 - a;
        int m = month + 12 * a - 3;
        return day + (153 * m + 2) / 5 + 365 * y + y / 4 - y / 100 + y / 400 - 32045;
    }
}
