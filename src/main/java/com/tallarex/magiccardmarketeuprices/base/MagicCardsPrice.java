/*
 * Keeps app-wide state as the Application subclass. It exposes one static instance, a private
 * SQLite database, settings stored in SharedPreferences, two values fed live from Firebase, and
 * objects that other code sets and reads back. onCreate must run its init calls in order:
 * firebaseDb comes before the two Firebase listeners, and prefs comes before the defaults and the
 * NFC key because loadCurrency and getNfcKey read prefs. Settings are written through saveSetting
 * and read back with fixed defaults. Hardware checks and several getters compute or create their
 * value on first call and then cache it.
 */
package com.tallarex.magiccardmarketeuprices.base;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.multidex.MultiDex;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.tallarex.magiccardmarketeuprices.R;

import app.database.DatabaseSchema;
import app.model.Holding;
import app.model.Card;
import app.model.Currency;
import app.model.KeyValue;
import app.model.Record;
import app.model.types.TraderType;
import app.util.OrderedSparseArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MagicCardsPrice extends Application
{
    /**
     * Currency code used as the key into currencies; loaded in initDefaults and persisted by
     * setCurrency.
     */
    public String currency;

    /**
     * Replaced by an empty map in initDefaults, so getSelectedCurrency yields null until
     * setCurrencies supplies entries.
     */
    private Map<String, Currency> currencies;
    private Holding deck;
    private SQLiteDatabase database;
    private RelativeLayout previewLayout;
    private OrderedSparseArray<Record> sets;
    private OrderedSparseArray<Card> singles;
    private RelativeLayout loaderLayout;
    private ArrayList<KeyValue> donors;
    private ArrayList<KeyValue> recentDonors;
    private Bitmap iconSheet;
    private Map<String, String> expansionCodes;
    /**
     * These Booleans are objects so that null can mean not checked yet; hasCamera, hasNfc and
     * hasCameraPermission fill them on their first call.
     */
    private Boolean cameraSupported;
    private Boolean nfcSupported;
    /**
     * Once cached, hasCameraPermission never checks again, so a later grant only shows up if it is
     * reported through setCameraPermission.
     */
    private Boolean cameraPermission;

    /**
     * Assigned in onCreate; getInstance returns null before that.
     */
    private static MagicCardsPrice instance;

    // Firebase
    private FirebaseDatabase firebaseDb;
    /**
     * Null until initStoreEnabled runs; getStoreEnabled reads a null as true.
     */
    private Boolean storeEnabled;

    /**
     * Starts as a fixed default in initImgUrl and is then overwritten by imgUrlListener.
     */
    private String imgUrl;
    private String nfcKey;
    private SharedPreferences prefs;

    @Override
    protected void attachBaseContext(Context base)
    {
        super.attachBaseContext(base);
        // Loads secondary dex files right after the base context is attached, before onCreate
        // runs.
        MultiDex.install(this);
    }

    public void onStartup(Context context)
    {

    }

    /**
     * The argument goes after the base's trailing slash, so a leading slash in it produces a
     * double slash. The system property priceApi.url replaces the base, trailing slash included.
     */
    public static String buildApiUrl(String url)
    {
        return String.format(System.getProperty("priceApi.url", "https://api.cardprices.example/") + "%s", url);
    }

    public static String buildCardmarketUrl(String url)
    {
        return String.format("https://www.cardmarket.com/%s", url);
    }

    public static synchronized MagicCardsPrice getInstance()
    {
        return instance;
    }

    public void initDatabase()
    {
        // createSchema runs on every open, including the lazy one from getDatabase.
        database = openOrCreateDatabase("MagicCardsPrice", Context.MODE_PRIVATE, null);
        DatabaseSchema.createSchema(database);
    }

    public void initNfcKey()
    {
        // getNfcKey only reads prefs while nfcKey is null, so initPrefs must run first; a missing
        // key gives an empty string.
        nfcKey = getNfcKey();
    }

    public void initPrefs()
    {
        prefs = getSharedPreferences(getString(R.string.settings_file), Context.MODE_PRIVATE);
    }

    public void initStoreEnabled()
    {
        // True is the value until the first snapshot arrives and storeEnabledListener replaces it.
        storeEnabled = true;

        // addValueEventListener stays attached, so every later change to the node updates
        // storeEnabled again.
        firebaseDb.getReference("storeEnabled").addValueEventListener(storeEnabledListener);
    }

    public Boolean getStoreEnabled()
    {
        // A node with no value makes the listener store null, and that null reads as true here.
        return this.storeEnabled != null ? this.storeEnabled : true;
    }

    public void initImgUrl()
    {
        imgUrl = "https://www.cardmarket.com";
        // The listener overwrites the default on the first snapshot and again on each later
        // change.
        firebaseDb.getReference("imgURL").addValueEventListener(imgUrlListener);
    }

    ValueEventListener imgUrlListener = new ValueEventListener()
    {
        @Override
        public void onCancelled(DatabaseError databaseError)
        {
            imgUrl = "https://www.cardmarket.com";
        }

        @Override
        public void onDataChange(DataSnapshot dataSnapshot)
        {
            // A missing node yields null, which replaces the default URL.
            imgUrl = dataSnapshot.getValue(String.class);
        }
    };

    ValueEventListener storeEnabledListener = new ValueEventListener()
    {
        @Override
        public void onCancelled(DatabaseError databaseError)
        {
            // A cancelled read turns the store off, while a null value leaves it on through
            // getStoreEnabled.
            storeEnabled = false;
        }

        @Override
        public void onDataChange(DataSnapshot dataSnapshot)
        {
            storeEnabled = dataSnapshot.getValue(Boolean.class);
        }
    };

    public void setDeck(Holding myDeck)
    {
        deck = myDeck;
    }

    public void setPreviewLayout(RelativeLayout layout)
    {
        previewLayout = layout;
    }

    public void setCurrencies(HashMap<String, Currency> myMap)
    {
        currencies = myMap;
    }

    public void setCurrency(String currency)
    {
        this.currency = currency;
        // Persisted under "currency", which loadCurrency reads back on the next start.
        saveSetting("currency", currency);
    }

    public void setIconSheet(Bitmap bitmap)
    {
        iconSheet = bitmap;
    }

    public void setExpansionCodes(Map<String, String> expansionCodes)
    {
        this.expansionCodes = expansionCodes;
    }

    public void setCameraPermission(boolean hasPermission)
    {
        cameraPermission = hasPermission;
    }

    public void setDonors(ArrayList<KeyValue> cards)
    {
        donors = cards;
    }

    public void setLoaderLayout(RelativeLayout layout)
    {
        loaderLayout = layout;
    }

    public void setNfcKey(String nfcKey)
    {
        this.nfcKey = nfcKey;
        // Kept in memory and also saved under "nfcKey", so getNfcKey returns it without reading
        // prefs.
        saveSetting("nfcKey", nfcKey);
    }

    public void setSearchLanguage(Integer language)
    {
        saveSetting("searchLanguage", language);
    }

    public void setSets(OrderedSparseArray<Record> recordHolder)
    {
        sets = recordHolder;
    }

    public void setSingles(OrderedSparseArray<Card> singles)
    {
        this.singles = singles;
    }

    public void setRecentDonors(ArrayList<KeyValue> cards)
    {
        recentDonors = cards;
    }

    public void setTraderList(TraderType trader, String list)
    {
        // getTraderList reads the same two keys; a trader that matches no case saves nothing.
        switch (trader)
        {
            case TRADERA:
                saveSetting("listTraderA", list);
                break;

            case TRADERB:
                saveSetting("listTraderB", list);
                break;
        }
    }

    public void reopenDatabase()
    {
        // The old handle is closed first, so callers must fetch the new one through getDatabase;
        // createSchema is not run again here.
        database.close();
        database = openOrCreateDatabase("MagicCardsPrice", Context.MODE_PRIVATE, null);
    }

    public void saveSetting(String key, Object value)
    {
        // Needs initPrefs to have run, since prefs is null before it.
        SharedPreferences.Editor prefsEditor = prefs.edit();

        // Only String and Integer values are stored; any other type, or null, writes nothing, but
        // apply still runs.
        if (value instanceof String)
        {
            prefsEditor.putString(key, (String) value);
        }
        else if (value instanceof Integer)
        {
            prefsEditor.putInt(key, (Integer) value);
        }

        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // an immediate read sees the new value.
        prefsEditor.apply();
    }

    public Holding getDeck()
    {
        return deck;
    }

    public RelativeLayout getPreviewLayout()
    {
        return previewLayout;
    }

    public Map<String, Currency> getCurrencies()
    {
        return currencies;
    }

    /**
     * Returns null when currencies has no entry for the current currency, as with the empty map
     * set by initDefaults.
     */
    public Currency getSelectedCurrency()
    {
        return currencies.get(currency);
    }

    public SQLiteDatabase getDatabase()
    {
        // The database is opened on demand when nothing has opened it yet.
        if (database == null)
        {
            initDatabase();
        }

        return database;
    }

    public Bitmap getIconSheet()
    {
        return iconSheet;
    }

    public Map<String, String> getExpansionCodes()
    {
        // Created empty once, so entries callers add to the returned map are kept.
        if (expansionCodes == null) expansionCodes = new HashMap<>();

        return expansionCodes;
    }

    public String getImgUrl()
    {
        return imgUrl;
    }

    public ArrayList<KeyValue> getDonors()
    {
        return donors;
    }

    public RelativeLayout getLoaderLayout()
    {
        return loaderLayout;
    }

    public String getNfcKey()
    {
        // Read from prefs only on first use; setNfcKey updates the cached value after that.
        if (nfcKey == null) nfcKey = prefs.getString("nfcKey", "");

        return nfcKey;
    }

    public String loadCurrency()
    {
        // Falls back to "eur" when no currency has been saved.
        return prefs.getString("currency", "eur");
    }

    public int getSearchLanguage()
    {
        return prefs.getInt("searchLanguage", 0);
    }

    public OrderedSparseArray<Record> getSets()
    {
        // Created empty on first access and then kept.
        if (sets == null) sets = new OrderedSparseArray<>();

        return sets;
    }

    public OrderedSparseArray<Card> getSingles()
    {
        return singles;
    }

    public ArrayList<KeyValue> getRecentDonors()
    {
        return recentDonors;
    }

    public String getTraderList(TraderType trader)
    {
        // Stays empty when no list is saved for this trader.
        String list = "";

        switch (trader)
        {
            case TRADERA:
                list = prefs.getString("listTraderA", "");
                break;

            case TRADERB:
                list = prefs.getString("listTraderB", "");
                break;
        }

        return list;
    }

    public boolean hasCamera()
    {
        if (cameraSupported == null)
        {
            // The package manager is queried only once per process; the result is then cached.
            cameraSupported = getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
        }

        return cameraSupported;
    }

    public boolean hasCameraPermission()
    {
        if (cameraPermission == null)
        {
            // The permission is checked once, so a later grant or revoke is only seen after
            // setCameraPermission.
            cameraPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
        }

        return cameraPermission;
    }

    public boolean hasNfc()
    {
        if (nfcSupported == null)
        {
            nfcSupported = getPackageManager().hasSystemFeature(PackageManager.FEATURE_NFC);
        }

        return nfcSupported;
    }

    public void initDefaults()
    {
        currencies = new HashMap<>();
        // Only the code is restored here; the map stays empty until setCurrencies is called.
        currency = loadCurrency();
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        // Set before the init calls so that code they trigger can already use getInstance.
        instance = this;

        // Must be assigned before initImgUrl and initStoreEnabled, which attach listeners through
        // it.
        firebaseDb = FirebaseDatabase.getInstance();

        initImgUrl();
        initDatabase();
        // prefs has to exist before initDefaults and initNfcKey, which both read it.
        initPrefs();
        initDefaults();
        initNfcKey();
        initStoreEnabled();
    }
}
