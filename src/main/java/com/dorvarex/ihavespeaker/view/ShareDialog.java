/*
 * Presents a set of share targets, builds a share through ShareSDK's OnekeyShare for the chosen
 * platform, then dismisses itself. onCreate starts a background thread that copies a bundled image
 * into the cache directory and publishes its path in testImage. It then wires text and image
 * buttons to showShare with a platform name and registers the Socialization service with a comment
 * listener that reports results as toasts. showShare reads the copy made by setMusicInfo to pick
 * the title, music URL and image, falling back to the app title and the cached image when no track
 * was set.
 */
package com.dorvarex.ihavespeaker.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.socialization.Comment;
import cn.sharesdk.socialization.CommentListener;
import cn.sharesdk.socialization.Socialization;
import cn.sharesdk.socialization.component.ReplyTooFrequentlyException;

import com.dorvarex.ihavespeaker.MyPlatform;
import com.dorvarex.ihavespeaker.R;
import com.dorvarex.ihavespeaker.model.MusicInfo;

import java.io.File;
import java.io.FileOutputStream;

public class ShareDialog extends Dialog{
	private static final int INIT_SDK = 1; 
	private static final int AFTER_LIKE = 2; 
	/**
	 * Starts with a slash because initImagePath appends it directly to the cache directory path.
	 */
	private static final String FILE_NAME = "/share_bg.jpg";
	
	private TextView cancel;
	private TextView share_weixinfriend;
	private TextView share_weixin;
	private TextView share_sina;
	private TextView share_qq;
	MusicInfo musicInfo;
	Context context;
	/**
	 * volatile makes the image thread's write visible to the UI thread; the value stays null until
	 * that thread finishes, and is set back to null if copying fails, in which case showShare
	 * passes null to setImagePath.
	 */
	private volatile String testImage;

	public ShareDialog(Context context) {
		super(context);
		this.context=context;
	}
	public ShareDialog(Context context, int theme) {
		super(context, theme);
		this.context=context;
	}

	public void ShareDialogClose(){
		dismiss();
	}
	
