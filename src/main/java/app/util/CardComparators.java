/*
 * Ready-made comparators for sorting cards, holdings and set records by count, price, value, name
 * or date, each in an ascending and a descending form. Every descending comparator is its
 * ascending twin with the arguments swapped, so each pair gives reverse orders. Numbers are
 * compared through Double.compare, and names and dates through their own equals and compareTo.
 */
package app.util;

import app.model.Card;
import app.model.Holding;
import app.model.Record;

import java.util.Comparator;

public class CardComparators {

    public static Comparator<Card> cardCountDescending = new Comparator<Card>() {
        @Override
        public int compare(Card c1, Card c2) {
            // Swapping the arguments puts the larger quantity first, and equal quantities compare
            // as 0.
            return Double.compare(c2.getQuantity(), c1.getQuantity());
        }
    };

    public static Comparator<Card> cardCountAscending = new Comparator<Card>() {
        @Override
        public int compare(Card c1, Card c2) {
            return Double.compare(c1.getQuantity(), c2.getQuantity());
        }
    };

    public static Comparator<Holding> itemCountDescending = new Comparator<Holding>() {
        @Override
        public int compare(Holding c1, Holding c2) {
            return Double.compare(c2.getQuantity(), c1.getQuantity());
        }
    };

    public static Comparator<Holding> itemCountAscending = new Comparator<Holding>() {
        @Override
        public int compare(Holding c1, Holding c2) {
            return Double.compare(c1.getQuantity(), c2.getQuantity());
        }
    };

    public static Comparator<Holding> itemPriceDescending = new Comparator<Holding>() {
        @Override
        public int compare(Holding c1, Holding c2) {
            // Compares getPrice alone, with no foil distinction, unlike the card price comparators
            // below.
            return Double.compare(c2.getPrice(), c1.getPrice());
        }
    };

    public static Comparator<Holding> itemPriceAscending = new Comparator<Holding>() {
        @Override
        public int compare(Holding c1, Holding c2) {
            return Double.compare(c1.getPrice(), c2.getPrice());
        }
    };

    public static Comparator<Card> cardPriceDescending = new Comparator<Card>() {
        @Override
        public int compare(Card c1, Card c2) {
            // Each card is ranked by its effective trend price, which is the foil one for a foil
            // card; e.g. a foil card at a foil trend of 5.0 sorts ahead of a plain card at a trend
            // of 3.0 here.
            return Double.compare(c2.isFoil() ? c2.getTrendPriceFoil() : c2.getTrendPrice(),
                    c1.isFoil() ? c1.getTrendPriceFoil() : c1.getTrendPrice());
        }
    };

    public static Comparator<Card> cardPriceAscending = new Comparator<Card>() {
        @Override
        public int compare(Card c1, Card c2) {
            return Double.compare(c1.isFoil() ? c1.getTrendPriceFoil() : c1.getTrendPrice(),
                    c2.isFoil() ? c2.getTrendPriceFoil() : c2.getTrendPrice());
        }
    };

    public static Comparator<Holding> itemValueDescending = new Comparator<Holding>() {
        @Override
        public int compare(Holding p1, Holding p2) {
            // Value is compared as getValue reports it, apart from price and quantity.
            return Double.compare(p2.getValue(), p1.getValue());
        }
    };

    public static Comparator<Holding> itemValueAscending = new Comparator<Holding>() {
        @Override
        public int compare(Holding p1, Holding p2) {
            return Double.compare(p1.getValue(), p2.getValue());
        }
    };

    public static Comparator<Card> cardNameAscending = new Comparator<Card>() {
        @Override
        public int compare(Card p1, Card p2) {

            // The equals check returns the same 0 that compareTo would. A null name throws a
            // NullPointerException here.
            if (p1.getName().equals(p2.getName())) {
                return 0;
            }
            // String.compareTo is case-sensitive and goes by UTF-16 code units, so "Zebra" sorts
            // before "apple".
            return p1.getName().compareTo(p2.getName());
        }
    };

    public static Comparator<Card> cardNameDescending = new Comparator<Card>() {
        @Override
        public int compare(Card p1, Card p2) {

            if (p1.getName().equals(p2.getName())) {
                return 0;
            }
            return p2.getName().compareTo(p1.getName());
        }
    };

    public static Comparator<Holding> itemNameAscending = new Comparator<Holding>() {
        @Override
        public int compare(Holding p1, Holding p2) {

            // Holdings follow the same name rule as cards, so letter case changes the order.
            if (p1.getName().equals(p2.getName())) {
                return 0;
            }

            return p1.getName().compareTo(p2.getName());
        }
    };

    public static Comparator<Holding> itemNameDescending = new Comparator<Holding>() {
        @Override
        public int compare(Holding p1, Holding p2) {

            if (p1.getName().equals(p2.getName())) {
                return 0;
            }

            return p2.getName().compareTo(p1.getName());
        }
    };


    /**
     * Sets sort by name with the same case-sensitive rule as cards and holdings.
     */
    public static Comparator<Record> setNameAscending = new Comparator<Record>() {
        @Override
        public int compare(Record r1, Record r2) {

            if (r1.getName().equals(r2.getName())) {
                return 0;
            }

            return r1.getName().compareTo(r2.getName());
        }
    };

    public static Comparator<Record> setNameDescending = new Comparator<Record>() {
        @Override
        public int compare(Record r1, Record r2) {

            if (r2.getName().equals(r1.getName())) {
                return 0;
            }

            return r2.getName().compareTo(r1.getName());
        }
    };

    public static Comparator<Record> setDateDescending = new Comparator<Record>() {
        @Override
        public int compare(Record r1, Record r2) {

            // The date's own compareTo decides the order. The descending form puts the greater
            // date first, and a null date throws.
            if (r1.getDate().equals(r2.getDate())) {
                return 0;
            }

            return r2.getDate().compareTo(r1.getDate());
        }
    };

    public static Comparator<Record> setDateAscending = new Comparator<Record>() {
        @Override
        public int compare(Record r1, Record r2) {

            if (r1.getDate().equals(r2.getDate())) {
                return 0;
            }

            return r1.getDate().compareTo(r2.getDate());
        }
    };
}
