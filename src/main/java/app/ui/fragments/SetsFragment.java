package app.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tallarex.magiccardmarketeuprices.R;
import com.tallarex.magiccardmarketeuprices.activities.SetDetailActivity;
import com.tallarex.magiccardmarketeuprices.base.MagicCardsPrice;

import app.adapter.FilterAdapter;
import app.adapter.SetListAdapter;
import app.model.Filter;
import app.model.Record;
import app.model.events.EventMessage;
import app.util.AppUtils;
import app.util.CardComparators;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SetsFragment extends Fragment
{
	private View rootView;
	private boolean filterCleared;
	private RecyclerView setsList;
	private EditText filterBox;
	private Spinner filterSpinner;
	private ImageButton clearSearchButton;
	private MagicCardsPrice magicCardsPrice;

	/**
	 * configure find editor
	 */
	TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener()
	{
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
		{
			boolean handled = false;
			if (actionId == EditorInfo.IME_ACTION_SEARCH)
			{
				AppUtils.hideKeyboard(v);
				filterSets();
				filterCleared = false;
				handled = true;
				
				AppUtils.logEvent("filter_set");
			}
			return handled;
		}
	};
	/**
	 * clear find editor
	 */
	View.OnClickListener clearClickListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			// Only acts after a search has run since the last clear. It resets the box and shows
			// the full list in its current sort order.
			if (!filterCleared)
			{
				filterBox.setText("");
				showSets(magicCardsPrice.getSets().getValues());
				filterCleared = true;
			}
		}
	};
	/**
	 * sort selected listener
	 */
	AdapterView.OnItemSelectedListener sortSelectedListener = new AdapterView.OnItemSelectedListener()
	{
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
		{
			Filter filter = (Filter) parent.getSelectedItem();
			List<Record> sets = magicCardsPrice.getSets().getValues();
			// Sort types outside 1 to 4 leave the order unchanged, but the list is still
			// redisplayed.
			switch (filter.getSortType())
			{
				case 1:
					// Sorts the shared list from getValues() in place, so the chosen order persists
					// and a later clear redisplays the sets in this order.
					Collections.sort(sets, CardComparators.setDateDescending);
					AppUtils.logEvent("filter_set_dno");
					break;
				case 2:
					Collections.sort(sets, CardComparators.setDateAscending);
					AppUtils.logEvent("filter_set_don");
					break;
				case 3:
					Collections.sort(sets, CardComparators.setNameAscending);
					AppUtils.logEvent("filter_set_naz");
					break;
				case 4:
					Collections.sort(sets, CardComparators.setNameDescending);
					AppUtils.logEvent("filter_set_nza");
					break;
			}
			showSets(sets);
		}
		@Override
		public void onNothingSelected(AdapterView<?> adapterView)
		{
		}
	};

	/**
	 * bind all the listeners for fragment views:<br/>
	 * FilterBox - EditorActionListener <br/>
	 * clearSearchButton - clickListener
	 */
	private void bindListeners()
	{
		filterBox.setOnEditorActionListener(editorActionListener);
		clearSearchButton.setOnClickListener(clearClickListener);
		filterSpinner.setSelected(false);
		// The default selection is made before the listener is attached, so this call happens
		// while no listener exists. It needs the adapter from setupFilterSpinner to already hold
		// at least three items.
		filterSpinner.setSelection(2, false);
		filterSpinner.setOnItemSelectedListener(sortSelectedListener);
	}
	/**
	 * find references to the views on layout
	 */
	private void findViews()
	{
		filterBox = (EditText) rootView.findViewById(R.id.sets_filter_box);
		clearSearchButton = (ImageButton) rootView.findViewById(R.id.clear_search_button);
		this.setsList = (RecyclerView) rootView.findViewById(R.id.sets_list);
		this.filterSpinner = (Spinner) rootView.findViewById(R.id.filter_spinner);
	}
	/**
	 * perform filtering of the results, filter is applied on filterBox
	 */
	private void filterSets()
	{
		// An empty or blank filter matches every set, because contains("") is always true. Results
		// keep the current sort order of the shared list.
		String filter = filterBox.getText().toString().trim().toLowerCase();
		List<Record> sets = magicCardsPrice.getSets().getValues();
		List<Record> results = new ArrayList<Record>();
		
		for (int i = 0; i < sets.size(); i++)
		{
			Record set = sets.get(i);
			if (set.getName().toLowerCase().contains(filter))
				results.add(set);
		}
		showSets(results);
	}
	private void setupFilterSpinner()
	{
		this.filterSpinner.setAdapter(new FilterAdapter(getContext(), R.layout.list_filters_item, AppUtils.getFilters()));
	}
	/**
	 * show list of sets
	 * @param sets which sets should be shown
	 */
	public void showSets(List<Record> sets)
	{
		setsList.setHasFixedSize(true);

		SetListAdapter adapter = new SetListAdapter(sets, this);
		setsList.setAdapter(adapter);
		// A new adapter is built on every call, but the layout manager is created only once.
		if (setsList.getLayoutManager() == null)
		{
			LinearLayoutManager layoutManager = new LinearLayoutManager(rootView.getContext());
			layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
			setsList.setLayoutManager(layoutManager);
		}
	}
	public void openSetDetail(EventMessage message)
	{
		Intent setSinglesIntent = new Intent(getContext(), SetDetailActivity.class);
		setSinglesIntent.putExtra("setId", message.getLongValue());
		startActivity(setSinglesIntent);
	}
	
	/**
	 * Called to have the fragment instantiate its user interface view. This is
	 * optional, and non-graphical fragments can return null (which is the
	 * default implementation). This will be called between onCreate and
	 * onActivityCreated. <br/>
	 * Here we finds references to layout views, set listeners and call custom
	 * method needed on creation: <br/>
	 * <br/>
	 * {@link #showSets(List)}<br/>
	 * {@link #findViews()}<br/>
	 * {@link #bindListeners()}
	 * 
	 * @return Return the View for the fragment's UI, or null.
	 */
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		rootView = inflater.inflate(R.layout.fragment_sets, container, false);
		magicCardsPrice = MagicCardsPrice.getInstance();
		// Starts cleared, so the clear button does nothing until a search has been applied.
		filterCleared = true;
		findViews();
		setupFilterSpinner();
		bindListeners();
		showSets(magicCardsPrice.getSets().getValues());
		return rootView;
	}
	/**
	 * The event is sticky, so one posted before this fragment registered is still delivered in
	 * onStart. It is removed once handled so the detail screen does not open again on the next
	 * registration.
	 */
	@Subscribe(sticky = true, threadMode = ThreadMode.MAIN_ORDERED)
	public void onMessageEvent(EventMessage message)
	{
		switch (message.getType())
		{
			case START_SET_SINGLES:
				openSetDetail(message);
				EventBus.getDefault().removeStickyEvent(message);
				break;
		}
	}
	/**
	 * Called when the fragment is resumed.
	 */
	@Override
	public void onResume()
	{
		super.onResume();
		if (AppUtils.isDirty())
		{
			AppUtils.saveChanges();
		}
	}
	@Override
	public void onStart()
	{
		super.onStart();
		// Events are received only between onStart and onStop.
		EventBus.getDefault().register(this);
	}
	/**
	 * Called when fragment is onStop.
	 */
	@Override
	public void onStop()
	{
		super.onStop();
		EventBus.getDefault().unregister(this);
		if (AppUtils.isDirty())
		{
			AppUtils.saveChanges();
		}
	}
}
