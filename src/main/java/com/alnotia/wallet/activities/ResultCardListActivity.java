/*
 * Shows the session bag's cards filtered or sorted in one of three ways. The launching intent's
 * type extra picks the view model, and its string extra is passed to that model. Each view model
 * turns the bag's card list into a new list in process and fills one shared adapter with it.
 * filterCardList runs once on create, again when populateBag receives a different bag object, and,
 * for search, on every query change. Balance refresh callbacks find the card's row in the list
 * view by its card number tag and redraw it in place, stopping its animations. A missing or
 * unknown type finishes the activity before any view is bound.
 */
package com.alnotia.wallet.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.actionbarsherlock.widget.SearchView;
import com.alnotia.wallet.R;
import com.alnotia.wallet.api.gson.bag.Bag;
import com.alnotia.wallet.api.gson.bag.Card;
import com.alnotia.wallet.ui.actionbar.IQueryTextListener;
import com.alnotia.wallet.ui.adapters.CardListAdapter;
import com.alnotia.wallet.ui.widgets.wallet.CardViewItem;
import com.alnotia.wallet.ui.widgets.wallet.HighestValueComparator;
import com.alnotia.wallet.ui.widgets.wallet.LowestValueComparator;
import com.alnotia.wallet.util.BHNStorage;

