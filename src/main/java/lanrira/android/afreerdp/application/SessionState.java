/*
 * Holds the client-side state of one remote session and sits between the native LibFreeRDP
 * callbacks and the UI. The native layer calls the UIEventListener and EventListener methods here.
 * Each one updates shared state (the frame bitmap, the cursor list, the remote-app task list, the
 * connection state) and then passes the event on to the registered SessionStateListener or
 * AppTaskListener, if one is set. The frame bitmap is created, replaced and recycled while
 * SessionActivity.m_staticLock is held. When a non-desktop session drops, reConnectSession
 * rebuilds it on a new native instance, up to five times. clearSession ends a session by freeing
 * it and detaching both listeners.
 */
package lanrira.android.afreerdp.application;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.android.byodclient.MyApplication;
import com.android.byodclient.VappSettings;
import com.android.byodclient.util.COAppTask;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;

import lanrira.android.afreerdp.domain.BookmarkBase;
import lanrira.android.afreerdp.domain.ManualBookmark;
import lanrira.android.afreerdp.presentation.CursorPointer;
import lanrira.android.afreerdp.presentation.SessionActivity;
import lanrira.android.afreerdp.services.LibFreeRDP;
import lanrira.android.sharePreference;

public class SessionState implements Parcelable, LibFreeRDP.UIEventListener, LibFreeRDP.EventListener{
	
	/**
	 * Connection-state and session-type constants reuse the same numbers (CONNECTING and DESKTOP
	 * are both 0), so they are only meaningful against their own field: sessionState or type.
	 */
	public static final int SESSION_STATE_CONNECTING = 0;
	public static final int SESSION_STATE_DISCONNECTING = 1;
	public static final int SESSION_DESKTOP = 0;
	public static final int SESSION_VAPP = 1;
	private int instance = 0;
	private BookmarkBase bookmark;
	private BitmapDrawable surface;
	/**
	 * Starts as disconnecting. OnConnectionSuccess, onRapShellReady and onReconnectSuccess set it
	 * to connecting; OnConnectionFailure and OnDisconnecting set it back.
	 */
	private int sessionState = SESSION_STATE_DISCONNECTING;
	private Context context;
	private String vappShell = null;
	private ArrayList<COAppTask> appTaskList = null; 
	private Bitmap drawBitmap = null;
	private ArrayList<CursorPointer> pointerList;
	private LibFreeRDP.UIEventListener uiEventListener = null;
	private LibFreeRDP.EventListener eventListener = null;
	private SessionStateListener sessionStateListener = null;
	private AppTaskListener appTaskListener = null;
	private int sessionIndex = 0;
	private CursorPointer currentPointer;
	/**
	 * Only OnDisconnected sets this. Until then, an OnConnectionFailure is reported to the
	 * listener and the session is cleared instead of retried.
	 */
	private boolean firstConnectFailed = false;
	private boolean debugMode = true;
	private String tag = "SessionState";
	/**
	 * Counts reconnect attempts across the whole life of this object; nothing here resets it, so
	 * the five-attempt limit is shared by every drop.
	 */
	private int reconnect_count = 0;
	private final int RECONNECT_MAX_COUNT = 5;
	/**
	 * Defaults to 0, which is SESSION_DESKTOP, until setType is called; reConnectSession forces
	 * SESSION_VAPP.
	 */
	private int type;
	public SessionState(){

	}
	
	public void log(String res){
		if(debugMode){
			Log.d(tag, res);
		}
	}
	
	public Bitmap getDrawBitmap() {
		return drawBitmap;
	}


	public void setDrawBitmap(Bitmap drawBitmap) {
		this.drawBitmap = drawBitmap;
	}

	public ArrayList<COAppTask> getAppTaskList() {
		return appTaskList;
	}


	public void setAppTaskList(ArrayList<COAppTask> appTaskList) {
		this.appTaskList = appTaskList;
	}

	public AppTaskListener getAppTaskListener() {
		return appTaskListener;
	}

	public void setAppTaskListener(AppTaskListener appTaskListener) {
		this.appTaskListener = appTaskListener;
	}

