/*
 * Builds a searchable list of every loaded match, grouped under league and date header rows, and
 * narrows it as the user types a team name. onCreate flattens the application's shared match
 * groups into the static items list, drops ad rows, and hands a copy to FilterListAdapter. The
 * text watcher then asks the adapter to filter its copy by team-name prefix and prune headers left
 * with no matches. Because the adapter only edits its own copy, items stays the full list that a
 * non-append edit reloads from. Tapping a match row opens the event screen for that match.
 */
package com.lorvavo.footylivescores;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;

public class ActivitySearch extends ActivityAutoExit {
	/**
	 * Static, so it outlives a single activity instance; the text watcher checks it for null
	 * before each use.
	 */
	static FilterListAdapter	mAdapter;
	ApplicationFootballLiveScores scoresme;
	static ProgressDialog dialog;
	EditText txtView;
	InputMethodManager imm;
	/**
	 * Latest search text, trimmed, shared statically.
	 */
	static String query;
	/**
	 * Full unfiltered list, rebuilt on every onCreate; filtering never edits it directly, only the
	 * adapter's copy.
	 */
	static ArrayList<BaseItem> items=new ArrayList<BaseItem>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search);
		scoresme=(ApplicationFootballLiveScores)getApplication();
		
		//запихать все данные в один массив
		items.clear();
		// Clearing first keeps a recreated activity from appending a second copy of every row.
		// Groups are concatenated in the map's iteration order, and each group's header and match
		// rows stay together.
		Iterator<ArrayList<BaseItem>> iterator=ApplicationFootballLiveScores.allMatches.values().iterator();
		while(iterator.hasNext()){
			ArrayList<BaseItem> group=iterator.next();
			items.addAll(group);
		}
		//убрать элементы типа 3
		Iterator<BaseItem> iter = items.iterator();	
		// Ad entries are dropped so only match, league and date rows reach the adapter, whose
		// getView builds views for just those three types.
		while(iter.hasNext()){
			BaseItem itm=iter.next();
			if(itm.getItemType()==BaseItem.ITEM_TYPE_NORBWHIRL_AD){
				iter.remove();
			}
		}
		
		dialog=new ProgressDialog(this);
		dialog.setMessage(scoresme.getLocaledString("LoadingW"));
		
		final ListView lv = (ListView) findViewById(R.id.searchList);
		txtView=(EditText)findViewById(R.id.txtSearchActivityField);
		// The adapter copies items, so later filtering leaves this list whole.
		mAdapter=new FilterListAdapter(this,items);
        lv.setAdapter(mAdapter);
        
		
		imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
  		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View v,int pos, long id) {
            	// Header rows are ignored. visMatch is set before starting so ActivityEvent can
            	// read the Match object itself, and the id also travels as "mid". REORDER_TO_FRONT
            	// brings an existing ActivityEvent forward instead of stacking another.
            	BaseItem currItem=(BaseItem) adapter.getItemAtPosition(pos);
            	if(currItem.getItemType()==BaseItem.ITEM_TYPE_MATCH){
            		ActivityEvent.visMatch=(Match) currItem;
        			Intent evActivity = new Intent(ActivitySearch.this, ActivityEvent.class);
        			evActivity.putExtra("mid", currItem.getId());
        			evActivity.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        			startActivity(evActivity);
            	}
            }
        });
  		
  		txtView.setText("");
  		txtView.setHint(scoresme.getLocaledString("SearchMatches"));
  		txtView.addTextChangedListener(new TextWatcher(){
  		    public void afterTextChanged(Editable s) {
  		    }
  		    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
  		    }
  		    // Characters added at the end only narrow the result, so the list already shown is
  		    // filtered further. Any other change reloads the full list from items and filters it
  		    // again, because removed rows cannot come back otherwise.
  		    public void onTextChanged(CharSequence s, int start, int before, int count){
  		        // Здесь мы производим поиск
  		        if(before==0&&start+count==s.length()){
  	  	        	// Typing "e" after "ars" gives start 3, before 0, count 1 and length 4, so the
  	  	        	// current list is narrowed. Deleting a character gives before 1 and takes the
  	  	        	// reload branch.
  	  	        	if (mAdapter != null){
  	  	        		query=s.toString().trim();
  					    mAdapter.filterByMatchName(query);
  		                mAdapter.notifyDataSetChanged();
  	  	        	}  
  		        }else{
  		        	if (mAdapter != null){
  	  	        		query=s.toString().trim();
  	  	        		// setItems copies the full list again, so the filter starts from every
  	  	        		// row.
  	  	        		mAdapter.setItems(items);
  					    mAdapter.filterByMatchName(query);
  		                mAdapter.notifyDataSetChanged();
  	  	        	}  
  		        }
  		    }
  		});
  		
  		//ADD EVENT to hide keyboard
  		ImageButton btn = (ImageButton) findViewById(R.id.btnSearchActivityButton);
		btn.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v){
		    	// Only hides the keyboard; filtering already runs on each text change.
		    	imm.hideSoftInputFromWindow(lv.getWindowToken(), 0);
		    }
		});
		
		
		
	}
	public class FilterListAdapter extends BaseAdapter implements ListAdapter{

		/**
		 * Android requires each value from getItemViewType to lie between 0 and this count minus
		 * 1, and getItemViewType returns the raw item type, so the match, league and date type
		 * constants must fit that range.
		 */
		private static final int TYPE_MAX_COUNT = 3;//три типа элементов
		ListView lv;
		private LayoutInflater inflater;
		private Context mContext;
		ArrayList<BaseItem> items;
		
		
		/**
		 * getView fills only the fields for the row's own type; the rest stay null.
		 */
		public class ViewHolder {
	        public TextView 	txtTeamPos;
	        public TextView 	txtLeagueName;
	        public TextView 	txtCountryName;
	        public TextView 	txtDate;
	        public TextView 	txtMinutes;
	        public TextView 	txtLTeamResult;
	        public TextView 	txtRTeamResult;
	        public TextView 	txtResult;
	        public TextView 	txtTeamNameLeft;   
	        public TextView 	txtTeamNameRight;
	        public ImageView 	btnAddToFav;
	        public ImageView 	btnCloseLeague;
	        public RelativeLayout 	layout;
	        public ImageView 	imgLive;
	        public ImageView 	imgFlag;
	        
	        public LinearLayout adView;
	    }
		
		public FilterListAdapter(Context cnt,ArrayList<BaseItem> items) {
		    mContext = cnt;
		    inflater=(LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		    // ArrayList.clone is shallow: filtering removes rows only from this list, but the
		    // BaseItem objects, and edits made through updateMatch or updateMatchFav, are shared
		    // with the source list.
		    if(items!=null)
		    	this.items=(ArrayList<BaseItem>)items.clone();
		    else
		    	this.items=new ArrayList<BaseItem>();
		    
		}
		@Override
		public int getCount() {
			return items.size();
		}
		public void updateMatch(int id,String result,String status){//обновлет один матч по id
			try{
				// getItemById returns the first item with that id of any type. A missing id gives
				// null, a header row fails the cast, and either exception is swallowed with
				// nothing changed.
				Match currMatch=(Match)getItemById(id);
				currMatch.setResult(result);
				currMatch.setStatus(status);
			}catch(Exception e){
			}
		}
		boolean isFiltered=false;
		/**
		 * An empty query keeps every match, because a zero-length region always matches. A query
		 * longer than both team names removes the match.
		 */
		public void filterByMatchName(String query){
			isFiltered=true;
			//фильтруем матчи по именам команд
			for(int i=0;i<items.size();i++){
				Match currMatch;
				//получаем матч
				try{
					// Header rows fail the cast and are kept here for the pruning passes below.
					currMatch=(Match)items.get(i);
				}catch(Exception e){
					continue;//это не матч переходим к следующей итерации
				}
				//проверяем соответствует ли ему фильтр
				if(!currMatch.getlTeamName().regionMatches(true, 0, query, 0, query.length())&&
						!currMatch.getrTeamName().regionMatches(true, 0, query, 0, query.length())){
					items.remove(i);//удаляем неподходящий елемент
					// Stepping back makes the row that shifted into index i get checked too.
					i--;
				}
			}
			
			//убираем лишние заголовки
			for(int i=0;i<items.size()-1;i++){
				// A league directly followed by another league or a date has no matches left.
				// Trace: Date, LeagueA, LeagueB, Date2, LeagueC, Match becomes Date, Date2,
				// LeagueC, Match.
				if((items.get(i).getItemType()==BaseItem.ITEM_TYPE_LEAGUE&&items.get(i+1).getItemType()==BaseItem.ITEM_TYPE_LEAGUE)||
						(items.get(i).getItemType()==BaseItem.ITEM_TYPE_LEAGUE&&items.get(i+1).getItemType()==BaseItem.ITEM_TYPE_DATE)){//сравниваем текущий элемент со следующим элементом
					items.remove(i);
					i--;
				}
			}
			
			// Runs after the league pass because removing leagues can leave dates adjacent. In the
			// trace above, Date is removed, leaving Date2, LeagueC, Match.
			for(int i=0;i<items.size()-1;i++){
				if((items.get(i).getItemType()==BaseItem.ITEM_TYPE_DATE&&items.get(i+1).getItemType()==BaseItem.ITEM_TYPE_DATE)){//сравниваем текущий элемент со следующим элементом
					items.remove(i);
					i--;
				}
			}
			//оставшиеся заголовки ищем пустые и удаляем
			if(!items.isEmpty()){
				// A trailing league is checked before a trailing date, so a list ending Date,
				// League loses both.
				if(items.get(items.size()-1).getItemType()==BaseItem.ITEM_TYPE_LEAGUE){
					items.remove(items.size()-1);//последний элемент пустой можно удалять
				}
			}
			if(!items.isEmpty()){
				if(items.get(items.size()-1).getItemType()==BaseItem.ITEM_TYPE_DATE){
					items.remove(items.size()-1);//последний элемент пустой можно удалять
				}
			}
		}
		public void setItems(ArrayList<BaseItem> newItems) {
			// Copies again so later filtering cannot touch the caller's list.
			if(newItems!=null)
				this.items=(ArrayList<BaseItem>)newItems.clone();
			else
				this.items=new ArrayList<BaseItem>();
			
		}
		//получить массив
		public ArrayList<BaseItem> getItems() {
			// Returns the live list, not a copy; changes made by the caller show in the adapter.
			return items;
		}
		//удалить лигу
		public void deleteLeague(int id) {
			
			boolean foundLeague=false;
			int i=0;
			// Matches are skipped, so the id is compared against league and date rows, and the
			// first hit wins.
			for(;i<items.size();i++){
				if(items.get(i).getItemType()!=BaseItem.ITEM_TYPE_MATCH){
					if(items.get(i).getId()==id){
						foundLeague=true;
						break;
					}
				}
			}
			if(!foundLeague)
				return;
			//теперь мы хотим удалить все матчи из спика начиная с i
			while(i<items.size()){
				// Removes the found header and every following row, including date rows, until a
				// league with another id or the end of the list.
				if(items.get(i).getItemType()==BaseItem.ITEM_TYPE_LEAGUE&&items.get(i).getId()!=id)
					break;
				
				items.remove(i);
			}
		}
		//обновить избранность
		public void updateMatchFav(int pos,boolean isFav) {
			try{
				// pos indexes the current, possibly filtered, list.
				Match currMatch=(Match)items.get(pos);
				currMatch.setFav(isFav);
			}
			catch(Exception e){
				e.printStackTrace();
			}
			
		}
		
		@Override
		public BaseItem getItem(int position) {
			return items.get(position);
		}
		
		public BaseItem getItemById(int id) {//получить итем по ид
			for(BaseItem obj:items){
				if(obj.getId()==id)
					return obj;
			}
			return null;
		}
		public int getItemPosById(int id) {//получить позицию итема по ид
			// Linear scan; -1 when no item has the id.
			int i=0;
			for(BaseItem obj:items){
				if(obj.getId()==id)
					return i;
				i++;
			}
			return -1;
		}
		@Override
		public long getItemId(int position) {
			return items.get(position).getId();
		}
		public int getPrevLeagueID(int pos) {//вернуть ид предыдущей лиги
			// Scans backwards; 0 when pos is 0 or no league precedes it.
			if(pos==0)
				return 0;
			else{
				for(int i=pos-1;i>=0;i--){
					if(items.get(i).getItemType()==BaseItem.ITEM_TYPE_LEAGUE){
						return items.get(i).getId();
					}
				}
			}
			
			return 0;
		}
		public int getNextLeagueID(int pos) {//вернуть ид следующей лиги
			// Returns 0 when no league follows pos.
			for(int i=pos+1;i<items.size();i++){
				if(items.get(i).getItemType()==BaseItem.ITEM_TYPE_LEAGUE){
					return items.get(i).getId();
				}
			}
			return 0;
		}
		@Override
		public int getItemViewType(int position) {
			return items.get(position).getItemType();
		}
		
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int type = getItemViewType(position);
			ViewHolder holder;

		
			// ListView only recycles a view into a row of the same type, so the tagged holder has
			// the fields this type needs.
			if (convertView == null){
			    holder = new ViewHolder();
				switch (type) {
					case BaseItem.ITEM_TYPE_MATCH:
					    // Inflating with a null root means the layout's own params are not applied
					    // against the list.
					    convertView = inflater.inflate(R.layout.mvl, null);
					    holder.txtMinutes = (TextView) convertView.findViewById(R.id.txtMinutes);
				        
					    holder.txtLTeamResult = (TextView) convertView.findViewById(R.id.txtLTeamRes);
				        holder.txtRTeamResult = (TextView) convertView.findViewById(R.id.txtRTeamRes);
				        
				        holder.txtTeamNameLeft = (TextView) convertView.findViewById(R.id.txtTeamNameLeft);
				        holder.txtTeamNameRight = (TextView) convertView.findViewById(R.id.txtTeamNameRight);
				        
				        holder.btnAddToFav=(ImageView)convertView.findViewById(R.id.btnAddToFav);
				        holder.imgLive=(ImageView)convertView.findViewById(R.id.imgEventsLive);
				        
				        holder.layout=(RelativeLayout)convertView.findViewById(R.id.mvl);
				        
				        break;
					case BaseItem.ITEM_TYPE_LEAGUE:
					    convertView = inflater.inflate(R.layout.league_view_layout, null);
					    holder.txtLeagueName = (TextView) convertView.findViewById(R.id.txtLeagueName);
					    holder.imgFlag=(ImageView)convertView.findViewById(R.id.imgFlag);
					    holder.txtCountryName = (TextView) convertView.findViewById(R.id.txtCountryName);
				        holder.btnCloseLeague=(ImageView)convertView.findViewById(R.id.btnHideLeague);
					    
					    break;
					case BaseItem.ITEM_TYPE_DATE:
					    convertView = inflater.inflate(R.layout.date_view_layout, null);
					    holder.txtDate = (TextView) convertView.findViewById(R.id.txtDateField);
					    break;
				}
				    
				convertView.setTag(holder);
			}
			else{
			    holder = (ViewHolder)convertView.getTag();
			}
			//кладем данные
			if(type==BaseItem.ITEM_TYPE_MATCH){//item view
				Match currMatch=(Match)items.get(position);
				//status
				holder.txtMinutes.setText(currMatch.getStatus());
				// The background follows the match state: live first, then finished, otherwise
				// upcoming.
				if(currMatch.isLive()){
					holder.layout.setBackgroundResource(R.color.match_view_gardient_live);
				}else if(currMatch.isPast()){
					holder.layout.setBackgroundResource(R.color.match_view_gardient_finished);
				}else{
					holder.layout.setBackgroundResource(R.color.match_view_gardient_future);
				}
				
				if(currMatch.isLive())
					holder.imgLive.setVisibility(View.VISIBLE);
				else{
					holder.imgLive.setVisibility(View.INVISIBLE);
				}
				
				holder.txtLTeamResult.setText(currMatch.getlTeamRes());
				holder.txtRTeamResult.setText(currMatch.getrTeamRes());
				
				holder.txtTeamNameLeft.setText(currMatch.getlTeamName());
				holder.txtTeamNameRight.setText(currMatch.getrTeamName());
				// The favourite toggle is hidden on search rows.
				holder.btnAddToFav.setVisibility(View.INVISIBLE);
			}else if(type==BaseItem.ITEM_TYPE_LEAGUE){//stage(league) view
				final League currLeague=(League)items.get(position);
				
				//лига и страна
				holder.btnCloseLeague.setVisibility(View.GONE);
				
				holder.txtLeagueName.setText(currLeague.getLeagueName());//лига,страна и флаг
				try{
					// getIdentifier returns 0 for an unknown name, and getDrawable(0) throws
					// Resources.NotFoundException, so the catch shows the noimage drawable.
					holder.imgFlag.setImageDrawable(mContext.getResources().getDrawable(mContext.getResources().getIdentifier(currLeague.getFlagAndCountryName(), "drawable", "com.lorvavo.footylivescores")));
				}catch(Exception e){
					holder.imgFlag.setImageResource(R.drawable.noimage);
				}
				try{
					// The same name lookup, here as a string resource; a missing name leaves the
					// country text blank.
					holder.txtCountryName.setText(mContext.getResources().getString(mContext.getResources().getIdentifier(currLeague.getFlagAndCountryName(), "string", "com.lorvavo.footylivescores")));
				}catch(Exception e){
					holder.txtCountryName.setText("");
				}
			}else if(type==BaseItem.ITEM_TYPE_DATE){
				final DateItem currDate=(DateItem)items.get(position);
				holder.txtDate.setText(currDate.getDate());
			}
			
			return convertView;
		}
		
		@Override
		public int getViewTypeCount() {
			return TYPE_MAX_COUNT;
		}

		@Override
		public boolean hasStableIds() {
			// Ids come from getItemId, which returns each item's own id.
			return true;
		}

		@Override
		public boolean isEmpty() {
			return items.isEmpty();
		}

		@Override
		public boolean areAllItemsEnabled() {
			return true;
		}

		@Override
		public boolean isEnabled(int position) {
			return true;
		}
		public void adWhirlGeneric() {
    	}
		
	}
}
