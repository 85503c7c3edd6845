package app.util;

import android.util.SparseArray;

import java.util.ArrayList;

// SparseArray that also remembers the order in which keys were put
public class OrderedSparseArray<T> extends SparseArray<T> {

    private ArrayList<Integer> insertionOrder;

    public OrderedSparseArray() {
        this.insertionOrder = new ArrayList<>();
    }

    public ArrayList<T> valuesInOrder() {

        ArrayList<T> list = new ArrayList<>();

        for (int i = 0; i < insertionOrder.size(); i++) {
            // Values come out in put order, not in SparseArray's sorted key order.
            list.add(super.get(insertionOrder.get(i)));
        }

        return list;
    }

    @Override
    public void clear() {
        super.clear();
        insertionOrder.clear();
    }

    // Position of the key in insertion order, not in sorted key order
    @Override
    public int indexOfKey(int key) {
        return insertionOrder.indexOf(key);
    }

    @Override
    public void put(int key, T value) {
        super.put(key, value);
        insertionOrder.add(key);
    }

    @Override
    public void remove(int key) {
        super.remove(key);
        // indexOfKey returns an int position, so this calls ArrayList.remove(int index), not
        // remove(Object).
        insertionOrder.remove(indexOfKey(key));
    }

    @Override
    public T valueAt(int index) {
        // index is a position in insertion order.
        return super.get(insertionOrder.get(index));
    }
}