	/**
	 * Copies twelve fields into a new MusicInfo, so later field changes on the caller's object do
	 * not reach the share; the argument must not be null.
	 */
	public void setMusicInfo(MusicInfo musicInfo){
		this.musicInfo = new MusicInfo();
		
		this.musicInfo._id = musicInfo._id;
		this.musicInfo.albumId = musicInfo.albumId;
		this.musicInfo.albumUrl = musicInfo.albumUrl;
		this.musicInfo.artist = musicInfo.artist;
		this.musicInfo.artistKey = musicInfo.artistKey;
		this.musicInfo.createdate = musicInfo.createdate;
		this.musicInfo.data = musicInfo.data;
		this.musicInfo.duration = musicInfo.duration;
		this.musicInfo.folder = musicInfo.folder;
		this.musicInfo.musicName = musicInfo.musicName;
		this.musicInfo.musicNameKey = musicInfo.musicNameKey;
		this.musicInfo.type = musicInfo.type;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.share_dialog);
		cancel = (TextView) this.findViewById(R.id.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShareDialogClose();
			}
		});
		
		
		// Decoding and compressing the bitmap to disk runs off the UI thread; a share tapped
		// before it finishes still sees testImage as null.
		new Thread() { 
	        @Override 
	        public void run() {
	        	initImagePath();
	        } 
		}.start();
		
		share_weixinfriend = (TextView) this.findViewById(R.id.share_weixinfriend);
		share_weixinfriend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Every share button passes silent and captureView as true and dismisses right
				// after showShare, which has already called show on the OnekeyShare.
				showShare(true, "Wechat",true);
				ShareDialogClose();
			}
		});
		share_weixin = (TextView) this.findViewById(R.id.share_weixin);
		share_weixin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showShare(true, "WechatMoments",true);
				ShareDialogClose();
			}
		});
		share_sina = (TextView) this.findViewById(R.id.share_sina);
		share_sina.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showShare(true, "SinaWeibo",true);
				ShareDialogClose();
			}
		});
		share_qq = (TextView) this.findViewById(R.id.share_qq);
		share_qq.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showShare(true, "QQ",true);
				ShareDialogClose();
			}
		});
		
		// Image buttons repeat the platforms of the text buttons, and shareimg4 is the only route
		// to "QZone"; each image button also swaps between a pressed and a normal background on
		// touch.
		ImageView shareimg1 = (ImageView)this.findViewById(R.id.shareimg1);
		shareimg1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showShare(true, "QQ",true);
				ShareDialogClose();
			}
		});
		shareimg1.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only ACTION_DOWN and ACTION_UP change the background; returning false leaves the
				// event unconsumed, so the click listener still fires.
				if (event.getAction() == MotionEvent.ACTION_DOWN){
					((ImageView)v).setBackgroundDrawable(context.getResources().getDrawable(R.drawable.btn_share_qqc));
				} else if (event.getAction() == MotionEvent.ACTION_UP){
					((ImageView)v).setBackgroundDrawable(context.getResources().getDrawable(R.drawable.btn_share_qq));
				}
				return false;
			}
		});
		ImageView shareimg2 = (ImageView)this.findViewById(R.id.shareimg2);
		shareimg2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showShare(true, "SinaWeibo",true);
				ShareDialogClose();
			}
		});
		shareimg2.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN){
					((ImageView)v).setBackgroundDrawable(context.getResources().getDrawable(R.drawable.btn_share_sinac));
				} else if (event.getAction() == MotionEvent.ACTION_UP){
					((ImageView)v).setBackgroundDrawable(context.getResources().getDrawable(R.drawable.btn_share_sina));
				}
				return false;
			}
		});
		ImageView shareimg4 = (ImageView)this.findViewById(R.id.shareimg4);
		shareimg4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showShare(true, "QZone",true);
				ShareDialogClose();
			}
		});
		shareimg4.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN){
					((ImageView)v).setBackgroundDrawable(context.getResources().getDrawable(R.drawable.btn_share_qqkjc));
				} else if (event.getAction() == MotionEvent.ACTION_UP){
					((ImageView)v).setBackgroundDrawable(context.getResources().getDrawable(R.drawable.btn_share_qqkj));
				}
				return false;
			}
		});
		ImageView shareimg7 = (ImageView)this.findViewById(R.id.shareimg7);
		shareimg7.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showShare(true, "WechatMoments",true);
				ShareDialogClose();
			}
		});
		shareimg7.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN){
					((ImageView)v).setBackgroundDrawable(context.getResources().getDrawable(R.drawable.btn_share_friendsc));
				} else if (event.getAction() == MotionEvent.ACTION_UP){
					((ImageView)v).setBackgroundDrawable(context.getResources().getDrawable(R.drawable.btn_share_friends));
				}
				return false;
			}
		});
		
		// A click on the outer layout dismisses the dialog the same way cancel does.
		LinearLayout sharedialogid = (LinearLayout)this.findViewById(R.id.sharedialogid);
		sharedialogid.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShareDialogClose();
			}
		});
		
		ImageView shareimg8 = (ImageView)this.findViewById(R.id.shareimg8);
		shareimg8.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showShare(true, "Wechat",true);
				ShareDialogClose();
			}
		});
		shareimg8.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN){
					((ImageView)v).setBackgroundDrawable(context.getResources().getDrawable(R.drawable.btn_share_weixinc));
				} else if (event.getAction() == MotionEvent.ACTION_UP){
					((ImageView)v).setBackgroundDrawable(context.getResources().getDrawable(R.drawable.btn_share_weixin));
				}
				return false;
			}
		});
		
		//点赞------------------------------>
		ShareSDK.initSDK(this.context);
		// After ShareSDK is initialised, the Socialization service is registered and fetched so
		// that its custom platform can be set to MyPlatform; this runs on every onCreate.
		ShareSDK.registerService(Socialization.class);
		Socialization service = ShareSDK.getService(Socialization.class);
		service.setCustomPlatform(new MyPlatform(this.context));
		// The comment listener is set through a static method on Socialization, not on the fetched
		// service instance.
		Socialization.setCommentListener(new CommentListener() {
			public void onSuccess(Comment comment) {
				int resId = com.mob.tools.utils.R.getStringRes(context,"ssdk_socialization_reply_succeeded");
				// The message is looked up by resource name, and a toast is shown only when a
				// positive resource id comes back.
				if (resId > 0) {
					Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
				}
			}
			
			public void onFail(Comment comment) {
				Toast.makeText(context, comment.getFileCodeString(context), Toast.LENGTH_SHORT).show();
			}
			
			public void onError(Throwable t) {
				// Too-frequent replies get their own message; any other error is only printed.
				if (t instanceof ReplyTooFrequentlyException) {
					int resId = com.mob.tools.utils.R.getStringRes(context,"ssdk_socialization_replay_too_frequently");
					if (resId > 0) {
						Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
					}
				} else {
					t.printStackTrace();
				}
			}
		});
		//点赞--------------------------------<
	}

	/**
	 * Configures a OnekeyShare for one platform and shows it in dialog mode. Callers must pass a
	 * non-null platform, because it is compared with "SinaWeibo" further down. Example: with an
	 * album URL set and platform "QQ", the share uses that URL as its image. With "SinaWeibo" it
	 * uses the cached local file instead and appends the page link to the text.
	 */
	private void showShare(boolean silent, String platform, boolean captureView) {
		// The local shadows the field and is used for the string lookups and for show.
		final Context context = getContext();
		final OnekeyShare oks = new OnekeyShare();
		// address是接收短信的手机号
		oks.setAddress("12345678901");

		if (platform != null) {
			oks.setPlatform(platform);
		}
		
		if(musicInfo != null) {
			String str = musicInfo.data.trim();
			if(str.startsWith("http://") || str.startsWith("mms://")) {
				oks.setMusicUrl(str);
			} else {
				oks.setMusicUrl("");
				
			}
			// Without an album URL, the cached local image is used for every platform.
			if(musicInfo.albumUrl==null||musicInfo.albumUrl.equals("")){
				oks.setImagePath(testImage);
			}
			else{
				if(platform.equals("SinaWeibo")){
					oks.setImagePath(testImage);	
				}else{
					oks.setImageUrl(musicInfo.albumUrl);
				}
			}
			oks.setTitle(musicInfo.musicName);
		} else {
			oks.setTitle(context.getString(R.string.sharedialog_title1));
			oks.setImagePath(testImage);	
		}
		oks.setDialogMode();
		oks.setTitleUrl("http://203.0.113.10:7001/ihavemgr/assets/app.html");
		// text是分享文本，所有平台都需要这个字段
		String SHAREDIALOG_NAME = context.getString(R.string.showdialog_name);
		// Only "SinaWeibo" gets the page link appended to the share text; other platforms receive
		// it through setUrl and setTitleUrl.
		if(platform.equals("SinaWeibo")){
			SHAREDIALOG_NAME += "http://203.0.113.10:7001/ihavemgr/assets/app.html";	
		}
		oks.setText(SHAREDIALOG_NAME);
		// url在微信、微博，人人网和QQ空间使用，否则可以不提供
		oks.setUrl("http://203.0.113.10:7001/ihavemgr/assets/app.html");
		// site是分享此内容的网站名称，*仅在QQ空间使用
		oks.setSite(context.getResources().getString(R.string.app_name));
		// siteUrl是分享此内容的网站地址，*仅在QQ空间使用
		oks.setSiteUrl("http://203.0.113.10:7001/ihavemgr/assets/app.html");
		// venueName是分享社区名称，*仅在Foursquare使用
		oks.setVenueName("RockLava");

		// 不使用SSO功能
		oks.disableSSOWhenAuthorize();

		// 去自定义不同平台的字段内容
		oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
			// Runs per platform before sending; a platform named "Twitter" gets the shorter text
			// resource in place of the text set above.
			public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
				if ("Twitter".equals(platform.getName())) {
					paramsToShare.setText(platform.getContext().getString(R.string.share_content_short));
				}
			}
		});

		// Opens the share UI; the calling button dismisses this dialog right after.
		oks.show(context);
	}
	
	private void showShare() {
		final OnekeyShare oks = new OnekeyShare();
		// address是接收短信的手机号
		oks.setAddress("12345678901");
		
		if(musicInfo != null) {
			String str = musicInfo.data.trim();
			if(str.startsWith("http://") || str.startsWith("mms://")) {
				String urlStr = "http://203.0.113.20:7001/music/play?musicUrl=";
				urlStr += musicInfo.data;
				
				oks.setMusicUrl(str);
				oks.setImagePath(testImage);	
				oks.setImageUrl("http://www.baidu.com");
			} else {
				oks.setMusicUrl("");
				
			}
			if(musicInfo.albumUrl==null||musicInfo.albumUrl.equals(""))
				oks.setImagePath(testImage);
			else
				oks.setImageUrl(musicInfo.albumUrl);
			oks.setTitle(musicInfo.musicName);
		} else {
			oks.setTitle(context.getString(R.string.sharedialog_title1));
			oks.setImagePath(testImage);	
		}
		oks.setTitleUrl("http://203.0.113.10:7001/ihavemgr/assets/app.html");
		// text是分享文本，所有平台都需要这个字段
		oks.setText(context.getString(R.string.showdialog_name));
		// url在微信、微博，人人网和QQ空间使用，否则可以不提供
		oks.setUrl("http://203.0.113.10:7001/ihavemgr/assets/app.html");
		// site是分享此内容的网站名称，*仅在QQ空间使用
		oks.setSite(context.getResources().getString(R.string.app_name));
		// siteUrl是分享此内容的网站地址，*仅在QQ空间使用
		oks.setSiteUrl("http://203.0.113.10:7001/ihavemgr/assets/app.html");
		// venueName是分享社区名称，*仅在Foursquare使用
		oks.setVenueName("RockLava");

		// 不使用SSO功能
		oks.disableSSOWhenAuthorize();

		// 去自定义不同平台的字段内容
		oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
			public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
				if ("Twitter".equals(platform.getName())) {
					paramsToShare.setText(platform.getContext().getString(R.string.share_content_short));
				}
			}
		});
	}
	
	/**
	 * Writes a JPEG copy of the share_bg drawable into the library's cache directory once and
	 * reuses it on later calls. On the first run it creates the file, compresses the decoded
	 * bitmap into it at quality 100 and flushes. If compress or flush throws, the finally block
	 * closes the stream and deletes the half-written file, so the next call retries instead of
	 * reusing it. Any Throwable, including a failure to resolve the cache path, leaves testImage
	 * null.
	 */
	private void initImagePath() {
		try {
			String cachePath = com.mob.tools.utils.R.getCachePath(this.context, null);
			String path = cachePath + FILE_NAME;
			File file = new File(path);
			if (!file.exists()) {
				file.createNewFile();
				Bitmap pic = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.share_bg);
				FileOutputStream fos = new FileOutputStream(file);
				boolean written = false;
				try {
					pic.compress(Bitmap.CompressFormat.JPEG, 100, fos);
					fos.flush();
					written = true;
				} finally {
					fos.close();
					if (!written) {
						file.delete();
					}
				}
			}
			// The path is published only after the file was written here or found already present.
			testImage = path;
		} catch(Throwable t) {
			t.printStackTrace();
			testImage = null;
		}
	}
}
