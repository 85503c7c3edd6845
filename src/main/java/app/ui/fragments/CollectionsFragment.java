package app.ui.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tallarex.magiccardmarketeuprices.R;
import com.tallarex.magiccardmarketeuprices.base.MagicCardsPrice;

import app.adapter.CollectionsAdapter;
import app.adapter.FilterAdapter;
import app.api.response.CollectionPriceListener;
import app.database.DeckStore;
import app.model.Card;
import app.model.Filter;
import app.model.Holding;
import app.model.events.EventMessage;
import app.model.types.EventType;
import app.net.listener.NotifyErrorListener;
import app.util.AppUtils;
import app.util.CardComparators;

import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The user's collections: create one by name, delete one by name, sort them and bring their
 * cards' current prices into their totals.
 */
public class CollectionsFragment extends Fragment
{
	private View rootView;
	private RecyclerView collectionsList;
	private EditText nameField;
	private Spinner filterSpinner;
	private MagicCardsPrice magicCardsPrice;

	/**
	 * creates a collection with the typed name; a blank or taken name shows the error toast
	 */
	View.OnClickListener createClickListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			String name = nameField.getText().toString().trim();
			if (!name.isEmpty() && DeckStore.createDeck(name, magicCardsPrice.getDatabase()))
			{
				nameField.setText("");
				AppUtils.hideKeyboard(v);
				AppUtils.logEvent("create_collection");
				EventBus.getDefault().post(new EventMessage(EventType.COLLECTIONS_CHANGED));
				Toast.makeText(getContext(), R.string.toast_collection_created, Toast.LENGTH_SHORT).show();
			}
			else
			{
				Toast.makeText(getContext(), R.string.toast_error, Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * deletes the collection with the typed name, with its cards
	 */
	View.OnClickListener deleteClickListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			String name = nameField.getText().toString().trim();
			for (Holding collection : DeckStore.loadDecks(magicCardsPrice.getDatabase()))
			{
				if (collection.getName().equals(name) && DeckStore.deleteDeck(collection.getId(), magicCardsPrice.getDatabase()))
				{
					nameField.setText("");
					AppUtils.logEvent("delete_collection");
					EventBus.getDefault().post(new EventMessage(EventType.COLLECTIONS_CHANGED));
					Toast.makeText(getContext(), R.string.toast_collection_deleted, Toast.LENGTH_SHORT).show();
					return;
				}
			}
			Toast.makeText(getContext(), R.string.toast_error, Toast.LENGTH_SHORT).show();
		}
	};

	/**
	 * asks the API for the prices of each collection's cards; CollectionPriceListener stores them
	 * with the collection's new totals
	 */
	View.OnClickListener refreshClickListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			for (Holding collection : DeckStore.loadDecks(magicCardsPrice.getDatabase()))
			{
				List<Card> cards = DeckStore.loadDeckCards(collection, magicCardsPrice.getDatabase());
				if (cards.isEmpty())
					continue;

				// Card.toString is the id, so this joins the ids.
				AppUtils.showLoading();
				AppUtils.request("cards?ids=" + TextUtils.join(",", cards), new CollectionPriceListener(magicCardsPrice, collection), new NotifyErrorListener());
			}
			AppUtils.logEvent("refresh_collections");
		}
	};

	AdapterView.OnItemSelectedListener sortSelectedListener = new AdapterView.OnItemSelectedListener()
	{
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
		{
			showCollections();
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent)
		{
		}
	};

	/**
	 * loads the collections and shows them in the order of the selected filter; filters with no
	 * sort order keep the store's order by name
	 */
	public void showCollections()
	{
		List<Holding> collections = DeckStore.loadDecks(magicCardsPrice.getDatabase());
		Filter filter = (Filter) filterSpinner.getSelectedItem();
		switch (filter.getSortOrder())
		{
			case 1:
				Collections.sort(collections, CardComparators.itemValueDescending);
				break;
			case 2:
				Collections.sort(collections, CardComparators.itemValueAscending);
				break;
			case 3:
				Collections.sort(collections, CardComparators.itemCountDescending);
				break;
			case 4:
				Collections.sort(collections, CardComparators.itemCountAscending);
				break;
			case 5:
				Collections.sort(collections, CardComparators.itemNameAscending);
				break;
			case 6:
				Collections.sort(collections, CardComparators.itemNameDescending);
				break;
		}
		collectionsList.setAdapter(new CollectionsAdapter(collections, getActivity()));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		rootView = inflater.inflate(R.layout.fragment_collections, container, false);
		magicCardsPrice = MagicCardsPrice.getInstance();
		nameField = (EditText) rootView.findViewById(R.id.collection_name_field);
		filterSpinner = (Spinner) rootView.findViewById(R.id.filter_spinner);
		collectionsList = (RecyclerView) rootView.findViewById(R.id.collections_list);
		collectionsList.setLayoutManager(new LinearLayoutManager(rootView.getContext()));
		filterSpinner.setAdapter(new FilterAdapter(getContext(), R.layout.list_filters_item, AppUtils.getFilters()));
		rootView.findViewById(R.id.create_collection_button).setOnClickListener(createClickListener);
		rootView.findViewById(R.id.delete_collection_button).setOnClickListener(deleteClickListener);
		rootView.findViewById(R.id.refresh_button).setOnClickListener(refreshClickListener);
		filterSpinner.setOnItemSelectedListener(sortSelectedListener);
		return rootView;
	}

	@Subscribe(sticky = true, threadMode = ThreadMode.MAIN_ORDERED)
	public void onMessageEvent(EventMessage message)
	{
		switch (message.getType())
		{
			case CURRENCY_CHANGED:
				// Prices show in the chosen currency. The sticky one that StartupTask posts stays for
				// the other pages.
				showCollections();
				break;
			case COLLECTIONS_CHANGED:
			case COLLECTION_PRICE_UPDATED:
				showCollections();
				EventBus.getDefault().removeStickyEvent(message);
				break;
		}
	}

	@Override
	public void onStart()
	{
		super.onStart();
		// Changes made on other screens while this page was stopped show when it starts again.
		showCollections();
		EventBus.getDefault().register(this);
	}

	@Override
	public void onStop()
	{
		super.onStop();
		EventBus.getDefault().unregister(this);
	}
}
