package com.brivetor.smartx2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.exoplayer2.ui.PlayerView;

import models.ChannelItem;
import models.ChannelItem2;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import adapters.ChannelAdapterData;
import database.DatabaseHelper;
import g3.i0_2;
import n4.i_2;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import z3.q_2;

/**
 * Full-screen channel player with a channel grid and EPG panels around the PlayerView; the remote
 * keys in onKeyDown decide which overlay or list is shown and which channel is current.
 */
public class DB_List_epg_player_exo extends Activity implements View.OnClickListener, com.google.android.exoplayer2.ui.a_2.c_2
{
	LinearLayout epgContainer,epgContainer2,groupContainer,controlPanel,bottomContainer,levelPanel,playerContainer,channelPanel,channelButtonsLayout,channelInfoRight,controlBar;
	RelativeLayout loadingLayout,passwordLayout,epgInfoLayout;
	Global globalState;
	JSONObject channelJson,epgJson;
	TextView channelNameText,dateText,detailText;
	Button focusButton;
	JSONArray channelArray,epgArray,allChannels;
	JSONArray categoriesArray;
	ArrayList<ChannelItem2> channelItems2;
	ArrayList<ChannelItem> channelItems;
	ListView categoryList,programList,channelList,epgList,epgListView;
	ChannelAdapterData bouquetAdapter;
	/**
	 * level tracks which list is shown: 1 categoryList, 2 epgListView, 3 channelList, 4
	 * programList, as set by the back-key handling.
	 */
	int categoryIndex,selectedIndex,level,channelCount;
	File cacheDir2,channelFile;
	SharedPreferences appPrefs;
	String apiUrl,channelUrl,channelName,channelLogo,channelEpgId;
	private i0_2 player;
	private i_2.a_2 mediaSourceFactory;
	int currentPackId;
	TextView statusText,bufferText,loadingText;
	private q_2 trackSelector;
	DatabaseHelper appSettings;
	static String activeCode,uid,serial,model,message;
	JSONArray favoritesJson;
	String currentKey;
	/**
	 * currentIndex indexes channelItems2 and must stay within 0..channelCount-1; the up and down
	 * keys wrap it inside that range.
	 */
	int currentIndex;
	Boolean enabled=true,isFavoriteMode,isLocked,isKids;
	boolean falseFlagC=false,controlsVisible=false;
	EditText passwordInput;	
	private PlayerView playerView;
	private LinearLayout controlsLayout;
	String currentChannelId="";
    
	   /**
	    * Unpacks the downloaded archive into cacheDir2. An IOException is only printed, so
	    * onPostExecute and the rest of the chain still run.
	    */
	   public class EpgExtractTask extends AsyncTask<String, String, String> 
	    {
			@Override
			protected String doInBackground(String... arg0) 
			{
				try 
				{
					extractTarGz(channelFile, cacheDir2);
				}
				catch (IOException e) 
				{
					e.printStackTrace();
				}
				return null;
			}
	
			@Override
			protected void onPostExecute(String result) 
			{
				// This runs even when extraction threw: the archive is deleted and channelEpgId is
				// saved as HASH before the EPG JSON is read.
				channelFile.delete();
				SharedPreferences.Editor editor = appPrefs.edit();
				editor.putString("HASH", channelEpgId);
				// commit() writes synchronously, so HASH is persisted before EpgFetchTask3 is
				// started.
				editor.commit(); 
				
				Log.v("hash_saved","yes");
				
				(new EpgFetchTask3()).execute(new String[0]);
				super.onPostExecute(result);
			}
	
			@Override
			protected void onPreExecute() 
			{
				loadingText.setText(getString(R.string.loading)+".....");
				super.onPreExecute();
			}
	    	
	    }
	   
	   /**
	    * Parses the extracted getall_epg JSON into the global config and takes its "epg" array. On
	    * a JSONException epgArray keeps its earlier value and BouquetLoadTask still starts.
	    */
	   public class EpgFetchTask3 extends AsyncTask<String, String, String> 
	    {

