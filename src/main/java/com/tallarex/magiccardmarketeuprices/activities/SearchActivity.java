/*
 * Runs a card search when the keyboard's search action fires. It sends the trimmed name and a
 * language code to the API, with the loader overlay shown while the request runs. resultsListener
 * hides the loader, parses the response into cards and shows them in the order the parser keeps,
 * which follows the API's data array. showCard is the exit path: it changes the given card and
 * finishes with it as the result.
 */
package com.tallarex.magiccardmarketeuprices.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.tallarex.magiccardmarketeuprices.R;
import com.tallarex.magiccardmarketeuprices.base.MagicCardsPrice;

import app.adapter.CardsAdapter;
import app.model.Card;
import app.net.listener.NotifyErrorListener;
import app.net.parser.CardsResponseParser;
import app.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Searches the API for cards by name in the stored search language. A picked card goes back to
 * the caller as result code 1 under the "card" extra, with quantity 1 and the chosen foil flag;
 * the foil choice shows only when the caller asks for it with "showFoilOption".
 */
public class SearchActivity extends AppCompatActivity {

    private EditText searchField;
    private CheckBox foilCheckBox;
    private RecyclerView cardsList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        // Takes over the shared overlays so that the showLoading and hideLoading calls made by the
        // search appear on this screen.
        AppUtils.useOverlays(this);

        searchField = (EditText) findViewById(R.id.search_field);
        foilCheckBox = (CheckBox) findViewById(R.id.foil_checkbox);
        cardsList = (RecyclerView) findViewById(R.id.cards_list);
        cardsList.setLayoutManager(new LinearLayoutManager(this));

        // Only a true extra changes the checkbox; without the extra, its visibility stays as the
        // layout sets it.
        if (getIntent().getBooleanExtra("showFoilOption", false)) {
            foilCheckBox.setVisibility(View.VISIBLE);
        }
        searchField.setOnEditorActionListener(searchActionListener);
    }

    /**
     * Searches on the keyboard's search action; a blank name clears the results.
     */
    TextView.OnEditorActionListener searchActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Returning false for any other action leaves that action to the text field's default
            // handling.
            if (actionId != EditorInfo.IME_ACTION_SEARCH) {
                return false;
            }
            AppUtils.hideKeyboard(v);

            String name = searchField.getText().toString().trim();
            if (name.isEmpty()) {
                showCards(new ArrayList<Card>());
            } else {
                // The stored search language is an index into LANGUAGE_CODES, so index 0 picks the
                // first code. Unlike the name, the code is put into the URL without encoding.
                String language = AppUtils.LANGUAGE_CODES[MagicCardsPrice.getInstance().getSearchLanguage()];
                AppUtils.showLoading();
                AppUtils.request("search?name=" + Uri.encode(name) + "&lang=" + language, resultsListener, new NotifyErrorListener());
                AppUtils.logEvent("search_card");
            }
            return true;
        }
    };

    Response.Listener<JSONObject> resultsListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            // The loader is hidden before parsing, so it goes away even when the parse yields no
            // cards.
            AppUtils.hideLoading();
            showCards(new CardsResponseParser(response).parseCards().valuesInOrder());
        }
    };

    /**
     * Each call swaps in a new adapter, so an empty list clears the previous results.
     */
    private void showCards(List<Card> cards) {
        cardsList.setAdapter(new CardsAdapter(cards, this, true));
    }

    /**
     * Changes the passed card itself: any earlier quantity is overwritten with 1, and the foil
     * flag is read from the checkbox at the moment of picking.
     */
    public void showCard(Card card) {
        card.setQuantity(1);
        card.setFoil(foilCheckBox.isChecked());

        Intent result = new Intent();
        result.putExtra("card", card);
        // The result code is the literal 1, not RESULT_OK, so the caller has to test for 1.
        setResult(1, result);
        finish();
    }
}
