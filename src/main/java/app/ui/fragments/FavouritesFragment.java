package app.ui.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tallarex.magiccardmarketeuprices.R;
import com.tallarex.magiccardmarketeuprices.base.MagicCardsPrice;

import app.adapter.CardsAdapter;
import app.api.response.FavouritesPriceListener;
import app.database.FavouriteStore;
import app.model.Card;
import app.model.events.EventMessage;
import app.net.listener.NotifyErrorListener;
import app.util.AppUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The favourite cards, with a button that brings their current prices from the API.
 */
public class FavouritesFragment extends Fragment
{
	private View rootView;
	private RecyclerView cardsList;
	private MagicCardsPrice magicCardsPrice;

	/**
	 * asks the API for the prices of all favourites; FavouritesPriceListener stores them
	 */
	View.OnClickListener refreshClickListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			List<Card> favourites = FavouriteStore.loadFavourites(magicCardsPrice.getDatabase());
			if (favourites.isEmpty())
				return;

			// Card.toString is the id, so this joins the ids.
			AppUtils.showLoading();
			AppUtils.request("cards?ids=" + TextUtils.join(",", favourites), new FavouritesPriceListener(magicCardsPrice), new NotifyErrorListener());
			AppUtils.logEvent("refresh_favourites");
		}
	};

	public void showFavourites()
	{
		cardsList.setAdapter(new CardsAdapter(FavouriteStore.loadFavourites(magicCardsPrice.getDatabase()), getActivity(), false));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		rootView = inflater.inflate(R.layout.fragment_favourites, container, false);
		magicCardsPrice = MagicCardsPrice.getInstance();
		cardsList = (RecyclerView) rootView.findViewById(R.id.cards_list);
		cardsList.setLayoutManager(new LinearLayoutManager(rootView.getContext()));
		rootView.findViewById(R.id.refresh_button).setOnClickListener(refreshClickListener);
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
				showFavourites();
				break;
			case FAVOURITES_CHANGED:
			case FAVOURITES_PRICES_UPDATED:
				showFavourites();
				EventBus.getDefault().removeStickyEvent(message);
				break;
		}
	}

	@Override
	public void onStart()
	{
		super.onStart();
		// Changes made on other screens while this page was stopped show when it starts again.
		showFavourites();
		EventBus.getDefault().register(this);
	}

	@Override
	public void onStop()
	{
		super.onStop();
		EventBus.getDefault().unregister(this);
	}
}
