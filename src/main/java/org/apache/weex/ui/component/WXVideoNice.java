/*
 * Weex component whose host view is an inflated NiceVideoPlayer. initComponentHostView creates the
 * player and registers four listeners. Those listeners update the shared flags mPrepared, mError
 * and mStopped and send fail, finish, start, pause, screenmode and process events to the page.
 * Page attributes arrive through setProperty, which hands each one to its setter. setPlaystatus
 * then reads the flags to decide whether play, pause or stop takes effect. Most setters
 * dereference mPlayer without a check, so the host view must exist before they run.
 */
package org.apache.weex.ui.component;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.xiao.nicevideoplayer.NiceUtil;
import com.xiao.nicevideoplayer.NiceVideoPlayer;
import com.xiao.nicevideoplayer.NiceVideoPlayerController;

import java.util.HashMap;
import java.util.Map;

import org.apache.weex.R;
import org.apache.weex.WXEnvironment;
import org.apache.weex.WXSDKInstance;
import org.apache.weex.WXSDKManager;
import org.apache.weex.annotation.Component;
import org.apache.weex.ui.action.BasicComponentData;
import org.apache.weex.utils.WXLogUtils;
import org.apache.weex.utils.WXUtils;

import tv.danmaku.ijk.media.player.IMediaPlayer;

@Component(lazyload = false)
public class WXVideoNice extends WXComponent<FrameLayout> {

    /**
     * Read in onPrepared to start playback once a source is ready; setAutoPlay(true) also starts
     * right away.
     */
    private boolean mAutoPlay;
    private boolean mError;
    /**
     * Set only by a "stop" play status and cleared only in onPrepared.
     */
    private boolean mStopped;
    /**
     * True from host-view creation and after each onPrepared; an error sets it false.
     */
    boolean mPrepared;
    private NiceVideoPlayer mPlayer;