	public int getSessionIndex() {
		return sessionIndex;
	}


	public void setSessionIndex(int sessionIndex) {
		this.sessionIndex = sessionIndex;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getVappShell() {
		return vappShell;
	}

	public void setVappShell(String vappShell) {
		log("setVappShell :" + vappShell);
		this.vappShell = vappShell;
	}
	
	public LibFreeRDP.EventListener getEventListener(){
		return eventListener;
	}
	
	/**
	 * Makes this object its own native event receiver, so the EventListener callbacks below run on
	 * it.
	 */
	public void setEventListener(){
		eventListener = this;
	}

	public SessionStateListener getSessionStateListener() {
		return sessionStateListener;
	}

	public void setSessionStateListener(SessionStateListener sessionStateListener) {
		log("setSessionStateListener instance:" + instance + "; sessionStateListener:" + sessionStateListener);
		this.sessionStateListener = sessionStateListener;
	}

	public int getSessionState() {
		return sessionState;
	}

	public void setSessionState(int sessionState) {
		this.sessionState = sessionState;
	}
	
	public ArrayList<CursorPointer> getPointerList() {
		return pointerList;
	}



	/**
	 * pointerList is created only by the two-argument constructor.
	 */
	public void addPointer(CursorPointer curPointer) {
		pointerList.add(curPointer);
	}

	public LibFreeRDP.UIEventListener getUiEventListener() {
		return uiEventListener;
	}

	public void setUiEventListener(LibFreeRDP.UIEventListener uiEventListener) {
		this.uiEventListener = uiEventListener;
	}

	

	public void setBookmark(BookmarkBase bookmark) {
		this.bookmark = bookmark;
	}

	public void setInstance(int instance) {
		this.instance = instance;
	}


	/**
	 * The only constructor that creates both lists. addPointer, OnPointerNew and getCursorPointer
	 * use pointerList without a null check.
	 */
	public SessionState(int instance, BookmarkBase bookmark){
		this.instance = instance;
		this.bookmark = bookmark;
		this.uiEventListener = null;
		this.appTaskList = new ArrayList<COAppTask>();
		pointerList = new ArrayList<CursorPointer>();
	}
	
	/**
	 * Reads fields in the order writeToParcel writes them: instance, bookmark, bitmap. Both lists
	 * stay null on this path; addAppTask, reConnectSession and clearSession check for that.
	 */
	public SessionState(Parcel parcel){
		instance = parcel.readInt();
		bookmark = (BookmarkBase) parcel.readParcelable(null);
		Bitmap bitmap = (Bitmap) parcel.readParcelable(null);
		surface = new BitmapDrawable(bitmap);
	}

	/**
	 * The vapp shell is passed on only for SESSION_VAPP sessions with a non-blank shell and a
	 * non-zero instance. Stored VappSettings are reloaded before every attempt. If
	 * setConnectionInfo fails, the failure is only logged and no listener hears of it.
	 */
	public void connect(sharePreference set, Context context){
		this.context = context;
		if(type == SESSION_VAPP){
			if(vappShell != null && !vappShell.trim().equals("") && instance != 0){
				LibFreeRDP.setVappShell(instance,vappShell);
			}
		}
		SharedPreferences sp = context.getSharedPreferences(VappSettings.VAPPSETTINGS, Context.MODE_APPEND);
		VappSettings.getInstance().readFromSharedPreference(sp);
		boolean isConnectInfoSuccess = LibFreeRDP.setConnectionInfo(instance, bookmark, set); 
		if(!isConnectInfoSuccess){
			log("SessionState setConnectInfo failed");
		}else{
			LibFreeRDP.connect(instance);
		}
	}
	
	public int getInstance() {
		return instance;
	}
	
	public BookmarkBase getBookmark() {
		return bookmark;
	}


	public LibFreeRDP.UIEventListener getUIEventListener() {
		return uiEventListener;
	}


	public void setUIEventListener(
			LibFreeRDP.UIEventListener uiEventListener) {
		this.uiEventListener = uiEventListener;
	}
	
	public void setUIEventListener(){
		 uiEventListener = this;
	}
	
	public void setSurface(BitmapDrawable surface){
		this.surface = surface;
	}
	
	public BitmapDrawable getSurface(){
		return surface;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(instance);
		out.writeParcelable(bookmark, flags);
		// surface must be set before the object is written, because its bitmap is read here
		// without a check.
		out.writeParcelable(surface.getBitmap(), flags);
	}


	public static final Parcelable.Creator<SessionState> CREATOR = new Parcelable.Creator<SessionState>() {
		public SessionState createFromParcel(Parcel in) {
			return new SessionState(in);
		}
	
		public SessionState[] newArray(int size) {
			return new SessionState[size];
		}
	};


	

	//implement the LibFreeRDP.UIEventListener
	@Override
	public void OnSettingsChanged(int width, int height, int bpp) {
		// Replaces the frame bitmap to match the new desktop size. Depth above 16 bpp gets
		// ARGB_8888 (4 bytes per pixel), otherwise RGB_565 (2 bytes). For example, 1024x768 at 32
		// bpp takes 3,145,728 bytes, and at 16 bpp half that. The listener is told only after the
		// lock is released.
		log("OnSettingsChanged  ");
		SessionActivity.m_staticLock.lock();
		// The old bitmap is recycled under the lock so drawing never reads freed pixels.
		if (drawBitmap != null && !drawBitmap.isRecycled())
		{
			drawBitmap.recycle();
			drawBitmap = null;
		}
		if(bpp>16){
			drawBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		}else {
			drawBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
		}
		this.setSurface(new BitmapDrawable(drawBitmap));
		SessionActivity.m_staticLock.unlock();
		if(sessionStateListener != null){
			sessionStateListener.OnSettingsChanged(width, height, bpp);
		}
	}

	@Override
	public boolean OnAuthenticate(StringBuilder username, StringBuilder domain,
			StringBuilder password) {
		// With no listener attached, credentials and certificates are refused by returning false.
		if(sessionStateListener == null){
			return false;
		}
		return sessionStateListener.OnAuthenticate(username, domain, password);
	}

	@Override
	public boolean OnVerifiyCertificate(String subject, String issuer,
			String fingerprint) {
		if(sessionStateListener == null){
			return false;
		}
		return sessionStateListener.OnVerifiyCertificate(subject, issuer, fingerprint);
	}

	@Override
	public void OnGraphicsUpdate(int inst, int x, int y, int width, int height) {
		log("OnGraphicsUpdate");
		// Updates that arrive before OnSettingsChanged has made a bitmap are dropped.
		if (drawBitmap == null){
			return;
		}
		if(sessionStateListener == null){
			SessionActivity.m_staticLock.lock();
			// If the native copy fails, the bitmap is rebuilt at the same size with depth 16 (so
			// RGB_565), and the whole frame is copied again. Only the retry's result is ignored.
			if(!LibFreeRDP.updateGraphics(instance, drawBitmap, x, y, width, height)){
				OnSettingsChanged(drawBitmap.getWidth(), drawBitmap.getHeight(), 16);
				LibFreeRDP.updateGraphics(instance, drawBitmap, 0, 0, drawBitmap.getWidth(), drawBitmap.getHeight());
			}
			SessionActivity.m_staticLock.unlock();
		}else{
			SessionActivity.m_staticLock.lock();
			if(!LibFreeRDP.updateGraphics(instance, drawBitmap, x, y, width, height)){
				log("OnGraphicsUpdate libfreerdp false...............");
				OnSettingsChanged(drawBitmap.getWidth(), drawBitmap.getHeight(), 16);
				LibFreeRDP.updateGraphics(instance, drawBitmap, 0, 0, drawBitmap.getWidth(), drawBitmap.getHeight());
			}
			SessionActivity.m_staticLock.unlock();
			// The listener receives this object's instance field, not the inst argument the native
			// layer passed.
			if(sessionStateListener != null){
				sessionStateListener.OnGraphicsUpdate(instance, x, y, width, height);
			}
		}
	}

	@Override
	public void OnGraphicsResize(int width, int height) {
		log("OnGraphicsResize");
		// Resizes are ignored until OnSettingsChanged has created a bitmap. The new bitmap keeps
		// the old pixel config.
		if (drawBitmap == null){
			return;
		}
		SessionActivity.m_staticLock.lock();
		drawBitmap = Bitmap.createBitmap(width, height, drawBitmap.getConfig() );
		this.setSurface(new BitmapDrawable(drawBitmap));
		SessionActivity.m_staticLock.unlock();
		if(sessionStateListener != null){
			sessionStateListener.OnGraphicsResize(width, height);
		}
		
	}
	
	
	

	@Override
	public void OnAppIconUpdate(int inst, int index, int width, int height,
			byte[] data) {
		// copyPixelsFromBuffer needs at least width*height*4 bytes for ARGB_8888 and throws if
		// data is shorter; a 32x32 icon needs 4096 bytes.
		Bitmap bm = Bitmap.createBitmap(width,height,Bitmap.Config.ARGB_8888);
		Buffer bb = ByteBuffer.wrap(data);
		bb.rewind();
		bm.copyPixelsFromBuffer(bb);
		// Reuses the task already stored for this index if there is one. addAppTask then copies
		// the icon into the stored entry or appends the task, but only when it has a title.
		COAppTask myTask = getAppTaskByIndex(appTaskList, index);
		if(myTask == null){
			myTask = new COAppTask();
		}
		myTask.setIcon(bm);
		myTask.setIndex(index);
		myTask.setSession(GlobalApp.getSession(instance));
		addAppTask(myTask, index);
		if(appTaskListener != null){
			appTaskListener.OnAppIconUpdate(instance, index, width, height, data);
		}
	}

	@Override
	public void OnPointerNew(int inst, int pointer, int xHot, int yHot,
			int pWidth, int pHeight, byte[] data) {
		// Every new cursor is added to the list, even if its id is already there. getCursorPointer
		// later returns the first entry with that id.
		Bitmap bm = Bitmap.createBitmap(pWidth,pHeight,Bitmap.Config.ARGB_8888);
		Buffer bb = ByteBuffer.wrap(data);
		bb.rewind();
		bm.copyPixelsFromBuffer(bb);
		CursorPointer myPointer = new CursorPointer();
		myPointer.setBit_pointer(bm);
		myPointer.setPointer(pointer);
		myPointer.setxPos(xHot);
		myPointer.setyPos(yHot);
		pointerList.add(myPointer);
		// A new pointer becomes the current one at once, with no separate OnPointerSet.
		currentPointer = myPointer;
		if(sessionStateListener != null){
			sessionStateListener.OnPointerNew(myPointer);
		}
	}

	@Override
	public void OnPointerSet(int inst, int pointer, int xHot, int yHot,
			int pWidth, int pHeight) {
		// Ids that were never sent through OnPointerNew are ignored silently. A known one gets its
		// hotspot updated and becomes current.
		CursorPointer myPointer = getCursorPointer(pointerList, pointer);
		if(myPointer != null){
			myPointer.setxPos(xHot);
			myPointer.setyPos(yHot);
			currentPointer = myPointer;
			if(sessionStateListener != null){
				sessionStateListener.OnPointerSet(myPointer);
			}
		}
	}

	@Override
	public void OnPointerSetDefault(int inst) {
		if(sessionStateListener != null){
			sessionStateListener.OnPointerSetDefault(inst);
		}
	
	}

	@Override
	public void OnConnectionSuccess(int instance) {
		log("OnConnectionSuccess  instance:" + instance);
		setSessionState(SESSION_STATE_CONNECTING);
		if(sessionStateListener != null){
			sessionStateListener.OnConnectionSuccess(instance);
		}
		
	}

	@Override
	public void OnConnectionFailure(int instance) {
		log("OnConnectionFailure  instance:" + instance);
		log("OnConnectionFailure the type:" + getType() + "; firstConnectFailed:" + firstConnectFailed);
		setSessionState(SESSION_STATE_DISCONNECTING);
		// A non-desktop session is retried only after an OnDisconnected has been seen. Otherwise
		// the failure goes to the listener with error type 0, and the session is torn down.
		if(getType() != SessionState.SESSION_DESKTOP && firstConnectFailed){
			reConnectSession();
		}else{
			if(sessionStateListener != null){
				sessionStateListener.OnConnectionFailure(instance, 0);
			}
			clearSession();
		}
	}
	
	public void reConnectSession(){
		// Retries while fewer than five attempts have been made and LibFreeRDP.isDisconnected is
		// false. Otherwise the listener gets result 1 and the session is cleared.
		if(reconnect_count < RECONNECT_MAX_COUNT && !LibFreeRDP.isDisconnected){
			if(sessionStateListener != null){
				sessionStateListener.onSessionReconnect(instance, 0);
			}
			// The old instance is freed and its tasks and cursors dropped before a new instance is
			// made, so listeners never see stale entries keyed to the old id.
			GlobalApp.freeSession(instance);
			if(appTaskList != null && appTaskList.size() != 0){
				appTaskList.clear();
				if(appTaskListener != null){
					appTaskListener.onAppTaskClear(instance);
				}
			}
			if(pointerList != null){
				pointerList.clear();
			}
			
			try {
				// Blocks the calling thread for seven seconds before the new native instance is
				// created.
				Thread.sleep(7000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// The new instance replaces the field and is registered in GlobalApp.sessionMap under
			// that id. The saved session index is handed to the native layer so it can resume the
			// same remote session.
			instance = LibFreeRDP.newInstance();
			log("reConnectSession instance:" + instance);
			setType(SessionState.SESSION_VAPP);
			GlobalApp.sessionMap.put(instance, this);
			LibFreeRDP.setReconnectSession(getInstance(), getSessionIndex());
			reconnect_count += 1;
			// Reconnects on a new thread with null preferences, reusing the Context saved by the
			// first connect call.
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					connect(null, context);
					
				}
			}).start();
		}else{
			if(sessionStateListener != null){
				sessionStateListener.onSessionReconnect(instance, 1);
			}
			clearSession();
		}
	}