			@Override
			protected String doInBackground(String... arg0) 
			{
				try 
				{Log.v("getting_epg","yes_4318");
					globalState.setConfig(new JSONObject(readJsonFile("getall_epg")));
					epgArray=globalState.getConfig().getJSONArray("epg");
				}
				catch (JSONException e) 
				{
					Log.v("epg json error",e.getLocalizedMessage());
				}
				return null;
				
			}
	
			@Override
			protected void onPostExecute(String result) 
			{
				(new BouquetLoadTask()).execute(new String[0]);
				
				super.onPostExecute(result);
			}
	
			@Override
			protected void onPreExecute() 
			{
				loadingText.setText(getString(R.string.loading)+"......");
				super.onPreExecute();
			}
	    	
	    }
	   
	   /**
	    * First step of the EPG refresh chain: download, then EpgExtractTask, then EpgFetchTask3,
	    * then BouquetLoadTask. Each step starts the next from onPostExecute, so the steps never
	    * overlap.
	    */
	   public class EpgDownloadTask extends AsyncTask<String, String, String> 
	    {

			@Override
			protected String doInBackground(String... link) 
			{
				// The previously extracted JSON is removed before the archive is fetched, so the
				// file read later can only come from this download's extraction.
				File f2=new File(cacheDir2+"/getall_epg.json");
				if(f2.exists())
				{f2.delete();}
				
				downloadFile(link[0], channelFile);
				
				return null;
			}
	
			@Override
			protected void onPostExecute(String result) 
			{
				(new EpgExtractTask()).execute(new String[0]);
				
				super.onPostExecute(result);
			}
	
			@Override
			protected void onPreExecute() 
			{
				loadingText.setText(getString(R.string.loading)+"....");
				super.onPreExecute();
			}
	    	
	    }
	   
	   /**
	    * Only the loading is queued from doInBackground: loadChannels itself runs on the UI
	    * thread, because it is posted with runOnUiThread.
	    */
	   public class ChannelLoadTask2 extends AsyncTask<String, String, String>
		{
		
		@Override
		protected String doInBackground(final String... data) 
		{
			 runOnUiThread(new Runnable() 
		        {
		            @Override
		            public void run() 
		            {
		               loadChannels(data[0]);
		            }
		        });
			 
			return null;
		}
		
		@Override
        protected void onPostExecute(String result) 
        {
			channelLoadingLayout.setVisibility(View.GONE);
			bouquetAdapter.notifyDataSetChanged();
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() 
		{
			// execute() calls onPreExecute synchronously, so the adapter is already empty when the
			// caller continues after execute().
			bouquetAdapter.clear();
			super.onPreExecute();
		}
		}
	        