import gueei.binding.Command;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ResultCardListActivity extends BaseWalletActivity {

    private static final String TAG = ResultCardListActivity.class.getSimpleName();

	/**
	 * Intent extra keys and values: TYPE selects the view model, and EXTRA_DATA carries a brand
	 * filter for tap out and search or one of the SORT_BY values for sort.
	 */
	public static final String TYPE = "type"; 
	public static final int TYPE_SORT = 1;
	public static final int TYPE_TAPOUT = 2;
	public static final int TYPE_SEARCH = 3;
	public static final String EXTRA_DATA = "extra_data";
	public static final String SORT_BY_DATE = "date";
	public static final String SORT_BY_VALUE_ASC = "value_asc";
	public static final String SORT_BY_VALUE_DESC = "value_desc";
	
	/**
	 * Chosen once in onCreate; it owns the adapter bound to the layout and decides the filtering,
	 * the title and the menu.
	 */
	private BaseViewModel viewModel;

	/**
	 * Last bag accepted by populateBag, compared by reference so the list is refiltered only when
	 * a different bag object arrives.
	 */
	private Bag bag;
    
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The default of -1 sends a missing type into the default branch, which closes the
		// activity.
		int type = getIntent().getIntExtra(TYPE, -1);
		String extraField = getIntent().getStringExtra(EXTRA_DATA);
		
		switch (type) {
			case TYPE_TAPOUT:
				viewModel = new TapOutViewModel(this, extraField);
				break;
			case TYPE_SORT:
				viewModel = new SortViewModel(this, extraField);
				break;
			case TYPE_SEARCH:
				viewModel = new SearchViewModel(this, extraField);
				break;
				
			default:
				// The return is needed because viewModel would otherwise stay null and the
				// filterCardList call below would throw.
				finish();
				return;
		}

         /*
        Filter the cards for the first time.
         */
        viewModel.filterCardList(BHNStorage.getSessionBag());

		getActionBarHelper().setDisplayHomeAsUpEnabled(true);
		setTitle(viewModel.getTitleRes());
		// Binding happens after the first filtering, so the adapter already holds the cards when
		// the layout is first shown.
		setAndBindRootView(R.layout.result_card_list, viewModel);

        // Adds this activity, keyed by its class name, to the base activity's balance refresh
        // handling.
        super.addBalanceRefreshRequestedActivity("ResultCardListActivity", this);
	}
    
    @Override
    protected void onLoadingBagFinished() {}

    @Override
    protected void populateBag(Bag bag)
    {
        // check if the bag has changed
        if (bag != null && this.bag != bag) {
            // The new bag is stored first, so a repeated call with the same object is skipped.
            this.bag = bag;
            viewModel.filterCardList(bag);
        }
    }
    
    @Override
    public boolean onCreateOptionsMenu(final Menu menu)
    {
    	super.onCreateOptionsMenu(menu);
    	// Delegated to the view model: the search model inflates its own menu, while the base
    	// version returns false so sort and tap out add nothing.
    	return viewModel.onCreateOptionsMenu(menu);
    }
    
    /**
     * The base view model responsible for filling the card list adapter with the filtered cards and
     * refreshing the list from a bag.
     */
	private abstract class BaseViewModel {
    	
    	/**
    	 * Each filterCardList call replaces the adapter's contents with the latest result of
    	 * process.
    	 */
    	public CardListAdapter cardsAdapter;
		// A row opens its card's details as a wallet row does (args: row view, position, id).
		public Command openCardCommand = new Command() {
			@Override
			public void Invoke(View view, Object... args) {
				// The position is unboxed from args[1], so the binding must pass it as an Integer.
				goToCardDetails(cardsAdapter.getItem((Integer) args[1]));
			}
		};
		protected Context context;
		protected String extraField;

    	public BaseViewModel(Context context, String extraField) {
    		this.context = context;
    		// refreshBalanceListener belongs to the enclosing activity and is handed to the
    		// adapter for its rows.
    		this.cardsAdapter = new CardListAdapter(context, refreshBalanceListener);
			this.extraField = extraField;
    	}
    	
    	public abstract int getTitleRes();

		/**
		 * Add the logic for filtering and sorting the card list. Must return the proper and filtered list.
		 * @param originalList the original card list.
		 * @return a list of cards that should be shown to the user in the proper order.
		 */
		protected abstract List<Card> process(List<Card> originalList);
		
		public boolean onCreateOptionsMenu(Menu menu)
	    {
			return false;
	    }
		
		/**
		 * Unlike filterCardList, this does not check the bag or its details for null before
		 * reading the cards.
		 */
		public void refreshCard(Bag bag) {
			cardsAdapter.populate(process(bag.details.cards));
		}
		
		public void filterCardList(Bag bag) {
			// A null bag, for example when getSessionBag returns nothing, or a bag without details
			// leaves the adapter unchanged.
			if (null != bag && null != bag.details ) {
				cardsAdapter.populate(process(bag.details.cards));
			}
		}
    }

	/**
	 * Search view model should filter the card list by matching the brand's name with the provided
	 * filter which shows up in the search view menu in the action bar.
	 */
	private class SearchViewModel extends BaseViewModel implements IQueryTextListener, SearchView.OnCloseListener 
	{
		/**
		 * Makes sure the search field is expanded only the first time the menu is created, not
		 * each time the menu is rebuilt.
		 */
		private boolean isSearchViewActive = false;

		public SearchViewModel(Context context, String extraField) {
			super(context, extraField);
		}

		@Override
		protected List<Card> process(List<Card> originalList)
		{
			ArrayList<Card> result = new ArrayList<Card>();
			// Matching is a case-insensitive prefix test on the brand name. For example, the
			// filter "ca" keeps "Cafe Nord" but not "Blue Cafe". A null or empty filter keeps
			// every card in its original order.
			if (extraField != null && extraField.length() > 0) {
				for (Card card : originalList) {
					if (card.brandName.toLowerCase().startsWith(extraField.toLowerCase()))
					{
						result.add(card);
					}
				}
			}
			else {
				result.addAll(originalList);
			}
			
			return result;
		}
		
		@Override
		public int getTitleRes()
		{
			return R.string.result_card_label_search;
		}
		
		@Override
	    public boolean onCreateOptionsMenu(Menu menu)
	    {
			getMenuInflater().inflate(R.menu.result_card_list, menu);
	        getActionBarHelper().setSearchActionItemListener(this, R.id.actionbar_search);
	        getActionBarHelper().setOnSearchCloseListener(this, R.id.actionbar_search);
	        
	        if (!isSearchViewActive) {
	        	isSearchViewActive = true;
	        	getActionBarHelper().setSearchActive(true, R.id.actionbar_search);
	        }
	        
	        return true;
	    }
		
		@Override
		public boolean onQueryTextSubmit(String query)
		{
			// Returning false leaves submit to the search view; filtering already happens on every
			// text change.
			return false;
		}

		/**
		 * This method is called when the text is changed.
		 */
		@Override
		public boolean onQueryTextChange(String newText)
		{
			// Each change replaces the filter and refilters the current session bag, not the
			// cached bag field.
			extraField = newText;
			filterCardList(BHNStorage.getSessionBag());
			return true;
		}

		/**
		 * This method is called to close the search view
		 */
		@Override
		public boolean onClose()
		{
			// Closing the search field leaves the whole screen.
			finish();
			
			return false;
		}
	}
	
	private class SortViewModel extends BaseViewModel{
		
		public SortViewModel(Context context, String extraField)
		{
			super(context, extraField);
		}
		
		@Override
		protected List<Card> process(List<Card> originalList)
		{
			// Sorts a copy, so the bag's own card list keeps its order.
			ArrayList<Card> cards = new ArrayList<Card>(originalList); 
			Comparator<Card> comparator;
			// extraField must be non-null here. Any value other than date or value_asc falls back
			// to the highest value first.
			if (extraField.equals(SORT_BY_DATE)) {
				comparator = dateComparator;
			}
			else if (extraField.equals(SORT_BY_VALUE_ASC)) {
				comparator = new LowestValueComparator();
			}
			else {
				comparator = new HighestValueComparator();
			}
			
			Collections.sort(cards, comparator);
			
			return cards;
		}
		
		/**
		 * Newest first: negating the comparison puts a later createdTimestamp before an earlier
		 * one.
		 */
		private Comparator<Card> dateComparator = new Comparator<Card>()
		{
			@Override
			public int compare(Card lhs, Card rhs)
			{
				return -lhs.createdTimestamp.compareTo(rhs.createdTimestamp);
			}
		};
		
		@Override
		public int getTitleRes()
		{
			// The title follows the same choice as process, including the fallback to highest
			// value.
			return extraField.equals(SORT_BY_DATE)? R.string.result_card_label_sort_date
					:(extraField.equals(SORT_BY_VALUE_ASC)?
							R.string.result_card_label_sort_lowest_value
							: R.string.result_card_label_sort_highest_value);
		}


    }
	
	
	/**
	 * Implementation of the ListView model for displaying tap out cards in list mode
	 */
	private class TapOutViewModel extends BaseViewModel {
		
		
		public TapOutViewModel(Context context, String extraField) {
			super(context, extraField);
		}
		
		@Override
		protected List<Card> process(List<Card> originalList)
		{
			ArrayList<Card> cards = new ArrayList<Card>();
			
			for (Card c : originalList) {
				// Exact brand match ignoring case, unlike the prefix match used by search. A null
				// extraField matches nothing, because equalsIgnoreCase returns false for null.
				if (c.brandName.equalsIgnoreCase(extraField)){
					cards.add(c);
				}
			}
			
			return cards;
		}
		
		@Override
		public int getTitleRes() {
			return R.string.result_card_label_tap_out;
		}
    }
    
    
    /*
    Restores the card view after a failed balance refresh.
     */
    @Override
    protected void onErrorBalanceRefersh(Card card)
    {
        // Each lookup is null-checked. findViewWithTag returns null when no row in the list
        // carries the card number, and then nothing is redrawn.
        ListView cardList = (ListView)findViewById(R.id.resultCardListView);
        if (null!=cardList) {
            CardViewItem cardViewItem = ((CardViewItem)cardList.findViewWithTag(card.cardNumber));
            if (null!=cardViewItem) {
                // For a card whose balance type is NEVER, the balance the row held before the
                // refresh is put back onto the card before the row is redrawn.
                if (card.getBalanceType(getApplicationContext()) == Card.RetrieveBalanceType.NEVER &&
                        cardViewItem.oldBalance!=null)
                    card.setBalance(cardViewItem.oldBalance);
                cardViewItem.populateCard(card);
                stopAnimation(cardViewItem);
            }
        }
    }

    /**
     * Ends both row animations, hides the glow image and re-enables the refresh image.
     */
    private void stopAnimation(CardViewItem cardViewItem)
    {
        ImageView imageRefreshView = cardViewItem.refreshBalanceImageView;
        ImageView imageManualGlowView = cardViewItem.manualEditGlowImageView;

        imageRefreshView.clearAnimation();
        imageManualGlowView.clearAnimation();

        imageManualGlowView.setVisibility(View.INVISIBLE);
        imageRefreshView.setEnabled(true);
    }

    /*
    Updates the card view and animates its balance after a successful balance refresh.
    */
    @Override
    protected void onSuccessBalanceRefersh(Card card)
    {
        // Takes the session bag as stored after the refresh, so a later populateBag call with that
        // same object does not refilter.
        this.bag = BHNStorage.getSessionBag();

        ListView cardList = (ListView)findViewById(R.id.resultCardListView);
        if (null!=cardList) {
            CardViewItem cardViewItem = ((CardViewItem)cardList.findViewWithTag(card.cardNumber));
            if (null!=cardViewItem) {
                // The refresh animations are stopped before the balance zoom animation starts on
                // the same row.
                stopAnimation(cardViewItem);
                LinearLayout balanceLayout = cardViewItem.balanceLayout;
                Animation translateAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.balance_zoom_in_out);
                balanceLayout.startAnimation(translateAnimation);
                cardViewItem.populateCard(card);
            }
        }

    }

}
