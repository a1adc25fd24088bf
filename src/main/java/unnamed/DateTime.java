/*
 * Keeps six date and time fields fixed at construction and read back through getters, plus one
 * writable package-visible int named time.
 */
package unnamed;

// A date and time as the server sends it (ItemListModel.readStats)
public final class DateTime {
    private final int month;
    private final int day;
    private final int year;
    private final int hour;
    private final int minute;
    private final int second;
    /**
     * Unlike the other fields, time is not final, so code in the package can change it later; no
     * getter here returns it.
     */
    int time;

    /**
     * Arguments come in month, day, year order, and all seven are ints, so a swapped pair still
     * compiles.
     */
    public DateTime(int month, int day, int year, int hour, int minute, int second, int time) {
        this.month = month;
        this.day = day;
        this.year = year;
        this.hour = hour;
        this.minute = minute;
        this.second = second;
        this.time = time;
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }

    public int getHour() {
        return hour;
    }

    public int getMinute() {
        return minute;
    }

    public int getSecond() {
        return second;
    }
}
