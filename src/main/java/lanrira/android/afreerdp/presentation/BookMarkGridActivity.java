/*
 * Shows the current user's manual bookmarks for the BYOD server as a grid of tiles followed by one
 * "add" tile, and starts a remote session or the bookmark editor from taps and a context menu.
 * Every onResume clears and rebuilds the list from the bookmark gateway. With exactly one bookmark
 * it skips the grid, starts SessionActivity for that bookmark and finishes. The adapter tags each
 * tile view with a connection reference string, or "AddConnection" for the last tile, and both the
 * context menu builder and its handler read that tag back. onPause empties the grid and lists so
 * the next onResume starts from nothing.
 */
package lanrira.android.afreerdp.presentation;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.android.byodclient.MyApplication;
import com.android.byodclient.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lanrira.android.afreerdp.application.GlobalApp;
import lanrira.android.afreerdp.application.GlobalSettings;
import lanrira.android.afreerdp.domain.BookmarkBase;
import lanrira.android.afreerdp.domain.ConnectionReference;
import lanrira.android.afreerdp.domain.ManualBookmark;

public class BookMarkGridActivity extends Activity {
	private GridView gridview = null;
	private SimpleAdapter gridviewAdapter = null;
	/**
	 * One map per bookmark with keys label, host, username, password and id, then the add-tile
	 * map. An entry's index is also its grid position, which getView and the click listener depend
	 * on.
	 */
	private ArrayList<HashMap<String, Object>> bookmarkList = new ArrayList<>();
	private ArrayList<Long> bookmarkIdList = new ArrayList<>();
	/**
	 * Loaded once in onCreate and reused for every tile the adapter builds.
	 */
	private Drawable boder = null;
	private Drawable add = null;
	private Drawable bookmarkIcon = null;
	
