/*
 * Shows the application tasks of every session in GlobalApp.sessionMap as a list and opens the
 * session screen for the one the user picks. getGlobalAppList rebuilds appList from the sessions
 * and makes this activity each session's AppTaskListener; onDestroy drops that link. Picking a
 * row, or an onAppListWait callback, sends event code 14 with the task index for the session
 * instance, starts SessionActivity with that instance and finishes; the row's delete button sends
 * code 15. Close, icon and clear callbacks post to uiHandler, which edits appList and refreshes
 * the adapter, and the activity finishes once the list is empty.
 */
package com.android.byodclient;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.android.byodclient.util.COAppTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import lanrira.android.afreerdp.application.GlobalApp;
import lanrira.android.afreerdp.application.SessionState;
import lanrira.android.afreerdp.presentation.SessionActivity;
import lanrira.android.afreerdp.services.LibFreeRDP;

public class ByodAppListActivity extends Activity implements SessionState.AppTaskListener{
	ListView lv_appList;
	/**
	 * Each row map holds a single entry, the task under the key "COAppTask", and getView reads it
	 * from there, so the "resname" and "btn_delete" keys passed to the adapter match nothing in
	 * these maps.
	 */
	ArrayList<HashMap<String, Object>> appList = new ArrayList<HashMap<String, Object>>();
	private AppListBroadcastReceiver appListBroadcastReceiver;
	DisplayMetrics dm;
	MyAppListAdapter myAdapter;
	private String TAG="ByodAppListAcitivity";
	private int current_position=-1;
	private int current_index=-1;
	
	protected void onCreate(Bundle savedInstanceState){
		// Set before super.onCreate and again in onResume, so it points at this activity each time
		// it comes to the front.
		GlobalApp.current_context = this;
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);  
		setContentView(R.layout.activity_byod_app_list);
		dm = new DisplayMetrics(); 
		getWindowManager().getDefaultDisplay().getMetrics(dm); 
		// Paired with removeActivity in onDestroy.
		MyApplication.getInstance().addActivity(this);
		
		this.lv_appList = (ListView)findViewById(R.id.lv_appList);
		//从COSession中获取firstAppTask列表
		getGlobalAppList();
		myAdapter = new MyAppListAdapter(this, appList, R.layout.app_list_item, new String[]{"resname", "btn_delete"},
				new int[]{R.id.tv_title, R.id.ib_delete});
		
		lv_appList.setAdapter(myAdapter);
		