	@Override
	public void OnDisconnecting(int instance) {
		setSessionState(SESSION_STATE_DISCONNECTING);
		if(sessionStateListener != null){
			sessionStateListener.OnDisconnecting(instance);
		}
	}

	@Override
	public void OnDisconnected(int instance) {
		// Marks that a drop has happened, which lets a later OnConnectionFailure retry. A
		// non-desktop session retries unless LibFreeRDP.isDisconnected is set.
		firstConnectFailed = true;
		if(getType() != SessionState.SESSION_DESKTOP && !LibFreeRDP.isDisconnected){
			reConnectSession();
		}else{
			if(sessionStateListener != null){
				sessionStateListener.OnDisconnected(instance);
			}
			clearSession();
		}
	}
	
	@Override
	public void OnChannelInput(int inst, int flag, Rect coordRect) {
		if(sessionStateListener != null){
			sessionStateListener.OnChannelInput(inst, flag, coordRect);
		}
	}

	@Override
	public void OnRemoteClipboardChanged(String data) {
		
	}

	@Override
	public void OnSendUpData(int instance, int type) {
		
	}

	@Override
	public void onRapShellReady(int instance,int type, int index) {
		log("onRapShellReady instance:" + instance);
		// Records the remote session index that reConnectSession later passes to
		// setReconnectSession. The connection counts as up from here.
		setSessionIndex(index);
		setSessionState(SESSION_STATE_CONNECTING);
		// The store path is sent to the native layer only when it is not an empty string.
		if(!MyApplication.getInstance().getStorePath().equals("")){
			LibFreeRDP.freerdpStorePath(instance, MyApplication.getInstance().getStorePath());
		}
		// Starts the bookmark's remote program unless it is null or equals the literal compared
		// here, in which case the session is suspended. GlobalApp.global_index is used and then
		// incremented, so each start gets the next index.
		if(((ManualBookmark)bookmark.get()).getAdvancedSettings().getRemoteProgram() != null && !(((ManualBookmark)bookmark.get()).getAdvancedSettings().getRemoteProgram().equals("123"))){
			LibFreeRDP.freerdpAppStart(instance, ((ManualBookmark)bookmark.get()).getAdvancedSettings().getRemoteProgram(),GlobalApp.global_index ++);
		}else{
			LibFreeRDP.freerdp_session_suspend(instance);
		}
		
	}

