package app.net.parser;

import app.model.KeyValue;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the donors' two lists from the "data" object of the donors response; each entry is a
 * name and a date.
 */
public class ListingParser
{
    public ArrayList<KeyValue> parseDonors(JSONObject data) throws JSONException
    {
        return parseList(data.getJSONArray("donors"));
    }

    public ArrayList<KeyValue> parseRecentDonors(JSONObject data) throws JSONException
    {
        return parseList(data.getJSONArray("recent"));
    }

    private ArrayList<KeyValue> parseList(JSONArray entries) throws JSONException
    {
        ArrayList<KeyValue> list = new ArrayList<>();

        for (int i = 0; i < entries.length(); i++) {
            JSONObject entry = entries.getJSONObject(i);
            list.add(new KeyValue(entry.getString("name"), entry.getString("date")));
        }

        return list;
    }
}