		lv_appList.setOnItemClickListener(new onItemClickListener());
	}
	protected void onStart(){
		super.onStart();
	}
	protected void onResume(){
		super.onResume();
		GlobalApp.current_context = this;
	}
	
	/**
	 * Clears appList and adds one row per task, in sessionMap iteration order and then task-list
	 * order; for two sessions holding 2 and 3 tasks it returns 5. Each session's previous listener
	 * is replaced by this activity.
	 */
	public int getGlobalAppList(){
		appList.clear();
		int count=0;
		Iterator iter = GlobalApp.sessionMap.values().iterator();
		while (iter.hasNext()) {
			SessionState mySession = (SessionState)iter.next();
			mySession.setAppTaskListener(this);
			for(int j=0;j<mySession.getAppTaskList().size();j++){
				COAppTask appTask = mySession.getAppTaskList().get(j);					
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("COAppTask", appTask);
				appList.add(map);
				count++;
			}
		}
		return count;
	}
	
	/**
	 * arg2 is the clicked row's position, which indexes appList directly.
	 */
	class onItemClickListener implements AdapterView.OnItemClickListener{
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			COAppTask appTask = (COAppTask)appList.get(arg2).get("COAppTask");	
			MyApplication.getInstance().setFlagKey(MyApplication.VAPPLIST);
			MyApplication.getInstance().setInst(appTask.getSession().getInstance()); 
			SessionActivity.sessionRunning = false;
			// Unlike onAppListWait, this path resumes the session before sending event 14.
			LibFreeRDP.freerdp_session_resume(appTask.getSession().getInstance());
		    LibFreeRDP.freerdpAppListEvent(appTask.getSession().getInstance(), 14, appTask.getIndex());
		    Intent sessionIntent = new Intent(ByodAppListActivity.this,lanrira.android.afreerdp.presentation.SessionActivity.class);
		    Bundle bundle = new Bundle();
			bundle.putInt("instance", appTask.getSession().getInstance());
			sessionIntent.putExtras(bundle);
			// FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing SessionActivity in this task to
			// the front instead of creating another.
			sessionIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		    startActivity(sessionIntent);
			// Finishing removes the list from the back stack, so leaving the session screen does
			// not return to it.
			finish();			
		}		
	}
	

	/**
	 * Keeps SimpleAdapter's count and item lookup over appList but builds every row itself in
	 * getView.
	 */
	public class MyAppListAdapter extends SimpleAdapter{
		private LayoutInflater inflater = null;

		public MyAppListAdapter(Context context, List<? extends Map<String, ?>> data,
				int resource, String[] from, int[] to) {
			super(context, data, resource, from, to);
			this.inflater = LayoutInflater.from(context);
			
		}
		/**
		 * Held in each row view's tag so a recycled row reuses its child views without calling
		 * findViewById again.
		 */
		public final class ViewHolder{
			public TextView resname;
			public ImageButton btn_delete;
			public ImageView iv_image;
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			ViewHolder holder;
			if(convertView==null){
			  holder = new ViewHolder();
			  convertView = inflater.inflate(R.layout.app_list_item, null);
			  holder.resname = (TextView)convertView.findViewById(R.id.tv_title);
			  holder.btn_delete = (ImageButton)convertView.findViewById(R.id.ib_delete);
			  holder.iv_image = (ImageView)convertView.findViewById(R.id.iv_image);
			  convertView.setTag(holder);
			}else{
			  holder = (ViewHolder)convertView.getTag();
			}
			
			COAppTask appTask = (COAppTask)appList.get(position).get("COAppTask");
			
			// The task's own icon is shown when present, otherwise the icon_applist drawable; the
			// background is cleared in both cases.
			if(appTask.getIcon()!=null){
				holder.iv_image.setBackgroundResource(0);
				holder.iv_image.setImageBitmap(appTask.getIcon());
			}else{
				Drawable d = getResources().getDrawable(R.drawable.icon_applist);
				BitmapDrawable bd = (BitmapDrawable) d;
				Bitmap bm = bd.getBitmap();
				holder.iv_image.setImageBitmap(bm);
				holder.iv_image.setBackgroundResource(0);
			}
			holder.resname.setText(appTask.getTitle());
			RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			// The icon is a square whose side is the applist_close drawable's intrinsic width
			// minus 5 pixels, so a 48-pixel drawable gives 43 by 43, placed 10 pixels from the
			// left and 5 from the top.
			params.width= getResources().getDrawable(R.drawable.applist_close).getIntrinsicWidth()-5;
			params.height= getResources().getDrawable(R.drawable.applist_close).getIntrinsicWidth()-5;
			params.setMargins(10,5, 0, 0);
			holder.iv_image.setLayoutParams(params);
			// The click handler reads the task back from this tag, so it acts on the task bound to
			// the row by the latest getView.
			holder.btn_delete.setTag(appTask);
			holder.btn_delete.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					COAppTask appTask = (COAppTask)v.getTag();
					log("the delete appTask index:"+appTask.getIndex());
					// Event 15 only asks the session to close the task; the row stays until
					// onAppListClose reports the close.
					LibFreeRDP.freerdpAppListEvent(appTask.getSession().getInstance(), 15, appTask.getIndex());
					current_position = position;
					current_index = appTask.getIndex();
				}
			});
			return convertView;
		}
	}
	
	protected void onDestroy(){
		MyApplication.getInstance().removeActivity(this);
		// The sessions stop calling back a finished list.
		Iterator iter = GlobalApp.sessionMap.values().iterator();
		while (iter.hasNext()) {
			SessionState mySession = (SessionState)iter.next();
			if (mySession.getAppTaskListener() == this) {
				mySession.setAppTaskListener(null);
			}
		}
		super.onDestroy();
	}
	
	
	
	
	private class AppListBroadcastReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			switch(intent.getExtras().getInt("AppListType")){				
			case 18:				
				int index = intent.getExtras().getInt("index");
				int inst = intent.getIntExtra("instance", 0);
				if(inst==0)
					return;					
				MyApplication.getInstance().setFlagKey(MyApplication.VAPPLIST);
				MyApplication.getInstance().setInst(inst);
				
				SessionActivity.sessionRunning = false;
				LibFreeRDP.freerdpAppListEvent(inst, 14, index);
			    Intent sessionIntent = new Intent(ByodAppListActivity.this,lanrira.android.afreerdp.presentation.SessionActivity.class);
			    Bundle bundle = new Bundle();
				bundle.putInt("instance", inst);
				sessionIntent.putExtras(bundle);
				sessionIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			    startActivity(sessionIntent);
				finish();	
				
				break;
			case 17:			
				myAdapter.notifyDataSetChanged();
				break;
			case 19: 
				 log("receive the applistclose broadcast :"+current_position);    
			     int ind = intent.getExtras().getInt("index");
				for(int i=0;i<appList.size();i++){
					COAppTask appTask = (COAppTask)appList.get(i).get("COAppTask");
					if(appTask.getIndex()==ind){
					   appList.remove(i--);
					   myAdapter.notifyDataSetChanged();
					}
				}
				if(appList.size()==0){
					finish();
				}
				break;
			}
		}
		
	}
	
	/**
	 * Built while the activity is constructed on the main thread, so its messages, and the appList
	 * changes they make, run on that thread.
	 */
	private UIHandler uiHandler = new UIHandler();
	
	private class UIHandler extends Handler{
		 public static final int APP_LIST_CLOSE = 0;
		 public static final int APP_LIST_UPDATE_ICON = 1;
		 public static final int APP_LIST_CLEAR = 2;
		 public static final int APP_LIST_CREATE = 3;
		 public void handleMessage(Message msg){
			 switch(msg.what){
			 // Rebuilds the list, binds a new adapter and click listener to it, and finishes if no
			 // task is left.
			 case UIHandler.APP_LIST_CLEAR:
				 getGlobalAppList();
				 myAdapter = new MyAppListAdapter(ByodAppListActivity.this, appList, R.layout.app_list_item, new String[]{"resname", "btn_delete"},
							new int[]{R.id.tv_title, R.id.ib_delete});				
				lv_appList.setAdapter(myAdapter);				
				lv_appList.setOnItemClickListener(new onItemClickListener());
				if(appList.size()==0){
						finish();
				 }
				 break;
			 case UIHandler.APP_LIST_CREATE:
				 getGlobalAppList();
				 myAdapter.notifyDataSetChanged();
				 break;
			 case UIHandler.APP_LIST_UPDATE_ICON:
				 myAdapter.notifyDataSetChanged();
				 break;
			 case UIHandler.APP_LIST_CLOSE:
				 // msg.obj is the boxed task index and msg.arg1 the session instance set in
				 // onAppListClose.
				 int index = (Integer)msg.obj;
				 // A row goes only when both its task index and its session instance match, so a
				 // task with the same index in another session stays. The i-- rechecks slot i,
				 // which after remove holds the next row: removing row 0 of [A, B] leaves B at 0,
				 // and the loop checks it.
				 for(int i=0;i<appList.size();i++){
				 	 COAppTask appTask = (COAppTask)appList.get(i).get("COAppTask");
				 	 if(appTask.getIndex()==index && appTask.getSession().getInstance()==msg.arg1){
				 	      appList.remove(i--);
				 		  myAdapter.notifyDataSetChanged();
				  	 }
				  }
				 if(appList.size()==0){
					 finish();
				 }
				 break;
			 }
		 }		 			 
		
		 
	}

	/**
	 * Back without auto-repeat finishes the activity. False is returned for every key, and
	 * super.onKeyDown is never called.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		if (keyCode == KeyEvent.KEYCODE_BACK
          && event.getRepeatCount() == 0) {
           finish();
       }
		return false;
	}

	/**
	 * log() writes only when this is true, so with false every message is dropped.
	 */
	private boolean debugMode=false;
	private String tag="ByodAppListActivity";
		
	public void log(String res){
		if(debugMode)
			Log.d(tag, res);
		
	}
	@Override
	public void onAppListCreate(int instance,int index) {
	}

	/**
	 * Same launch steps as a row click, minus the session resume, run directly in the callback
	 * rather than through uiHandler.
	 */
	@Override
	public void onAppListWait(int instance,int index) {
		MyApplication.getInstance().setFlagKey(MyApplication.VAPPLIST);
		MyApplication.getInstance().setInst(instance);
		SessionActivity.sessionRunning = false;
		LibFreeRDP.freerdpAppListEvent(instance, 14, index);
	    Intent sessionIntent = new Intent(ByodAppListActivity.this,lanrira.android.afreerdp.presentation.SessionActivity.class);
	    Bundle bundle = new Bundle();
		bundle.putInt("instance", instance);
		sessionIntent.putExtras(bundle);
		sessionIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
	    startActivity(sessionIntent);
		finish();	
		
	}

	/**
	 * Hands the removal to uiHandler instead of changing appList here.
	 */
	@Override
	public void onAppListClose(int instance,int index) {
		Message msg = new Message();
		msg.what = UIHandler.APP_LIST_CLOSE;
		msg.obj = index;
		msg.arg1 = instance;
		uiHandler.sendMessage(msg);
	}

	/**
	 * The size and bytes are not used here; the redraw picks up each task's icon through getIcon.
	 */
	@Override
	public void OnAppIconUpdate(int inst, int index, int width, int height,
			byte[] icon) {
		uiHandler.sendEmptyMessage(UIHandler.APP_LIST_UPDATE_ICON);
	}

	@Override
	public void onAppTaskClear(int inst) {
		// Leads to a full rebuild through the APP_LIST_CLEAR case.
		uiHandler.sendEmptyMessage(UIHandler.APP_LIST_CLEAR);
	}

	
	
	

}