	@Override
	public void onAppStart(int instance, int index, int type) {
		log("onAppStart type:" + type + "; sessionStateListener:" + sessionStateListener );
		if(sessionStateListener != null){
			sessionStateListener.onAppStart(instance, index, type);
		}
	}

	@Override
	public void onAppListCreate(int instance,int index) {
		log("onAppListCreate instance" + instance + "index" + index);
		// The window title comes from a static native getter, not from this callback's arguments.
		String title = LibFreeRDP.getAppCreateTitle();
		COAppTask myTask = getAppTaskByIndex(appTaskList, index);
		if(myTask == null){
			myTask = new COAppTask();
		}
		myTask.setSession(GlobalApp.getSession(instance));
		myTask.setIndex(index);
		myTask.setTitle(title);
		addAppTask(myTask, index);
		if(appTaskListener != null){
			appTaskListener.onAppListCreate(instance, index);
		}
		
	}

	@Override
	public void onAppListWait(int instance,int index) {
		if(appTaskListener != null){
			appTaskListener.onAppListWait(instance, index);
		}
		
	}

	@Override
	public void onAppListClose(int instance,int index) {
		log("onAppListClose instance" + instance + "; index:" + index);
		if(appTaskListener != null){
			appTaskListener.onAppListClose(instance, index);
		}
		// The task is dropped from the list after the AppTaskListener is told and before the
		// SessionStateListener is told.
		if(appTaskList != null){
			removeAppTaskByIndex(appTaskList, index);
		}
		if(sessionStateListener != null){
			sessionStateListener.onAppListClose(instance, index);
		}
	}

