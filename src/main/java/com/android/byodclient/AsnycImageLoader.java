/*
 * Loads drawables by URL, first from an in-memory map, then from a file in internal storage, then
 * from the network. On a map hit, loadDrawable returns the drawable at once. Otherwise it returns
 * null and a new thread loads the image and stores it in the map; if a callback was given, the
 * thread posts the image to a Handler created on the calling thread, which calls imageLoaded.
 */
package com.android.byodclient;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import com.android.byodclient.util.BitmapUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class AsnycImageLoader {
    private Map<String, Drawable> imageCache = null;
    private Context mContext = null;

    public AsnycImageLoader(Context ctx) {
    	
        // Loader threads write it while the main thread reads it.
        imageCache = Collections.synchronizedMap(new HashMap<String, Drawable>());
        mContext = ctx;
    }
    public Drawable loadDrawable(final String imageUrl,
            final ImageCallback callback) {
        // The no-argument Handler binds to the calling thread's Looper, so that thread must have
        // one.
        final Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                callback.imageLoaded((Drawable) msg.obj);
            }
        };
        if (imageCache.containsKey(imageUrl)) {
        	Drawable cachedDrawable = imageCache.get(imageUrl);
            if(null!=cachedDrawable){	
            	return cachedDrawable;
            }
       }
		
		final String urlFixed=imageUrl.replace("/","-").replace(":","-").replace("?","-");
       
        new Thread(new Runnable() {
            @Override
            public void run() {
            	
            	// Disk is checked before the network; a network result is saved under the same
            	// file name. A failed load leaves null, a miss for the next call.
            	Drawable d = BitmapUtil.loadImageFromInternalStorage(mContext, urlFixed);
            	if(null==d){
           	         d = BitmapUtil.loadImageFromUrl(imageUrl);
           	         if(null!=d){
                       BitmapUtil.saveImageToInternalStorage(mContext,((BitmapDrawable)d).getBitmap(), urlFixed);    		
           	         }
            	}		
                imageCache.put(imageUrl, d);
                if(null!=callback){
                  Message message = handler.obtainMessage(0, d);
                  handler.sendMessage(message);
                }  
            }
        }).start();
        // Null means the image is still pending, and each call for the same URL made before the
        // thread finishes starts another thread.
        return null;
    }

    public interface ImageCallback {
        public void imageLoaded(Drawable imageDrawable);
    }
};
