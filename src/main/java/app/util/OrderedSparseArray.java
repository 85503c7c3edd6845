package app.util;

import android.util.SparseArray;

import java.util.ArrayList;

// SparseArray that also remembers the order in which keys were put
public class OrderedSparseArray<T> extends SparseArray<T> {

    private ArrayList<Integer> insertionOrder;

    // The list that getValues hands out; put, remove and clear drop it so the next call builds it afresh
    private ArrayList<T> values;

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

    // The same list of the values in put order on every call, so a caller's sort of it holds
    public ArrayList<T> getValues() {

        if (values == null) {
            values = valuesInOrder();
        }

        return values;
    }

    @Override
    public void clear() {
        super.clear();
        insertionOrder.clear();
        values = null;
    }

    // Position of the key in insertion order, not in sorted key order
    @Override
    public int indexOfKey(int key) {
        return insertionOrder.indexOf(key);
    }

    @Override
    public void put(int key, T value) {
        // A key put again keeps its first position; SparseArray's own lookup finds it.
        if (super.indexOfKey(key) < 0) {
            insertionOrder.add(key);
        }
        super.put(key, value);
        values = null;
    }

    @Override
    public void remove(int key) {
        super.remove(key);
        // The boxed key calls ArrayList.remove(Object), which does nothing for a missing key.
        insertionOrder.remove((Integer) key);
        values = null;
    }

    @Override
    public int keyAt(int index) {
        // index is a position in insertion order, as in valueAt.
        return insertionOrder.get(index);
    }

    @Override
    public T valueAt(int index) {
        // index is a position in insertion order.
        return super.get(insertionOrder.get(index));
    }
}