	@Override
	public void onLoginAuthError(int instance) {
		if(sessionStateListener != null){
			sessionStateListener.onLoginAuthError(instance);
		}
		
	}
	
	@Override
	public void onReconnectSuccess(int instance) {
		log("onReconnectSuccess instance:" + instance + "; the sessionStateListener:" + sessionStateListener);
		setSessionState(SESSION_STATE_CONNECTING);
		if(sessionStateListener != null){
			sessionStateListener.onReconnectSuccess(instance);
		}
	}
	
	@Override
	public void onReconnectFail(int instance) {
		log("onReconnectFail instance:" + instance);
		// Task listeners are cleared with this object's instance field, while the reconnect
		// listener gets the instance argument.
		if(appTaskList != null && appTaskList.size() != 0){
			appTaskList.clear();
			if(appTaskListener != null){
				appTaskListener.onAppTaskClear(this.instance);
			}
		}
		if(sessionStateListener != null){
			sessionStateListener.onReconnectFail(instance);
		}
	}

	
	/**
	 * Linear search that returns the first task with a matching index, or null for a null or empty
	 * list.
	 */
	public COAppTask getAppTaskByIndex(ArrayList<COAppTask> appTaskList, int index){
		if(appTaskList == null || appTaskList.size() == 0){
			return null;
		}
		
		for(int i = 0; i < appTaskList.size(); i++){
			COAppTask appTask = appTaskList.get(i);
			if(appTask.getIndex() == index){
				return appTask;
			}
		}
		return null;
	}
	
