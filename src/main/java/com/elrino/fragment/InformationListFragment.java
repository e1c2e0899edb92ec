/*
 * Lists the names from the information_modules_names string array and, on tablets, maps the chosen
 * row to a Block that the host activity receives through OnInformationSelected. Clicks go through
 * showDetailedViewFragment, which acts only when the chosen name differs from mSelectedString. It
 * then notifies the activity and repaints the old and new rows through InformationAdapter. The
 * selected name is saved as instance state and highlighted again on recreation. With nothing
 * saved, a tablet opens the first entry when the view is created.
 */
package com.elrino.fragment;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elrino.R;
import com.elrino.activity.MainActivityTablet;
import com.elrino.cache.Block;

import java.util.Arrays;
import java.util.List;

public class InformationListFragment extends Fragment {

	private ListView mListView;
    private InformationAdapter adapter;

    private List<String> infoModules;
    
    /**
     * The row name, not its index, identifies the selection, so positions are recovered with
     * positionOf.
     */
    private String mSelectedString;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	if (savedInstanceState != null) {
    		mSelectedString = (String) savedInstanceState.getSerializable("mSelectedString");
    	}
    	
        View view = inflater.inflate(R.layout.fragment_information, null);
        String[] modules;
        modules = getResources().getStringArray(R.array.information_modules_names);
        infoModules = Arrays.asList(modules);
        mListView = (ListView) view.findViewById(R.id.fragments_information_list_listView);
        mListView.setAdapter(adapter = new InformationAdapter(infoModules));
        mListView.setOnItemClickListener(new OnInformationItemClickListener());
        //set initially selected item
        if (mSelectedString != null) {
        	// positionOf gives 0 when the saved name is no longer in the array, while the
        	// highlight in getView still matches by name.
        	adapter.setSelectedItem(mSelectedString, adapter.positionOf(mSelectedString), mListView);
        	adapter.notifyDataSetChanged();
        }
        
        return view;
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // for tablet display detailed fragment of first list entry
        if(isTabletLayout()) {
        	// Runs only when no selection was restored, so recreation does not notify the activity
        	// again for the first row.
        	if (mSelectedString == null && 
		        	mListView.getAdapter() != null &&
		        	mListView.getAdapter().getCount() > 0) {
        		showDetailedViewFragment(0);
        	}
        }
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    	outState.putSerializable("mSelectedString", mSelectedString);
    }
    
    private void showDetailedViewFragment(int position) {
        // Tapping the row already selected does nothing. For example, with mSelectedString equal
        // to row 2's name, tapping row 2 neither notifies the activity nor repaints.
        if(mSelectedString == null || !mSelectedString.equals(infoModules.get(position))) {
        	// get currently selected item
        	if (infoModules != null && infoModules.size()>0) {
        		mSelectedString = infoModules.get(position);
        	} else {
        		mSelectedString = null;
        	}
        	// show details if in tablet layout
        	if(isTabletLayout()) {
        		// For a position with no Block, the activity is not told and the highlight is not
        		// moved, though mSelectedString already holds the new name.
        		Block blockId = getBlockIdFromPositionAtList(position);
            	if (blockId != null) {
            		((OnInformationSelected)getActivity()).onInformationSelected(blockId);
            		adapter.setSelectedItem(mSelectedString, position, mListView);
            	}
            }
        }
    }
    
    /**
     * Ties the row order of the string array to Block values, so reordering the array changes
     * which Block a row opens. Any position other than 0 to 4 gives null.
     */
    private Block getBlockIdFromPositionAtList(int position) {
    	Block blockId = null;
    	switch (position) {
    	case 0:
    		blockId = Block.ABOUT_FORUM;
    		break;
    	case 1: 
    		blockId = Block.CONTACTS;
    		break;
    	case 2: 
    		blockId = Block.VENUE;
    		break;
    	case 3: 
    		blockId = Block.MAP;
    		break;
    	case 4: 
    		blockId = Block.RATE_THE_FORUM;
    		break;
    	}
    	return blockId;
    }
    
    private boolean isTabletLayout() {
        return getActivity() != null && getActivity() instanceof MainActivityTablet;
    }

    private class OnInformationItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // On tablets the animation starts on every click, even when showDetailedViewFragment
            // then does nothing for an already selected row.
            if(isTabletLayout()) {
                MainActivityTablet a = (MainActivityTablet) getActivity();
                a.startRightToLeftAnimation();
            }
            // set adapter selection (for case when click on empty value)
            // go to detailed view
            mListView.setSelection(position);
            showDetailedViewFragment(position);
        }
    }
    
    private class InformationAdapter extends BaseAdapter {

    	private List<String> list;
    	private String selectedItem;
    	private int selectedPosition;
    	
        public InformationAdapter(List<String> strings) {
            list = strings;
        }
        
        /**
         * Matches by string among the visible rows only and rebinds the first match in place
         * through getView. Rows off screen get the right background when getView binds them later.
         */
        private void updateItemAtPosition(String item, int position, ListView lv) {
    		if (item != null) {
    			int start = lv.getFirstVisiblePosition();
    			int j = lv.getLastVisiblePosition();
				for (int i = start; i <= j; i++) {
					String listString = (String) lv.getItemAtPosition(i);
					if (listString != null && item.equals(listString)) {
						View v = lv.getChildAt(i - start);
						getView(i, v, lv);
						return;
					}
				}
    		}
    	}
        
        public void setSelectedItem(String selectedString, int position, ListView lv) {
    		// Both the previous and the new row are rebound, so the old highlight is cleared and
    		// the new one drawn.
    		String prevSelectedItem = selectedItem; 
    		selectedItem = selectedString;
    		int prevSelectedPosition = selectedPosition;
    		selectedPosition = position;
    		if (prevSelectedItem != null) {
    			updateItemAtPosition(prevSelectedItem, prevSelectedPosition, lv);
    		}
    		if (selectedString != null) {
    			updateItemAtPosition(selectedString, position, lv);
    		}
    		
    	}
    	
        @Override
		public int getCount() {
			return list == null ? 0 : list.size();
		}

		@Override
		public String getItem(int position) { 
			return list == null ?  null : list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null) {
				convertView = getActivity().getLayoutInflater().inflate(R.layout.news_list_item, null);
			}
			String name = getItem(position);
			((TextView)convertView.findViewById(R.id.news_list_item_textView)).setText(name);
			// Backgrounds change only on tablets. An unselected row is reset to the selector
			// drawable only when it carries a ColorDrawable, which the highlight colour resource
			// sets, so a recycled highlighted view gets cleared.
			if (isTabletLayout()) {
				if (selectedItem != null && selectedItem.equals(name)) {
					convertView.setBackgroundResource(R.color.list_selector_color);
				} else {
					if (convertView.getBackground()!= null && convertView.getBackground() instanceof ColorDrawable) {
						convertView.setBackgroundResource(R.drawable.list_item_selector_phone);
					}	
				}
			} 
			return convertView;
		}
		
		/**
		 * Gives 0 when the name is absent, the same result as for the first row.
		 */
		public int positionOf(String mSelectedString) {
			int i = 0;
			while (i < list.size()) {
				String item = list.get(i);
				if (item.equals(mSelectedString)) {
					return i;
				}
				i++;
			}
			return 0;
		}
    	
    }
    
    /**
     * Receives the Block for the row chosen on a tablet.
     */
    public interface OnInformationSelected {
    	public void onInformationSelected(Block blockId);
    }
    
}