    /**
     * Page volume on a 0 to 255 scale. At -1 or any negative value the player's volume is left
     * untouched. It is applied in setVolume and again on every prepare and start.
     */
    int m_video_volume = -1 ;
	
	
	
	
    /**
     * On a playback error it sends "process" -10 and marks the player unprepared and errored,
     * which sends later play requests through the recovery branch of setPlaystatus. It fires
     * "fail" with status "stop" only if the page listens for it. Returning true tells the player
     * the error was handled.
     */
    private IMediaPlayer.OnErrorListener mErrorListener = new IMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(IMediaPlayer mp, int what, int extra) {
           
            if (WXEnvironment.isApkDebugable())
            	 WXLogUtils.d(getClass().getSimpleName(),mPlayer.toString()+"onError:"+what);
           
            enable_progress_bar(false);
            
            mPrepared = false;
            mError=true;
            if ( getEvents().contains("fail") )    
				WXVideoNice.this.notify("fail" ,"stop") ;

			return true;
        }
    };

    private IMediaPlayer.OnPreparedListener mOnPrepareListener = new IMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(IMediaPlayer mp) {
			
            if (WXEnvironment.isApkDebugable())
            	 WXLogUtils.d(getClass().getSimpleName(),mPlayer.toString()+" onPrepared")	;
			if (m_video_volume >= 0) 
			{
				
				// The 0 to 255 value is scaled to the player's range with integer division. For
				// example, 128 with a maximum of 15 gives 1920 / 255 = 7.
				int volume = m_video_volume * mPlayer.getMaxVolume() /255 ;
			
				mPlayer.setVolume(volume);
			}
			 enable_progress_bar(false);
			 
            mPrepared = true;
          
            // After auto-play, mStopped is cleared so that setPlaystatus treats the player as
            // being in its normal state again.
            if (mAutoPlay)
                mPlayer.start();
            mStopped = false;
        }
    };
	
	
    private IMediaPlayer.OnCompletionListener mOnCompletionListener = new IMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(IMediaPlayer mp) {
        
             if (WXEnvironment.isApkDebugable())
            	 WXLogUtils.d(getClass().getSimpleName(),mPlayer.toString()+"onCompletion");
          
            // At the end of playback a fullscreen or tiny window returns to normal before "finish"
            // is fired with status "stop".
            if (mPlayer.isFullScreen() || mPlayer.isTinyWindow()) {
                mPlayer.exitFullScreen();
            }

            if ( getEvents().contains("finish") )    
				WXVideoNice.this.notify("finish" , "stop") ;
        }
    };
	
	/**
	 * Turns player status callbacks into page events. Start and pause go through notify, which
	 * also updates the playStatus attribute. Screen changes fire "screenmode" with the new mode,
	 * and stop only logs.
	 */
	private NiceVideoPlayer.VideoPlayListener mPlayListener = new  NiceVideoPlayer.VideoPlayListener(){
		
				@Override
				public void onPause(){
					
					
            		if (WXEnvironment.isApkDebugable())
            			WXLogUtils.d(getClass().getSimpleName(),mPlayer.toString()+"onPause");
          
					
                    if ( getEvents().contains("pause") )    
           				WXVideoNice.this.notify("pause" , "pause") ;
				}
				
				@Override
				public void onStart(){
					
					 if (WXEnvironment.isApkDebugable())
						WXLogUtils.d(getClass().getSimpleName(),mPlayer.toString()+"onStart");
					  
					 // Volume is reapplied on each start, with the same scaling as in onPrepared.
					 if (m_video_volume >= 0) 
					 {
						int scaled_volume = m_video_volume * mPlayer.getMaxVolume() /255 ;
						mPlayer.setVolume( scaled_volume);
					 }
				 
                    if ( getEvents().contains("start") )  
                         WXVideoNice.this.notify("start" , "play") ;
				}
				
				
				@Override
				public void onStop(){
					
				
            	    
            	    if (WXEnvironment.isApkDebugable())
            			WXLogUtils.d(getClass().getSimpleName(),mPlayer.toString()+"onStop");
         
				}
				
				@Override
				public void onFullScreen(){
					
					 if (WXEnvironment.isApkDebugable())
            			WXLogUtils.d(getClass().getSimpleName(),mPlayer.toString()+"onFullScreen");
          
					 Map<String, Object> params = new HashMap<>(2);
					 
					 params.put("mode", "fullscreen");
					 
					 fireEvent("screenmode",params);
				}
				
				@Override
				public void onTinyScreen(){
					
					 if (WXEnvironment.isApkDebugable())
            			WXLogUtils.d(getClass().getSimpleName(),mPlayer.toString()+"onTinyScreen");
        	
					 Map<String, Object> params = new HashMap<>(2);
					 
					 params.put("mode", "tiny");
					 
					 
					 fireEvent("screenmode",params);
				}
				
				@Override
				public void onNormalScreen(){
					
					 if (WXEnvironment.isApkDebugable())
						 WXLogUtils.d(getClass().getSimpleName(),mPlayer.toString()+"onNormalScreen");
	
					 Map<String, Object> params = new HashMap<>(2);
					 
					 params.put("mode", "normal");
					 
					
					 fireEvent("screenmode",params);
				}
	};

    @Deprecated
    public  WXVideoNice(WXSDKInstance instance, WXVContainer parent, String type, boolean lazy, BasicComponentData basicComponentData) {
        this(instance, parent, lazy, basicComponentData);
    }

    public WXVideoNice(WXSDKInstance instance, WXVContainer parent, boolean lazy, BasicComponentData basicComponentData) {
        super(instance, parent, lazy, basicComponentData);
    }


    /**
     * Inflates the player, attaches a fresh controller and wires the four listeners before the
     * view is returned to the framework.
     */
    @Override
    protected FrameLayout initComponentHostView(Context context) {
        
        mPlayer = (NiceVideoPlayer) LayoutInflater.from(context).inflate(R.layout.weex_nice_video_player, null);
        mPlayer.setPlayerType(222); 
        mPlayer.setClickable(true);
        NiceVideoPlayerController controller = new NiceVideoPlayerController(context);
        mPlayer.setController(controller);

        mPlayer.setErrorCallback(mErrorListener);
        mPlayer.setPrepareCallback(mOnPrepareListener);
        mPlayer.setCompletionCallback(mOnCompletionListener);
        mPlayer.setPlayStatusCallback(mPlayListener);
        
      
     
        // Set true before any source has loaded, so setPlaystatus accepts play, pause and stop
        // even before the first onPrepared.
        mPrepared = true;
       
        
        if (getEvents().contains("ready")) 
       		fire_custom_event("ready" , "default") ;
		
        return mPlayer;
    }

    /**
     * Unlike fireEvent, this sends the event together with a DOM change that writes key into the
     * component's playStatus attribute. The payload carries the same key plus the current time in
     * milliseconds.
     */
    private void notify(String event,String key)
    {
        Map<String, Object> event_data = new HashMap<>(2);

        event_data.put("playStatus", key);
        event_data.put("timeStamp", System.currentTimeMillis());

        Map<String,Object> domChanges = new HashMap<>();
        Map<String,String> attrsChanges = new HashMap<>();
        attrsChanges.put("playStatus", key);
        domChanges.put("attrs",attrsChanges);
        WXSDKManager.getInstance().fireEvent(getInstanceId(), getRef(), event, event_data, domChanges);
    }

    @Override
    public void bindData(WXComponent component) {
        super.bindData(component);
        
        // "appear" is registered again on every bind.
        addEvent("appear");
        
       
    }
    
    @Override
    public void notifyAppearStateChange(String wxEventType, String direction) {
        super.notifyAppearStateChange(wxEventType, direction);

       
    }

    @Override
    public void destroy() {
        // The page is gone: its player stops and lets the media go.
        if (mPlayer != null)
            mPlayer.stopPlayback();
        super.destroy();

    }


    /**
     * Each key it handles returns true even when the value is null or cannot be converted, so the
     * superclass never sees those keys. "autoPlay" and "autoplay" both map to setAutoPlay, and
     * "zOrderTop" is accepted but has no effect. Any other key falls through to the superclass.
     */
    @Override
    protected boolean setProperty(String key, Object param) {
        switch (key) {
            case "src": {
                String src = WXUtils.getString(param, null);
                if (src != null) {
                    setSrc(src);
                }
                return true;
            }
            case "autoPlay":
            case "autoplay": {
                Boolean autoPlay = WXUtils.getBoolean(param, null);
                if (autoPlay != null)
                    setAutoPlay(autoPlay);
                return true;
            }
            case "zOrderTop": {
                Boolean zOrderTop = WXUtils.getBoolean(param, null);
                // Not support yet.
                return true;
            }
            case "playStatus": {
                String playStatus = WXUtils.getString(param, null);
                if (playStatus != null)
                    setPlaystatus(playStatus);
                return true;
            }

            case "wcvolume": 
            {

                Integer volume = WXUtils.getInteger(param, null);
                if (volume != null)
                    setVolume(volume);
                return true;
            }
            case "image": {
                String image = WXUtils.getString(param, null);
                if (image != null)
                    setVideoImage(image);
                return true;
            }
            case "title": {
                String title = WXUtils.getString(param, null);
                if (title != null)
                    setVideoTitle(title);
                return true;
            }
        }
        return super.setProperty(key, param);
    }

    @WXComponentProp(name = "src")
    public void setSrc(String src) {
        // An empty src, or a call made before the host view exists, is ignored.
        if (!TextUtils.isEmpty(src) && getHostView() != null && !TextUtils.isEmpty(src)) {
            mPlayer.setUp(src,null) ;
        }
    }

    @WXComponentProp(name = "autoPlay")
    public void setAutoPlay(boolean autoPlay) {
        // Passing false only clears the flag and does not pause a video that is already playing.
        mAutoPlay = autoPlay;
		if ( autoPlay )
            mPlayer.start();
    }

    @WXComponentProp(name = "controls")
    public void setControls(String controls) {
        if (TextUtils.equals("controls",controls)) {
        } else if (TextUtils.equals("nocontrols",controls)) {
        }
    }

    @WXComponentProp(name = "playStatus")
    public void setPlaystatus(String playStatus) {
   
         if (WXEnvironment.isApkDebugable()) 
        	WXLogUtils.d(getClass().getSimpleName(),mPlayer.toString()+"setPlaystatus:"+playStatus);
          
        	
		// Play status requests are dropped while the activity asks for any landscape orientation.
		Activity activity = NiceUtil.scanForActivity(getContext());
		if (activity!=null)
		{
			int orientation = activity.getRequestedOrientation();
			if  (( orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) ||
					(orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) ||
					(orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE ))
				return ;//横屏（全屏）状态下 故意不让它生效
		}
		// In the normal state, "stop" also sets mStopped. After that, only "play" does anything,
		// through the branch below, until onPrepared clears the flag.
		if (  mPrepared && !mError  && !mStopped  )//正常状态
		{
            if (playStatus.equals("play")){
				// A player that has gone idle first shows the progress indicator ("process" -1)
				// and then starts.
				if (mPlayer.isIdle()) //拖拽到头的情形
					enable_progress_bar(true) ;							
					
                mPlayer.start();
            }else if (playStatus.equals("pause")){
                mPlayer.pause();
            }else if (playStatus.equals("stop")){
                mPlayer.stopPlayback();
				mStopped = true ;
            }
				
		}else if ( ( mError || mStopped ) && playStatus.equals("play") )//如果在play最后位置 比如360 资源，拖拽到头自动会停止，需要支持重新播放
		{
			// Only mError is cleared here, and mStopped stays set until the next onPrepared. So
			// after a stop, pause requests keep being ignored even while the video plays again.
			mError = false ;
				
			if (mPlayer.isIdle()) 
				enable_progress_bar(true) ;
		
			mPlayer.start();
                   
		}
		
			
    }
	
    @WXComponentProp(name = "wcvolume")
    public void setVolume(Integer volume) {

	    // The raw value is stored before scaling, so prepare and start can reapply it later. For
	    // example, 255 maps exactly to getMaxVolume().
	    m_video_volume = volume;
			
		 
		 if (WXEnvironment.isApkDebugable()) 
            	WXLogUtils.d(getClass().getSimpleName(),mPlayer.toString()+"setVolume:"+m_video_volume);
         	
			
		if ( m_video_volume >= 0 )
		{
			int scaled_volume = m_video_volume * mPlayer.getMaxVolume() /255 ;
			mPlayer.setVolume( scaled_volume);
		}
	
    }

    @WXComponentProp(name = "image")
    public void setVideoImage(String image) {
		// Image and title go to the controller, which draws them over the player.
		mPlayer.getController().setImage(image);
    }

    @WXComponentProp(name = "title")
    public void setVideoTitle(String title) {
        mPlayer.getController().setTitle(title);
    }
	
	/**
	 * Sends the value under the "value" key through the plain fireEvent path, without the
	 * playStatus DOM change that notify makes.
	 */
	void fire_custom_event(String event , String value)
	{
		Map<String, Object> params = new HashMap<>(2);
		
		params.put("value", value);
	
		fireEvent(event,params);
		
	}
	
  	/**
  	 * Integer form, used by enable_progress_bar for the "process" codes.
  	 */
  	void fire_custom_event(String event , int value)
  	{
  		   Map<String, Object> params = new HashMap<>(2);
  		   
  		   params.put("value", value);

  		   fireEvent(event,params);
  	}
 

 	/**
 	 * Tells the page to show or hide its progress indicator through the "process" event: -1 to
 	 * show it before a start from idle, -10 to hide it on prepare or error. Nothing is sent when
 	 * the page has no "process" listener.
 	 */
 	void enable_progress_bar(boolean enable)
 	{
 		 if (WXEnvironment.isApkDebugable()) 
              WXLogUtils.d(getClass().getSimpleName(),mPlayer.toString()+"enable_progress_bar:"+enable);
				
		 if ( enable )
		 {
			if (getEvents().contains("process")) 
				fire_custom_event("process" , -1) ;
				
		 }else
		 {
			if (getEvents().contains("process")) 
				fire_custom_event("process" , -10) ;
				 
		 }
 	}
	
	
	
}
