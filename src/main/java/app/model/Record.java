/*
 * Groups a named, coded entry with a date and count, and accumulates two price totals that callers
 * feed in one price at a time. Equality uses name and code only.
 */
package app.model;

import java.util.Date;

/**
 * Both sums start at zero and only ever grow through addLowest and addTrend.
 */
public class Record
{
    private Long id;
    private String code;
    private String name;
    private double lowestSum;
    private double trendSum;
    private Date date;
    private Integer count;

    public Record(long id, String name, Integer count, String code, Date date, boolean isNew)
    {
        this.id = id;
        this.name = name;
        this.count = count;
        this.code = code;
        this.date = date;
        this.lowestSum = 0;
        this.trendSum = 0;
    }

    /**
     * The Double is unboxed before adding, so a null price throws NullPointerException. Adding 1.5
     * then 2.0 leaves lowestSum at 3.5.
     */
    public void addLowest(Double price)
    {
        lowestSum += price;
    }

    public void addTrend(Double price)
    {
        trendSum += price;
    }

    public String getCode()
    {
        return code;
    }

    public Date getDate()
    {
        return date;
    }

    public Integer getCount()
    {
        return count;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (obj != null && obj instanceof Record) {
            Record record = (Record) obj;
            // Id, date, count and sums play no part, so two records with the same name and code
            // are equal even with different totals.
            return record.getName().equals(this.name) && record.getCode().equals(this.code);
        }
        return false;
    }

    public Long getId()
    {
        return id;
    }

    public Double getLowestSum()
    {
        return lowestSum;
    }

    public String getName()
    {
        return name;
    }

    public Double getTrendSum()
    {
        return trendSum;
    }

    @Override
    public String toString() {
        return id.toString();
    }
}
