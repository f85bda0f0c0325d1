/*
 * Shows a read-only list of players that arrive as a JSON array in the fragment's arguments.
 * onCreate decodes that array with Gson into mPlayers and builds the image options. onViewCreated
 * installs a RosterFeedAdapter and hands it the list. The adapter picks a top, middle or bottom
 * row layout by position, fills the name and info text, and loads each player's picture through
 * the shared ImageLoader. Every row is disabled, so taps on rows do nothing.
 */
package com.midavel.allstar.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.github.rtyley.android.sherlock.roboguice.fragment.RoboSherlockFragment;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.midavel.allstar.android.R;
import com.midavel.allstar.android.model.NbaRoster.Players.Conference.Player;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.lang.reflect.Type;
import java.util.ArrayList;

import roboguice.inject.InjectView;

public class RosterFeedFragment extends RoboSherlockFragment {
	/**
	 * Argument key whose value must be a JSON array of Player objects; it is read once, in
	 * onCreate.
	 */
	public static final String EXTRA_PLAYERS_JSON = "RosterFeedFragment_ExtraPlayersJson";
	
	@InjectView(R.id.list_view) public ListView listView;
	
	private DisplayImageOptions options;
	private ImageLoader mImageLoader = ImageLoader.getInstance();
	
	/**
	 * Starts as an empty list, so the list shows no rows when there are no arguments or the key is
	 * absent.
	 */
	private ArrayList<Player> mPlayers = new ArrayList<Player>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		
		Bundle args = getArguments();
		if (args != null) {
			if (args.containsKey(EXTRA_PLAYERS_JSON)) {
				// The anonymous TypeToken subclass keeps the generic element type at runtime, so
				// Gson builds Player objects for each array element.
				Type type = new TypeToken<ArrayList<Player>>() {}.getType();
				mPlayers = new Gson().fromJson(args.getString(EXTRA_PLAYERS_JSON), type);
			}
		}

		// The roster placeholder shows while a picture loads and when a player has no image URI;
		// pictures are cached in memory and on disc and fade in over 250 ms.
		options = new DisplayImageOptions.Builder()
	    	.showStubImage(R.drawable.roster_default)
	    	.showImageForEmptyUri(R.drawable.roster_default)
	    	.cacheInMemory()
	    	.cacheOnDisc()
	    	.displayer(new FadeInBitmapDisplayer(250))
	    	.build();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.roster_feed_fragment, container, false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		// The adapter starts with null, which getCount reports as zero rows, until setData
		// supplies the players and notifies the list.
		listView.setAdapter(new RosterFeedAdapter(null));
		((RosterFeedAdapter) listView.getAdapter()).setData(mPlayers);
	}
	
	private class RosterFeedAdapter extends BaseAdapter {
		private static final int ROW_TYPE_TOP = 0;
		private static final int ROW_TYPE_MID = 1;
		private static final int ROW_TYPE_BTM = 2;
		
		private ViewHolder vh;
		
		private ArrayList<Player> mPlayers;
		
		public boolean areAllItemsEnabled() {
	        return false;
	    }
		
		public boolean isEnabled(int position) {
	        return false;
	    }
		
		public RosterFeedAdapter(ArrayList<Player> players) {
			mPlayers = players;
		}
		
			
		public void setData(ArrayList<Player> players) {
			mPlayers = players;
			notifyDataSetChanged();			
		}
		
		@Override
		public int getViewTypeCount() {
			return 3;
		}
		
		@Override
		public int getItemViewType(int position) {
			// With 5 players, position 0 is top, 4 is bottom and 1 to 3 are middle; with a single
			// player the only row is top, because position 0 is tested first.
			int rowType = ROW_TYPE_MID;

			if (position == 0) {
				rowType = ROW_TYPE_TOP;
			} else if  (position == getCount() - 1) {
				rowType = ROW_TYPE_BTM;
			}

			return rowType;
		}

		@Override
		public int getCount() {
			return mPlayers == null ? 0 : mPlayers.size();
		}

		@Override
		public Player getItem(int position) {
			return mPlayers == null ? null : mPlayers.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row always comes from the same view type, so the holder kept in its tag
			// matches the layout it was built from.
			if (convertView == null) {
				if (getItemViewType(position) == ROW_TYPE_TOP) {
					convertView = getSherlockActivity().getLayoutInflater().inflate(R.layout.roster_list_item_top, parent, false);
				} else if (getItemViewType(position) == ROW_TYPE_BTM) {
					convertView = getSherlockActivity().getLayoutInflater().inflate(R.layout.roster_list_item_btm, parent, false);
				} else if (getItemViewType(position) == ROW_TYPE_MID) {
					convertView = getSherlockActivity().getLayoutInflater().inflate(R.layout.roster_list_item_mid, parent, false);
				} else {
					convertView = getSherlockActivity().getLayoutInflater().inflate(R.layout.roster_list_item_mid, parent, false);
				}
				
				vh = new ViewHolder();
				vh.playerName = (TextView) convertView.findViewById(R.id.player_name);
				vh.playerInfo = (TextView) convertView.findViewById(R.id.player_info);
				vh.image = (ImageView) convertView.findViewById(R.id.image);
				
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}

			Player p = getItem(position);
			
			// A player with jersey 23 shows as "#23 First Last", with info such as "Team, Pos,
			// Height, 250 lbs.".
			vh.playerName.setText("#" + p.jersey + " " + p.firstName + " " + p.lastName);
			vh.playerInfo.setText(p.teamName + ", " + p.pos + ", " + p.height + ", " + p.weight + " lbs.");
			
			mImageLoader.displayImage(p.imageLink, vh.image, options);
			
			return convertView;
		}
		
		private class ViewHolder {
			TextView playerName;
			TextView playerInfo;
			ImageView image;
		}
	}
}