	        @Override
	    	protected void onPause() 
	        {
	    		super.onPause();
	    		if (player != null && player.m()) 
	            {
	                        player.e(false);
	            }
	    		
	    	}
	    	@Override
	    	protected void onResume() 
	        {
	    		// Any exception while resuming is only logged, so resuming never ends the activity
	    		// from here. The control bar is hidden again on every resume.
	    		super.onResume();
	                    
	                    try 
	                    {
	                        if (this.player != null) 
	                        {
	                            this.player.e(true);
	                            this.playerView.v();
	                            this.controlBar.setVisibility(View.GONE);
	                        } 
	         
	                        Log.v("testing","resuming");
	                    }
	                    catch (Exception e) 
	                    {Log.v("onresume",e.getLocalizedMessage());
	                        }
	        }
	        /**
	         * Activity.onKeyDown only receives a key that the focused view left unconsumed, so
	         * list navigation keys mostly arrive here at a list edge or when no list has focus.
	         * Every handled branch returns without calling super.onKeyDown.
	         */
	        @Override
	        public boolean onKeyDown(int pos, KeyEvent event) 
	         {
	          Log.v("keycode",""+pos);
	            // Back closes one layer per press. In full screen the order is bottomContainer,
	            // controlPanel, controlsLayout, controlBar, and then the grid is reopened. With
	            // the grid open, back closes the password, EPG and level panels first, then moves
	            // up one level.
	            if(pos==KeyEvent.KEYCODE_BACK)
	          	  {
	          		  if(groupContainer.getVisibility()==View.GONE && epgContainer.getVisibility()==View.GONE)
	          		  {
	     	     		 if(bottomContainer.getVisibility()==View.VISIBLE)
	     	     		 {
	     	     			 bottomContainer.setVisibility(View.GONE);
	     	     		 }
	     	     		 else if(controlPanel.getVisibility()==View.VISIBLE)
	     	     		 {
	     	     			controlPanel.setVisibility(View.GONE);
	     	     		 }
	     	     		 else if(controlsLayout.getVisibility()==View.VISIBLE)
	     	     		 {
	     	     			 controlsLayout.setVisibility(View.GONE);
	     	     		 }
	     	     		 else if(controlBar.getVisibility()==View.VISIBLE)
	     	     		 {
	     	     			controlBar.setVisibility(View.GONE);
	     	     		 }
	     	     		 else
	     	     		 {
	     	     			     // The scroll is posted so that it runs after this handler has
	     	     			     // made groupContainer visible below.
	     	     			     programList.post(new Runnable() 
	     	     					{
	     	     							@Override
	     	     							public void run() 
	     	     							{
	     	     								programList.smoothScrollToPosition(selectedIndex);
	     	     								programList.setSelection(selectedIndex);
	     	     							}
	     	     					});
	     	     			 
	     	     					Log.v("position_fixed_now",""+selectedIndex);
			          	   
			          	   		playerView.setUseController(false);
					          	   groupContainer.setVisibility(View.VISIBLE);
					          		epgContainer.setVisibility(View.VISIBLE);
					          		// setPadding and setMargins take pixels. These 10-pixel values
					          		// frame the player while the grid is open, and the MENU key
					          		// resets them to 0.
					          		channelPanel.setPadding(10, 10, 10, 10);
					          		LinearLayout.LayoutParams chnnelContainerlp = (LinearLayout.LayoutParams) playerContainer.getLayoutParams();
					          		chnnelContainerlp.setMargins(10, 0, 10, 10);
					          		playerContainer.setLayoutParams(chnnelContainerlp);
	     	     		 }
	          		  }
	          		  else
	          		  {
	          			 if(passwordLayout.getVisibility()==View.VISIBLE)
		          		  {
	          				passwordLayout.setVisibility(View.GONE);
		          		  }
		          		  else if(epgContainer2.getVisibility()==View.VISIBLE)
		          		  {
		          			epgContainer2.setVisibility(View.GONE);
		          		  }
		          		  else if(levelPanel.getVisibility()==View.VISIBLE)
		          		  {
		          			levelPanel.setVisibility(View.GONE);
		          		  }
		          		  else if(level==4)
	           			  {
		           				 // From programList, back goes to channelList when isLocked is
		           				 // set, to epgListView when isFavoriteMode is set, and otherwise
		           				 // to categoryList.
		           				 if(isLocked)
		           				 {
					           			categoryList.setVisibility(View.GONE);
					           			epgListView.setVisibility(View.GONE);
					        			channelList.setVisibility(View.VISIBLE);
					        			 programList.setVisibility(View.GONE);
					        			
					        			level=3;
			           			 }
				   	    			else if(isFavoriteMode)
				   	    			{
				   	    				categoryList.setVisibility(View.GONE);
				   	    				epgListView.setVisibility(View.VISIBLE);
					        			channelList.setVisibility(View.GONE);
					        			programList.setVisibility(View.GONE);
				   	    				
					        			level=2;				   	    			
				   	    			}
				   	    			else
				   	    			{
				   	    				categoryList.setVisibility(View.VISIBLE);
				      					epgListView.setVisibility(View.GONE);
				      					 channelList.setVisibility(View.GONE);
				      					 programList.setVisibility(View.GONE);
		           			 
					  	    			level=1;
			           			 }
	           				 
							Log.v("info_position","Level = "+level+" / Sub_pack = "+isFavoriteMode+" / sub_sub_pack = "+isLocked);
	           	
			                 // Returning false without calling super means the default back
			                 // handling does not start, so the activity stays open.
			                 return false;
	           			  }
	           			 else if(level==3)
	           			{
		           					categoryIndex=currentPackId;
				           			bouquetAdapter = new ChannelAdapterData(DB_List_epg_player_exo.this,R.layout.db_b_iptv_home,channelItems);
				           		    categoryList.setAdapter(bouquetAdapter);
				           			
				           			(new ChannelLoadTask2()).execute(String.valueOf(categoryIndex));
				           			
				           			 categoryList.setVisibility(View.GONE);
					  	 	      epgListView.setVisibility(View.VISIBLE);
					  	 	    channelList.setVisibility(View.GONE);
					  	 	  programList.setVisibility(View.GONE);
					  	 	 level=2;
							
							Log.v("info_position","Level = "+level+" / Sub_pack = "+isFavoriteMode+" / sub_sub_pack = "+isLocked);
			          	     
			                 return false;
	           			}
	           			else 
	           			{
	           								if(level==2)
	           								{
	           									categoryIndex=0;
	           	        	 	           bouquetAdapter = new ChannelAdapterData(DB_List_epg_player_exo.this,R.layout.db_b_iptv_home,channelItems);
	           	        	 	       	categoryList.setAdapter(bouquetAdapter);
	           	             	      categoryList.setVisibility(View.VISIBLE);
	           	    	              epgListView.setVisibility(View.GONE);
	           	    	             channelList.setVisibility(View.GONE);
	           	    	            programList.setVisibility(View.GONE);
	           	    	            
	           	    	           // With favorites, the clear is done here before
	           	    	           // FavoritesLoadTask starts; otherwise ChannelLoadTask2's
	           	    	           // onPreExecute clears the adapter inside execute().
	           	    	           if(appSettings.hasFavorites())
	           	                   {
	           	    	        	bouquetAdapter.clear();
	           	    	        	 (new FavoritesLoadTask()).execute(new String[0]);
	           	                   }
	           	                   else
	           	                   {
	           	                 	 (new ChannelLoadTask2()).execute(String.valueOf(categoryIndex));
	           	                   }
	           	    	   
		           	    	// The Favorites entry is appended only after the adapter has been
		           	    	// cleared by one of the paths above, so that clear does not remove it.
		           	    	ChannelItem Favoritesbouquetitem = new ChannelItem();
		  			    				 Favoritesbouquetitem.setPackId("-9999");
		  			    				 Favoritesbouquetitem.setName("Favorites");
		  			    				 Favoritesbouquetitem.setIconUri("android.resource://" + getPackageName() + "/2131230908");
		  			    				Favoritesbouquetitem.setActive("1");
		  			    				Favoritesbouquetitem.setParentId("0");
		  			    				Favoritesbouquetitem.setHomeIcon(R.drawable.home);
		  			    				Favoritesbouquetitem.setSwitchIcon(R.drawable.switch_empty);
		  			    				Favoritesbouquetitem.setLockIcon(R.drawable.lock_empty);
		  			    				Favoritesbouquetitem.setFavorite("0");
		  			    			
		  			    				channelItems.add(Favoritesbouquetitem);
				          	   
				          	     level=1;
						Log.v("info_position","Level = "+level+" / Sub_pack = "+isFavoriteMode+" / sub_sub_pack = "+isLocked);
		         	    	          
			                 return false;
	           								}
	           								else
	           								{
		           								 // At level 1, back leaves the screen: the player is
		           								 // released before Choose_slider is started, and the
		           								 // static activation values are passed along.
		           								 releasePlayer();
				           	                  	   
				           	                  	   Intent intent=new Intent(DB_List_epg_player_exo.this,Choose_slider.class);
					           	                  	intent.putExtra("ACTIVECODE",activeCode);
					           	                  	intent.putExtra("UID",uid);
					           	                  	intent.putExtra("SERIAL",serial);
					           	                  	intent.putExtra("MODEL",model);
					           	                  	intent.putExtra("MSG",message);
				           	    		           startActivity(intent);
				           	    		           finish();
			           	    		        
			           	    		           return false;
	           								}
	           			}
	           		  }
	    	       return false;
	                 }
	            else if (pos == KeyEvent.KEYCODE_DPAD_DOWN) 
	            {
	            	// Zapping applies only in full screen with no overlay or control panel
	            	// visible.
	            	if(groupContainer.getVisibility()==View.GONE && epgContainer.getVisibility()==View.GONE
	         		     && bottomContainer.getVisibility()==View.GONE && controlPanel.getVisibility()==View.GONE
	         			 && controlsLayout.getVisibility()==View.GONE)
	                {
	                	playerView.setUseController(false);
	                	// wrap around to the last channel
	                	if(currentIndex==0)
	                	{
	                		currentIndex=channelCount;
	                	}
	                	currentIndex--;
	                	selectedIndex=currentIndex;
	                	// Because of &&, currentKey is only read for a channel with the lock_fully
	                	// icon. Such a channel opens the password overlay and releases the player
	                	// instead of showing its details.
	                	if((channelItems2.get(currentIndex).getLockIcon()==R.drawable.lock_fully && currentKey.equals("1")))
	                	{
	                			groupContainer.setVisibility(View.VISIBLE);
	                			epgContainer.setVisibility(View.VISIBLE);
	    						channelPanel.setPadding(10, 10, 10, 10);
	    						LinearLayout.LayoutParams chnnelContainerlp = (LinearLayout.LayoutParams) playerContainer.getLayoutParams();
	    		          		chnnelContainerlp.setMargins(10, 0, 10, 10);
	    		          		playerContainer.setLayoutParams(chnnelContainerlp);
	                        passwordLayout.setVisibility(View.VISIBLE);
						// auto focus on password EditText and open keyboard
						passwordInput.setFocusableInTouchMode(true);
						passwordInput.requestFocus();
						this.getBaseContext();
	    				InputMethodManager mgr = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
	    		    		mgr.showSoftInput(passwordInput, InputMethodManager.SHOW_IMPLICIT);
	    		    		// The password field is cleared each time, so text from an earlier
	    		    		// attempt is never kept.
	    		    		passwordInput.setText("");

	                        	selectedIndex=currentIndex;
						
						isKids=true;
						
						 // isKids is set and playback is stopped until the password step is
						 // completed.
						 releasePlayer();
                	}
	                	else
	                	{
	                	
	                	// A channel whose code is "ch0000" hides the channel buttons and
	                	// right-hand info instead of showing them.
	                	if(channelItems2.get(currentIndex).getChannelCode().equals("ch0000"))
	    				{
	    					channelButtonsLayout.setVisibility(View.INVISIBLE);
	    					channelInfoRight.setVisibility(View.INVISIBLE);
	    				}
	    				else
	    				{
	    					channelButtonsLayout.setVisibility(View.VISIBLE);
	    					channelInfoRight.setVisibility(View.VISIBLE);
	    				}
	                	
	                	showChannelDetails(channelItems2.get(currentIndex).getLogo(), channelItems2.get(currentIndex).getName(), channelItems2.get(currentIndex).getChannelId(), channelItems2.get(currentIndex).getNumber(), channelItems2.get(currentIndex).getCategory(), channelItems2.get(currentIndex).getEpgMarker(), channelItems2.get(currentIndex).getEventName(), channelItems2.get(currentIndex).getStartTime(), channelItems2.get(currentIndex).getProgress(), channelItems2.get(currentIndex).getEndTime(), channelItems2.get(currentIndex).getDescription(), channelItems2.get(currentIndex).getDuration(), channelItems2.get(currentIndex).getEventImage(),channelItems2.get(currentIndex).getChannelCode());
	                	}
	                	// The name and currentChannelId are updated for locked channels too, not
	                	// only for channels whose details are shown.
	                	channelNameText.setText(channelItems2.get(currentIndex).getName());
	    		           
	    		           currentChannelId=channelItems2.get(currentIndex).getChannelId();
	                }
	            	else
	            	{
	            		if(passwordLayout.getVisibility()==View.VISIBLE)
	            		{
	            			setupFocus();
	            		}
	            		else
	            		{
	            			if(epgContainer2.getVisibility()==View.GONE)
	            			{
	            			// In the grid, DOWN jumps to the last channel and UP jumps to the
	            			// first.
	            			programList.smoothScrollToPosition((channelCount-1));
	            			programList.setSelection((channelCount-1));
	            			}
	            			else
	            			{
	            				updateFocusLinks();
	            			}
		          	    }
	            	}
	                return false;
	            } 
	            else if (pos == KeyEvent.KEYCODE_DPAD_UP) 
	            {
	            	if(groupContainer.getVisibility()==View.GONE && epgContainer.getVisibility()==View.GONE
	                		     && bottomContainer.getVisibility()==View.GONE && controlPanel.getVisibility()==View.GONE
	                			 && controlsLayout.getVisibility()==View.GONE)
	                {
	                	playerView.setUseController(false);
	                	// UP steps to the next channel and wraps at the end: with channelCount 5,
	                	// index 4 becomes 0.
	                	if(currentIndex==channelCount-1)
	                	{
	                		currentIndex=0;
	                	}
	                	else
	                	{
	                		currentIndex++;
	                	}
	                	selectedIndex=currentIndex;
	                	
	                	if(channelItems2.get(currentIndex).getLockIcon()==R.drawable.lock_fully && currentKey.equals("1"))
	                	{
	                			groupContainer.setVisibility(View.VISIBLE);
	                			epgContainer.setVisibility(View.VISIBLE);
	    						channelPanel.setPadding(10, 10, 10, 10);
	    						LinearLayout.LayoutParams chnnelContainerlp = (LinearLayout.LayoutParams) playerContainer.getLayoutParams();
	    		          		chnnelContainerlp.setMargins(10, 0, 10, 10);
	    		          		playerContainer.setLayoutParams(chnnelContainerlp);
	                        passwordLayout.setVisibility(View.VISIBLE);
						// auto focus on password EditText and open keyboard
						passwordInput.setFocusableInTouchMode(true);
						passwordInput.requestFocus();
						this.getBaseContext();
	    				InputMethodManager mgr = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
	    		    		mgr.showSoftInput(passwordInput, InputMethodManager.SHOW_IMPLICIT);
	    		    		 passwordInput.setText("");

	                        	selectedIndex=currentIndex;
						
						isKids=true;

						 releasePlayer();
                	}
	                	else
	                	{
	                	if(channelItems2.get(currentIndex).getChannelCode().equals("ch0000"))
	    				{
	    					channelButtonsLayout.setVisibility(View.INVISIBLE);
	    					channelInfoRight.setVisibility(View.INVISIBLE);
	    				}
	    				else
	    				{
	    					channelButtonsLayout.setVisibility(View.VISIBLE);
	    					channelInfoRight.setVisibility(View.VISIBLE);
	    				}
	                	
	                	showChannelDetails(channelItems2.get(currentIndex).getLogo(), channelItems2.get(currentIndex).getName(), channelItems2.get(currentIndex).getChannelId(), channelItems2.get(currentIndex).getNumber(), channelItems2.get(currentIndex).getCategory(), channelItems2.get(currentIndex).getEpgMarker(), channelItems2.get(currentIndex).getEventName(), channelItems2.get(currentIndex).getStartTime(), channelItems2.get(currentIndex).getProgress(), channelItems2.get(currentIndex).getEndTime(), channelItems2.get(currentIndex).getDescription(), channelItems2.get(currentIndex).getDuration(), channelItems2.get(currentIndex).getEventImage(),channelItems2.get(currentIndex).getChannelCode());
	                	}
	                	channelNameText.setText(channelItems2.get(currentIndex).getName());
	    		           
	    		           currentChannelId=channelItems2.get(currentIndex).getChannelId();
	                }
	            	else
	            	{
	            		if(passwordLayout.getVisibility()==View.VISIBLE)
	            		{
	            			setupFocus();
	            		}
	            		else
	            		{
	            			if(epgContainer2.getVisibility()==View.GONE)
	            			{
	            			programList.smoothScrollToPosition(0);
	            			programList.setSelection(0);
	            			}
	            			else
	            			{
	            				updateFocusLinks();
	            			}
		          	    }
	            	}
	  	        	                return false;
	            } 
	            else if(pos == KeyEvent.KEYCODE_DPAD_RIGHT)
	            {
	            	if(groupContainer.getVisibility()==View.GONE && epgContainer.getVisibility()==View.GONE)
	                {
	                	if(controlsLayout.getVisibility()!=View.GONE || bottomContainer.getVisibility()!=View.GONE
	                			|| controlPanel.getVisibility()!=View.GONE
	                			|| groupContainer.getVisibility()==View.GONE && epgContainer.getVisibility()==View.GONE)
		            	{
	                		return false;
		            	}
	                	if(passwordLayout.getVisibility()==View.VISIBLE)
	              	    {
	                		setupFocus();
	              	    }
	              	    else if(epgContainer2.getVisibility()==View.GONE)
	              	    {
	              	    	programList.smoothScrollToPosition(0);
	              	    	programList.setSelection(0);
	              	    }
	              	    else
	              	    {
	              	    	updateFocusLinks();
	              	    }
	                }
	            	else
	            	{
	            		if(passwordLayout.getVisibility()==View.VISIBLE)
	            		{
	            			setupFocus();
	            		}
	            		else
	            		{
	            			if(epgContainer2.getVisibility()==View.GONE)
	            			{
	                			Log.v("global_channel_lenght_2",String.valueOf(channelCount));
	                			// RIGHT jumps six entries ahead and stops at the last one:
	                			// position 3 with channelCount 8 gives 9, so it is clamped to 7.
	                			// With nothing selected the position is -1, so it lands on 5.
	                			int data2= programList.getSelectedItemPosition()+6;
	                			Log.v("get_item_01",String.valueOf(data2));
	                			if(data2>=channelCount)
	                			{
	                				programList.smoothScrollToPosition((channelCount-1));
		                			programList.setSelection((channelCount-1));
	                			}
	                			else
	                			{
	        	                	programList.smoothScrollToPosition(data2);
	        	                	programList.setSelection(data2);
	                			}
	            			}
	            			else
	            			{
	            				updateFocusLinks();
	            			}
		          	    }
	            	}
	                
	            	    return false;
	            } 
	            else if(pos == KeyEvent.KEYCODE_DPAD_LEFT)
	            {
	            	if(groupContainer.getVisibility()==View.GONE && epgContainer.getVisibility()==View.GONE)
	                {
	            		if(controlsLayout.getVisibility()!=View.GONE || bottomContainer.getVisibility()!=View.GONE
	            				|| controlPanel.getVisibility()!=View.GONE
	            				|| groupContainer.getVisibility()==View.GONE && epgContainer.getVisibility()==View.GONE)
		            	{
	            			return false;
		            	}
	            		if(passwordLayout.getVisibility()==View.VISIBLE)
	              	    {
	            			setupFocus();
	              	    }
	              	    else if(epgContainer2.getVisibility()==View.GONE)
	              	    {
	              	    	programList.smoothScrollToPosition((channelCount-1));
	              	    	programList.setSelection((channelCount-1));
	              	    }
	              	    else
	              	    {
	              	    	updateFocusLinks();
	              	    }
	                }
	            	else
	            	{
	            		if(passwordLayout.getVisibility()==View.VISIBLE)
	            		{
	            			setupFocus();
	            		}
	            		else
	            		{
	            			if(epgContainer2.getVisibility()==View.GONE)
	            			{
	              	    		Log.v("global_channel_lenght_3",String.valueOf(channelCount));
	              	    		Log.v("get_item_left",String.valueOf(programList.getSelectedItemPosition()));
	                			// LEFT jumps six entries back and stops at 0: position 4 gives -2,
	                			// so the result is 0.
	                			int data2= programList.getSelectedItemPosition()-6;
	                			if(data2<=0)
	                			{
	                				programList.smoothScrollToPosition(0);
		                			programList.setSelection(0);
	                			}
	                			else 
	                			{
	        	                	programList.smoothScrollToPosition(data2);
	        	                	programList.setSelection(data2);
	                			}
	            			}
	            			else
	            			{
	            				updateFocusLinks();
	            			}
		          	    }
	            	}
	                
	            	    return false;
	            } 
	            else if(pos==KeyEvent.KEYCODE_ENTER || pos==KeyEvent.KEYCODE_DPAD_CENTER)
	            {
	            // OK or Enter in full screen shows the controls and focuses focusButton. Only
	            // controlBar hides itself after 5000 ms; controlsLayout stays until back is
	            // pressed.
	            if(groupContainer.getVisibility()==View.GONE && epgContainer.getVisibility()==View.GONE
	           		     && bottomContainer.getVisibility()==View.GONE && controlPanel.getVisibility()==View.GONE)
	               {
	            	focusButton.requestFocus();
	        		controlsLayout.setVisibility(View.VISIBLE);
	        		controlBar.setVisibility(View.VISIBLE);
	        		controlBar.postDelayed(new Runnable() 
	                {
	                    @Override
	                    public void run()
	                    {
	                   controlBar.setVisibility(View.GONE);
	                    }
	                 }, 5000L);
	            }
	            	return false;
	            }
	            else if(pos == KeyEvent.KEYCODE_MENU)
	            {
	            	// MENU always switches to full screen by hiding the grid and removing the
	            	// 10-pixel framing, then shows the controls in the same way as the OK key.
	            	groupContainer.setVisibility(View.GONE);
	        		epgContainer.setVisibility(View.GONE);
	        		channelPanel.setPadding(0, 0, 0, 0);
	        		LinearLayout.LayoutParams chnnelContainerlp = (LinearLayout.LayoutParams) playerContainer.getLayoutParams();
	          		chnnelContainerlp.setMargins(0, 0, 0, 0);
	          		playerContainer.setLayoutParams(chnnelContainerlp);
	            	
	            	focusButton.requestFocus();
	            	controlsLayout.setVisibility(View.VISIBLE);
	            	controlBar.setVisibility(View.VISIBLE);
	            	
	            	controlBar.postDelayed(new Runnable() 
	                {
	                    @Override
	                    public void run()
	                    {
	            	controlBar.setVisibility(View.GONE);
	                    }
	                 }, 5000L);
	    	       return false;
	                 }
	            else if (pos == KeyEvent.KEYCODE_MENU) 
	            {
	            	if(controlsVisible)
	            	{
	            		 playerView.setUseController(true);
	 	            	groupContainer.setVisibility(View.GONE);
	 					epgContainer.setVisibility(View.GONE);
	 					channelPanel.setPadding(0, 0, 0, 0);
	 					LinearLayout.LayoutParams chnnelContainerlp = (LinearLayout.LayoutParams) playerContainer.getLayoutParams();
		          		chnnelContainerlp .setMargins(0, 0, 0, 0);
		          		playerContainer.setLayoutParams(chnnelContainerlp);
	            	}
          
                  return true;
	            } 
	          // Keys not handled above fall through to the default Activity handling.
	          return super.onKeyDown(pos, event);
	         }
}