	@Override	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		boder = getResources().getDrawable(R.drawable.boder);
		add = getResources().getDrawable(R.drawable.icon_button_add);
		bookmarkIcon = getResources().getDrawable(R.drawable.icon_edittext_search);
		// Must come before setContentView; window features cannot be requested after content is
		// set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.bookmark_grid);
		gridview = (GridView) findViewById(R.id.bookmark_grid_gridview);
		gridview.setOnItemClickListener(new MyOnItemClickListener());
		gridview.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
			@Override
			public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
				// targetView is the tile whose tag MySimpleAdapter.getView set.
				View itemView = ((AdapterView.AdapterContextMenuInfo) menuInfo).targetView;
				String refStr;
                if (itemView.getTag() != null) {
                    refStr = itemView.getTag().toString();
                } else {
                    refStr = null;
                }
                System.out.println("refStr= " + refStr);
                // Only real bookmark references get menu items; the add tile, hostname and
                // placeholder references and untagged views leave the menu empty.
                if (refStr != null && !"AddConnection".equals(refStr) && !ConnectionReference.isHostnameReference(refStr) &&
                        !ConnectionReference.isPlaceholderReference(refStr)) {
                	getMenuInflater().inflate(R.menu.bookmark_context_menu, menu);
                    menu.setHeaderTitle(getResources().getString(R.string.menu_title_bookmark));
                }
			}
		});
	}
	
	@Override	
	protected void onResume() {	
    	// Everything is reset first because onResume is also called directly after a delete;
    	// without this the rebuild would append duplicate tiles to the old list.
    	gridview.setAdapter(null);
    	gridviewAdapter = null;
    	bookmarkList.clear();
    	bookmarkIdList.clear();
        super.onResume();
     // check bookmark number
        ArrayList<BookmarkBase> tempList = GlobalApp.getManualBookmarkGateway().findByGatewayUser
        		(MyApplication.getInstance().getByodServer(), MyApplication.coUser.getUserName());
        // With zero bookmarks the loop below adds nothing and the grid shows only the add tile.
        if(tempList != null && tempList.size() == 1){
        	BookmarkBase bb = tempList.get(0);
        	Log.d("BookMarkGrid", "the bookmark id:" + bb.getId());
        	Bundle bundle = new Bundle();
			bundle.putString("conRef", ConnectionReference.getManualBookmarkReference(bb.getId()));
        	Intent sessionIntent = new Intent(BookMarkGridActivity.this, SessionActivity.class);
        	// Brings an existing SessionActivity instance to the front instead of stacking a new
        	// one.
        	sessionIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);  
        	sessionIntent.putExtras(bundle); 
            MyApplication.getInstance().setFlagKey(MyApplication.REMOTEDESKTOP);
            MyApplication.getInstance().setBookmark(ConnectionReference.getManualBookmarkReference(bb.getId()));
            SessionActivity.sessionRunning = false;
        	startActivity(sessionIntent);
        	// Finishing means this single-bookmark grid is not left beneath the session.
        	finish();
        }else{
        	for(BookmarkBase bb: tempList){
        		HashMap<String, Object> map = new HashMap<>();
        		// The cast requires the gateway to return only ManualBookmark instances; any other
        		// BookmarkBase subtype throws ClassCastException here.
        		map.put("label", ((ManualBookmark)bb).getLabel());
        		map.put("host", ((ManualBookmark)bb).getHostname());
        		map.put("username", bb.getUsername());
        		map.put("password", bb.getPassword());
        		map.put("id", bb.getId());
        		bookmarkList.add(map);
        		bookmarkIdList.add(bb.getId());
        	}
        	
        }
    	// The add tile must be appended after all bookmarks, since getView treats the last
    	// position as the add tile.
    	showAddConnectionField();
    	//create the new gridview adapter
    	gridviewAdapter = new MySimpleAdapter(BookMarkGridActivity.this,  //create MySimpleAdapter (extends from SimpleAdapter)
				bookmarkList,//data  
				R.layout.bookmark_grid_item,//one item layout
				new String[]{"label", "host"},
		        new int[]{R.id.bookmark_grid_item_textview1, R.id.bookmark_grid_item_textview2}); 
    	gridview.setAdapter(gridviewAdapter);
    	gridviewAdapter.notifyDataSetChanged();
	}
	
	@Override
    public void onBackPressed() {
        // Only reached when the setting is on, so the checkbox always starts unchecked. Ticking it
        // and pressing either button stores ask-on-exit as false. Yes finishes the activity; No
        // only closes the dialog.
        if (GlobalSettings.getAskOnExit()) {
            final CheckBox cb = new CheckBox(this);
            cb.setTextAppearance(this, android.R.style.TextAppearance_Medium_Inverse);
            cb.setChecked(!GlobalSettings.getAskOnExit());
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(cb)
                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                           
                            GlobalSettings.setAskOnExit(!cb.isChecked());
                            finish();
                        }
                    })
                    .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            GlobalSettings.setAskOnExit(!cb.isChecked());
                            dialog.dismiss();
                        }
                    }).create().show();
        } else {
            super.onBackPressed();
        }
    }
	
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home_menu, menu);
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	switch(item.getItemId()) {
		case R.id.newBookmark:
			
			Intent bookmarkIntent = new Intent(BookMarkGridActivity.this, BookmarkActivity.class);
			startActivity(bookmarkIntent);
            break;
			
		case R.id.exit:
        	finish();
            break;
		}
        // Returns true for every item, including ones matched by neither case.
        return true;
    }
    
    
    @Override
    public boolean onContextItemSelected(MenuItem item) {
    	boolean handled = true;
    	 AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
    	 // The tag is a bookmark reference here, because onCreateContextMenu only adds items for
    	 // such tags.
    	 String refStr = menuInfo.targetView.getTag().toString();
    	 switch(item.getItemId())	{
    	 // Unlike a grid tap, this path does not set REORDER_TO_FRONT or update the flag key and
    	 // bookmark in MyApplication.
    	 case R.id.bookmark_connect:
             Log.d("BookMarkGrid", "the refStr:" + refStr);
             Bundle bundle = new Bundle();
 			 bundle.putString("conRef", refStr);
         	 Intent sessionIntent = new Intent(BookMarkGridActivity.this, SessionActivity.class);
         	 sessionIntent.putExtras(bundle);
         	 SessionActivity.sessionRunning = false;
         	 startActivity(sessionIntent);
 			 break;
    	 case R.id.bookmark_edit:
    		 bundle = new Bundle();
			 bundle.putString("conRef", refStr);
			 Intent bookmarkIntent = new Intent(getApplicationContext(), BookmarkActivity.class);
			 bookmarkIntent.putExtras(bundle);
			 startActivity(bookmarkIntent);
    		 break;
    	 case R.id.bookmark_delete:
    		 // Only manual-bookmark references can be deleted. The numeric id is parsed from the
    		 // reference, and onResume is then called directly to rebuild the grid. If exactly one
    		 // bookmark remains, that rebuild starts its session at once.
    		 if(ConnectionReference.isManualBookmarkReference(refStr)){
    			 long id;
    			 id = ConnectionReference.getManualBookmarkId(refStr);
    			 GlobalApp.getManualBookmarkGateway().delete(id);
    			 //create the new gridview adapter
    	    	onResume();
    		 }else{
    			 assert(false);
    		 }
    		 break;
    	 default:
    		 handled = false;
    		 break;
    	 }
    	 return handled;
    }
    
    private void displayToast(String str) {
        Toast.makeText(BookMarkGridActivity.this, str, Toast.LENGTH_SHORT).show();
    }
    
	/**
	 * The add tile has empty strings and no "id" key; the empty label is how MyOnItemClickListener
	 * recognizes it.
	 */
	private void showAddConnectionField() {
		HashMap<String, Object> map = new HashMap<String, Object>();  
		map.put("label", "");
		map.put("host", "");
		map.put("username", "");
		map.put("password", "");
		bookmarkList.add(map);
	}
	
	
	class MyOnItemClickListener implements AdapterView.OnItemClickListener {  
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {  
        	// Any entry whose label is the empty string is treated as the add tile and opens
        	// BookmarkActivity without a conRef.
        	HashMap<String, Object> item = (HashMap<String, Object>)(parent.getItemAtPosition(position));
            if (item.get("label").equals("")) {
            	Intent bookmarkIntent = new Intent(view.getContext(), BookmarkActivity.class);
    			startActivity(bookmarkIntent);
            } else {
            	// The id was stored as a boxed Long in onResume, so the cast matches.
            	String refStr = ConnectionReference.getManualBookmarkReference((Long) item.get("id"));
            	MyApplication.getInstance().setFlagKey(MyApplication.REMOTEDESKTOP);
            	MyApplication.getInstance().setBookmark(refStr);
            	Bundle bundle = new Bundle();
            	bundle.putString("conRef", refStr);
            	Intent sessionIntent = new Intent(view.getContext(), SessionActivity.class);
            	sessionIntent.putExtras(bundle);
            	sessionIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);  
            	SessionActivity.sessionRunning = false;
            	startActivity(sessionIntent);
            }
        }  
    }
	
	 /**
	  * getView sizes each tile so the grid fits two columns by four rows. Width is (parent width -
	  * 40) / 2 and height is (parent height - 90) / 4. For a 1080 x 1920 grid that gives 520 x
	  * 457, using integer division.
	  */
	 class MySimpleAdapter extends SimpleAdapter {  
		  
	        public MySimpleAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from,  
	                int[] to) {  
	            super(context, data, resource, from, to);  
	        }  
	  
	        public View getView(int position, View convertView, ViewGroup parent) {  
	            View view = super.getView(position, convertView, parent); 
	            
		        RelativeLayout item = (RelativeLayout)view;
		        int width = parent.getWidth();
		        int heigth = parent.getHeight();
	            view.setLayoutParams(new AbsListView.LayoutParams((width-40)/2, (heigth-90)/4));
	            HashMap<String, Object> itemInfo = bookmarkList.get(position); 
	            // Recycled views may come from either kind of tile, so both branches set the icon,
	            // the visibility of children 1 and 2, and the tag.
	            if(position == bookmarkList.size() -1){
	            	ImageView icon = (ImageView)item.getChildAt(0);
	            	icon.setImageDrawable(add); 
		        	item.getChildAt(1).setVisibility(View.GONE);
	            	item.getChildAt(2).setVisibility(View.GONE);
	            	view.setTag("AddConnection");
	            }else{
	            	ImageView icon = (ImageView)item.getChildAt(0);
		        	icon.setImageDrawable(bookmarkIcon); 
		        	item.getChildAt(1).setVisibility(View.VISIBLE);
	            	item.getChildAt(2).setVisibility(View.VISIBLE);
	            	String refStr = ConnectionReference.getManualBookmarkReference((Long) itemInfo.get("id"));
	            	view.setTag(refStr);
	            }
	            view.setBackground(boder); 
	            return view;
	        }
	 }
	
	/**
	 * Paired with the reset at the top of onResume; the data is rebuilt from the gateway when the
	 * activity returns.
	 */
	@Override
	protected void onPause() {
		super.onPause();
    	gridview.setAdapter(null);
    	gridviewAdapter = null;
    	bookmarkList.clear();
    	bookmarkIdList.clear();
	}
}