	// Tasks without a title and cmd.exe windows are not listed
	public void addAppTask(COAppTask appTask, int index){
		if(appTaskList == null || appTask == null || appTask.getTitle() == null){
			return;
		}
		if(appTask.getTitle().contains("cmd.exe")){
			return;
		}
		// After the loop, i equals the list size only if no index matched. For example, with
		// stored indexes 3 and 7, index 7 breaks at i=1 and updates that entry in place, while
		// index 9 ends with i=2, equal to the size, and is appended.
		int i = 0; 
		for(i = 0; i < appTaskList.size(); i++){
			COAppTask app = appTaskList.get(i);
			if(app.getIndex() == index){
				app.setSession(appTask.getSession());
				app.setTitle(appTask.getTitle());
				app.setIcon(appTask.getIcon());
				break;
			}
		}
		if(i == appTaskList.size()){
			appTaskList.add(appTask);
		}
	}
	
	/**
	 * Removes only the first task with the given index; an index that is not found leaves the list
	 * unchanged.
	 */
	public void removeAppTaskByIndex(ArrayList<COAppTask> appList, int index){
		if(appList == null || appList.size() == 0){
			return;
		}
		for(int i = 0; i < appList.size(); i++){
			COAppTask app = appList.get(i);
			if(app.getIndex() == index){
				appList.remove(i);
				return;
			}
		}
	}
	
	
    /**
     * UI-side receiver for connection, graphics, cursor and authentication events. Its methods run
     * on whatever thread the native callback uses.
     */
    public interface SessionStateListener{
    	boolean OnAuthenticate(StringBuilder username, StringBuilder domain,
    			StringBuilder password);
    	boolean OnVerifiyCertificate(String subject, String issuer,
    			String fingerprint);
    	void OnGraphicsUpdate(int instance, int x, int y, int width, int height);
    	void OnGraphicsResize(int width, int height);
    	void OnSettingsChanged(int width, int height, int bpp);	
    	void OnConnectionFailure(final int sessionInstance, final int errorType);
    	void OnDisconnecting(final int sessionInstance);
    	void OnDisconnected(final int sessionInstance);
    	void OnPointerNew(CursorPointer cp);
    	void OnPointerSet(CursorPointer cp);
    	void OnPointerSetDefault(final int sessionInstance);
    	void OnConnectionSuccess(final int sessionInstance);
    	void onRapShellReady(final int instance,int type, int index );
    	void onAppStart(int instance, int index, int type);
    	void onAppListClose(final int instance, final int index);
    	void onLoginAuthError(int instance);
    	void onReconnectSuccess(final int instance);
    	void onReconnectFail(final int instance);
		void OnChannelInput(int instance, int flag, Rect coordRect);
		void onSessionReconnect(int instance, int result);
    }
    
