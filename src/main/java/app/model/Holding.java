/*
 * A named holding with quantity, price and value, whose identity is its integer id. Price and
 * value are stored and set independently, so setQuantity or setPrice never recompute value.
 */
package app.model;

import java.io.Serializable;

public class Holding implements Serializable
{
    private int id;
    private String name;
    private int quantity;
    private double price;
    private double value;

    public Holding(int id, String name, int quantity, double price, double value)
    {
        this.id = id;
        this.name = name;
        this.value = value;
        this.price = price;
        this.quantity = quantity;
    }

    public int getId()
    {
        return id;
    }

    public double getPrice()
    {
        return price;
    }

    public String getName()
    {
        return name;
    }

    public int getQuantity()
    {
        return quantity;
    }

    public double getValue()
    {
        return value;
    }

    public void setPrice(double price)
    {
        this.price = price;
    }


    public void setName(String name)
    {
        this.name = name;
    }

    public void setQuantity(int quantity)
    {
        this.quantity = quantity;
    }

    public void setValue(double value)
    {
        this.value = value;
    }

    /**
     * Compares ids only; name, quantity, price and value play no part, so an edited holding still
     * equals its old copy.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof Holding)) {
            return false;
        }
        return ((Holding) obj).id == id;
    }

    @Override
    public String toString() {
        // Returns the id as text, e.g. 7 becomes "7".
        return "" + id;
    }
}
