/*
 * Plays a video from the launching intent's data URI full screen on a SurfaceView, then finishes
 * and reports to native code through gameGuideVideoResult. Playback depends on surface state:
 * surfaceCreated attaches the display and sets isSurfaceCreated, and onResume starts Play from the
 * saved position only while that flag is set. onPause and surfaceDestroyed save the current
 * position and stop output, and onDestroy releases the player. The native callback fires either
 * when playback completes or when Back is pressed before completion, and playFinish keeps the Back
 * path from reporting again.
 */
package com.torletix.CookingCountry;

import android.app.Activity;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class VideoActivity extends Activity {
	private MediaPlayer mediaPlayer;
	private SurfaceView surfaceView;
	private SurfaceHolder surfaceHolder;
	
	private Uri url;
	/**
	 * Set to 1 on completion so that a later Back press does not send a second native report.
	 */
	int playFinish = 0;
	
	/**
	 * Playback position in milliseconds; it starts at 0, so the first play begins at the start of
	 * the video.
	 */
	private int position = 0 ;
		private boolean isSurfaceCreated = false;
        /** Called when the activity is first created. */
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            url = getIntent().getData();
            surfaceView = new SurfaceView(this);
            setContentView(surfaceView);
            mediaPlayer = new MediaPlayer();
            CreateSurface();
        }

		/**
		 * Registers the surface callback that tracks surface lifetime; onRestart calls this again
		 * when no surface exists.
		 */
		private void CreateSurface(){
			surfaceHolder = surfaceView.getHolder();
			surfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	        surfaceHolder.addCallback(new SurfaceHolder.Callback() {//填加SurfaceHolder回调函数
			//创建
			public void surfaceCreated(SurfaceHolder holder)
			{
				Log.d("cafesotry", "!!!!!!!!!!!!!!!!!!!!!!cccccccccccccccccVideoActivityCreatesurfaceCreated");
					isSurfaceCreated=true;
                mediaPlayer.setDisplay(surfaceHolder);
			}
			//改变
			public void surfaceChanged(SurfaceHolder holder, int format, int width,int height)
			{
				Log.d("cafesotry", "!!!!!!!!!!!!!!!!!!!!!!cccccccccccccccccVideoActivityCreatesurfaceChanged");
			}
			//销毁
			public void surfaceDestroyed(SurfaceHolder holder)
			{
				Log.d("cafesotry", "!!!!!!!!!!!!!!!!!!!!!!cccccccccccccccccVideoActivityCreatesurfaceDestroyed");
					isSurfaceCreated=false;
					// stop leaves the player stopped, and Play later recovers from that by calling
					// reset before reloading the source.
					if (mediaPlayer.isPlaying()) {
							position = mediaPlayer.getCurrentPosition();
							mediaPlayer.stop();
					}
			}
			});	
		}
		/**
		 * Clears the field after release, so Pause and this method skip a player that is already
		 * gone.
		 */
		private void ReleasePlayer() {
			Log.d("cafesotry", "!!!!!!!!!!!!!!!!!!!!!!cccccccccccccccccVideoActivityCreatesReleasePlaye212112r");
			if (null != mediaPlayer) {
				Log.d("cafesotry", "!!!!!!!!!!!!!!!!!!!!!!cccccccccccccccccVideoActivityCreatesReleasePlayer");
				mediaPlayer.stop();
				mediaPlayer.release();
				mediaPlayer = null;
			}
		}
	
	    private void Pause() {
		    if (null != mediaPlayer) {
				if (mediaPlayer.isPlaying()) {
					Log.d("cafesotry", "!!!!!!!!!!!!!!!!!!!!!!xxxxxxxxxxxxxxxVideoActivityxis1Pause");
					position = mediaPlayer.getCurrentPosition();
					mediaPlayer.pause();
				}
			}
	    }
	    /**
	     * Reloads the source after reset, prepares asynchronously, and seeks to currentPosition
	     * before starting once preparation finishes.
	     */
	    private void Play(final int currentPosition, Uri mUri) {
	    	try {
	    		Log.d("cafesotry", "!!!!!!!!!!!!!!!!!!!!!!xxxxxxxxxxxxxxxVideoActivityxis1Play");
	    		mediaPlayer.reset();
	    		
	    		mediaPlayer.setDataSource(this,mUri);
	    		mediaPlayer.setDisplay(surfaceView.getHolder());
	    		mediaPlayer.setLooping(false);
					mediaPlayer.prepareAsync();

	    		mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
								public void onPrepared(MediaPlayer mp) {
										mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {

												public boolean onInfo(MediaPlayer mp, int what, int extra) {
														if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
															// Clears the background once the first frame
															// renders, so the video shows through.
															surfaceView.setBackgroundColor(Color.TRANSPARENT);
														}
														// Returning true tells MediaPlayer that every info
														// event has been handled here.
														return true;
												}
										});
										mediaPlayer.seekTo(currentPosition);
	                  Log.e("cafesotry", "!!!!!!!!!!!!!!!!!!!!!装载完成");
	                  mediaPlayer.start();
	          	}		
	          });
	    		// Finishing happens first; the flag and the native report follow in the same
	    		// callback.
	    		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						public void onCompletion(MediaPlayer mp) {
							finish();
			         	playFinish = 1;
			         	gameGuideVideoResult(1, "dsfsfds");
							Log.d("cafesotry", "!!!!!!!!!!!!!!!!!!!!!!444444444444444");
	      		}
      		});
					mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

						// Returning false makes MediaPlayer call the completion listener, so an
						// error also finishes the activity and reports state 1.
						public boolean onError(MediaPlayer mp, int what, int extra) {
							return false;
						}
					});
                Log.d("cafesotry", "!!!!!!!!!!!!!!!!!!!!!!xxxxxxxxxxxxxxxVideoActivityxis1Play");
	    	} catch (Exception e) {
						Log.d("line:210--GuidVideoActivity--Play--error", String.valueOf(e));
					}
	    }
	    @Override
		protected void onRestart() {
				super.onRestart();
				// Calls CreateSurface again only when the surface was destroyed while stopped.
				if(isSurfaceCreated==false){
					Log.d("cafesotry", "!!!!!!!!!!!!!!!!!!!!!!xxxxxxxxxxxxxxxVideoActivityxisSurfaceCreated");
					CreateSurface();
				}
			}
	    @Override
			protected void onPause() {
					super.onPause();
					// Saves the position so that the next onResume continues from the same point.
					Pause();
					Log.d("cafesotry", "!!!!!!!!!!!!!!!!!!!!!!xxxxxxxxxxxxxxxVideoActivityx");
			}
	    @Override
			protected void onDestroy() {
				Log.d("cafesotry", "!!!!!!!!!!!!!!!!!!!!!!cccccccccccccccccVideoActivity");
					super.onDestroy();
					// Releases the player after the superclass call; later callbacks find a null
					// player.
					ReleasePlayer();
			}
	    @Override
			protected void onResume() {
				Log.d("cafesotry", "!!!!!!!!!!!!!!!!!!!!!!ddddddddddddddddddddddVideoActivity");
				super.onResume();
				// start playback shortly after resuming, once the surface exists
				// Plays only if the surface exists by the time this runs, about 8 ms later.
				// Otherwise nothing starts from this resume.
				new Handler().postDelayed(new Runnable()
				{
						public void run(){
								if(isSurfaceCreated)
								{
									Play(position, url);
								}				
						}
				},8);
				
			}
	    @Override
	    public boolean onKeyDown(int keyCode, KeyEvent event)
	    {
	        // Back on key down always closes the video and consumes the event; other keys keep
	        // default handling.
	        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {
	        	Log.d("cafesotry", "!!!!!!!!!!!!!!!!!!!!!!cccccccccccccccccVideoActivityonKeyDown");
						finish();
						if(playFinish == 0)
						{
							gameGuideVideoResult(1, "dsfsfds");
						}
	            return true;
	        }
	        
	        return super.onKeyDown(keyCode, event);
	    }
	    
	    private static native void gameGuideVideoResult(int state, String errString);
    }