    /**
     * Receiver for changes to the remote-app task list: create, wait, close, icon update and full
     * clear.
     */
    public interface AppTaskListener{
    	void onAppListCreate(final int instance, final int index);
    	void onAppListClose(final int instance, final int index);
    	void onAppListWait(final int instance, final int index);
    	void OnAppIconUpdate(int inst, int index, int width, int height,
    			byte[] data);
    	void onAppTaskClear(int instance);
    }

    /**
     * Returns the first cursor whose id matches, or null; pointerList must not be null.
     */
    public CursorPointer getCursorPointer(ArrayList<CursorPointer> pointerList, int pointer){
    	CursorPointer myPointer = null;
    	for(Iterator<CursorPointer> iterator = pointerList.iterator(); iterator.hasNext();){
    		myPointer = iterator.next();
    		if(myPointer.getPointer() == pointer){
    			return myPointer;
    		}
    	}
    	return null;
    }

    /**
     * Ends the session: frees it in GlobalApp, empties both lists and releases the frame bitmap.
     */
    private void clearSession(){
		GlobalApp.freeSession(instance);
		if(appTaskList != null && appTaskList.size() != 0){
			appTaskList.clear();
			if(appTaskListener != null){
				appTaskListener.onAppTaskClear(instance);
			}
		}
		if(pointerList != null){
			pointerList.clear();
		}
		// Under the shared lock, as in OnSettingsChanged, so drawing never sees a recycled bitmap.
		SessionActivity.m_staticLock.lock();
		if (drawBitmap != null && !drawBitmap.isRecycled()){
			drawBitmap.recycle();
			drawBitmap = null;
		}
		if(surface != null){
			surface = null;
		}
		SessionActivity.m_staticLock.unlock();
		// Both listeners are detached last, so events that arrive after this reach no UI code.
		sessionStateListener = null;
		appTaskListener = null;
	}
}
