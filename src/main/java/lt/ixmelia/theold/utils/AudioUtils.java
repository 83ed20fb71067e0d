/*
 * Keeps one shared MediaPlayer in a static field and plays audio from a URI string. Playback
 * starts in onPrepared once asynchronous preparation finishes. The class also writes a downloaded
 * byte array to a file and raises a static flag afterwards. newIntance creates the singleton and a
 * player when either is missing. MediaplayerRelease frees the player and clears the field, so a
 * later mediaplayer() call builds a fresh one.
 */
package lt.ixmelia.theold.utils;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class AudioUtils implements MediaPlayer.OnPreparedListener{

	private static AudioUtils mAudioUtils;

	private AudioUtils(){
	}
	
	public static AudioUtils newIntance(){
		if(mAudioUtils == null){
			mAudioUtils = new AudioUtils();
		}
		if(mediaPlayer == null){
			mediaPlayer = new MediaPlayer();
		}
		
		return mAudioUtils;
	}
	
	private static MediaPlayer mediaPlayer;
	
	public void MediaplayerRelease(){
		if(mediaPlayer != null){
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	/**
	 * Each call releases the current player and builds a new one, so only the latest path plays.
	 * Parse or data-source exceptions are printed, and the method returns without starting
	 * playback.
	 */
	public void playAudio(Context context, String path) {
		if(mediaPlayer != null){
			mediaPlayer.release();
		}
		mediaPlayer = new MediaPlayer();
		try {
			LogUtils.wtf("playAudio", "path:" + path);
			Uri uri = Uri.parse(path);
			mediaPlayer.setDataSource(context.getApplicationContext(), uri);
			mediaPlayer.prepareAsync();
			mediaPlayer.setOnPreparedListener(this);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	//TODO:播放app内录制的音频
	public static void mediaReset(){
		
	}
	//app内音频播放
	public static MediaPlayer mediaplayer(){
		if(mediaPlayer==null){
			newIntance();
			return mediaPlayer;
		}else{
			return mediaPlayer;
		}
	}
	
	private static boolean downsuc = false;
	
	//下载完成
	public boolean downSuc(){
		return downsuc;
	}
	
	//下载音频服务器语音
	public void downloadAudioFile(String path, byte[] data){
		// Creates any missing parent directories and the file, then overwrites the file with the
		// whole array. The stream is closed in finally even when the write throws.
		FileOutputStream fos = null;
		try {
			File file = new File(path);
			LogUtils.e("createTempFile......." + data,"..." + file.getParentFile());
			if(!file.getParentFile().exists()){
				file.getParentFile().mkdirs();
			}
			
			if(!file.exists()){
				file.createNewFile();
			}
			
			fos = new FileOutputStream(file);
			
			int length = data.length;
			fos.write(data, 0, length);
			fos.flush();
			
			LogUtils.e("", "filecreated " + length);
			
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			if(fos != null){
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		// This runs after the try/finally, so the flag turns true whenever the method returns,
		// whether the write succeeded or not.
		downsuc = true;
	}
	
	@Override
	public void onPrepared(MediaPlayer mp) {
		// Called when prepareAsync completes; it starts the prepared player.
		mp.start();
		
	}
	
}
