/*
 * Creates a YouTube live stream and broadcast through the YouTube Data API and returns the RTMP
 * ingestion URL that video is sent to. buildYouTube must run first, because it sets the client
 * that startStreaming passes to createStream, createBroadcast and bindBroadcast, in that order.
 * Each step returns null on failure, and an authorization error instead launches the consent
 * screen with request code 102.
 */
package app.livestream;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.CdnSettings;
import com.google.api.services.youtube.model.LiveBroadcast;
import com.google.api.services.youtube.model.LiveBroadcastContentDetails;
import com.google.api.services.youtube.model.LiveBroadcastSnippet;
import com.google.api.services.youtube.model.LiveBroadcastStatus;
import com.google.api.services.youtube.model.LiveStream;
import com.google.api.services.youtube.model.LiveStreamSnippet;
import com.google.api.services.youtube.model.MonitorStreamInfo;

import app.util.AppUtil;

import java.io.IOException;
import java.util.Timer;

public class YouTubeStreamer {
	private Context context;
	
	/**
	 * Transport and JSON parser shared by every client that buildYouTube creates.
	 */
	HttpTransport httpTransport = AndroidHttp.newCompatibleTransport();
    JsonFactory jsonFactory = new GsonFactory();
    private String streamTitle;

    private Timer timer = new Timer();

    private YouTube youTube;
    public YouTubeStreamer(Context ctx) {
    	this.context = ctx;
    }
	/**
	 * Binds the broadcast to the stream
	 */
	private LiveBroadcast bindBroadcast(YouTube youtube, LiveBroadcast broadcast, LiveStream stream) {
        // Binding attaches the stream's ingestion point to the broadcast; the parts string asks
        // for id and contentDetails back. Any I/O failure is logged and yields null.
        try {
            YouTube.LiveBroadcasts.Bind liveBroadcastBind =
                    youtube.liveBroadcasts().bind(broadcast.getId(), "id,contentDetails");
            liveBroadcastBind.setStreamId(stream.getId());

            return liveBroadcastBind.execute();
        } catch (IOException e) {
            e.printStackTrace();
            Log.d("LiveStream","绑定出错===?"+e.getMessage());
        }

        return null;
    }
	
	/**
	 * Define a live broadcast
	 */
	private LiveBroadcast createBroadcast(YouTube youtube, String broadcastName,Activity activity) {
        try {
        	Log.d("LiveStream","创建youtube broadCast");
            LiveBroadcastSnippet broadcastSnippet = new LiveBroadcastSnippet();
            broadcastSnippet.setTitle(broadcastName);
            // The broadcast is scheduled to start 5000 ms from now, as computed by
            // TimeUtil.fromNow.
            broadcastSnippet.setScheduledStartTime(TimeUtil.fromNow(5000L));
        	 LiveBroadcastContentDetails contentDetails = new LiveBroadcastContentDetails();
        	 MonitorStreamInfo monitorStream = new MonitorStreamInfo();
             monitorStream.setEnableMonitorStream(true);
             contentDetails.setMonitorStream(monitorStream);
            
            LiveBroadcastStatus status = new LiveBroadcastStatus();
            // Public privacy lets anyone view the broadcast.
            status.setPrivacyStatus("public");
            LiveBroadcast broadcast = new LiveBroadcast();
            broadcast.setKind("youtube#liveBroadcast");
            broadcast.setSnippet(broadcastSnippet);
            broadcast.setStatus(status);
            broadcast.setContentDetails(contentDetails);
            YouTube.LiveBroadcasts.Insert liveBroadcastInsert =
                    youtube.liveBroadcasts().insert("snippet,status,contentDetails", broadcast);
            return liveBroadcastInsert.execute();
        } catch(UserRecoverableAuthIOException userAuthException){
        	Log.d("LiveStream","获取BroadCast异常====>"+userAuthException.getMessage());
        	activity.startActivityForResult(((UserRecoverableAuthIOException) userAuthException)
                    .getIntent(), 102) ;
        	
        } catch (IOException e) {
            e.printStackTrace();
            Log.d("LiveStream","获取Broadcast出错===?"+e.getMessage());
        }

        return null;
    }
	
	/**
	 * Define a stream
	 */
	private LiveStream createStream(YouTube youtube, String streamName,Activity activity) {
        try {
        	Log.d("LiveStream","创建youtube stream");
            LiveStreamSnippet streamSnippet = new LiveStreamSnippet();
            streamSnippet.setTitle(streamName);
            
            CdnSettings cdnSettings = new CdnSettings();
            // The stream is requested as 720p at 30 frames per second over RTMP; the insert
            // returns the created stream with its ingestion info filled in by the service.
            cdnSettings.setFrameRate("30fps");
            cdnSettings.setFormat("720p");
            cdnSettings.setIngestionType("rtmp");
            cdnSettings.setResolution("720p");

            LiveStream stream = new LiveStream();
            stream.setKind("youtube#liveStream");
            stream.setSnippet(streamSnippet);
            stream.setCdn(cdnSettings); // Note cdn field vs contentDetails field on broadcasts.
            YouTube.LiveStreams.Insert liveStreamInsert =
                    youtube.liveStreams().insert("snippet,cdn", stream);
            return liveStreamInsert.execute();
        } catch(UserRecoverableAuthIOException userAuthException){
        	Log.d("LiveStream","获取LiveStream异常====>"+userAuthException.getMessage());
        	activity.startActivityForResult(((UserRecoverableAuthIOException) userAuthException)
                    .getIntent(), 102) ;
        	
        } catch (IOException e) {
            e.printStackTrace();
            Log.d("LiveStream","获取stream出错===?"+e.getMessage());
        }

        return null;
    }

    /**
	 * Creates a stream and a broadcast, binds them and returns the ingestion URL
	 */
	public String startStreaming(String broadCastTitle,Activity activity) {
        // streamTitle names both the stream and the broadcast.
        this.streamTitle = broadCastTitle;

        // The stream is created first because its ingestion info builds the URL; a null from
        // either create ends the call with null.
        final LiveStream stream = createStream(youTube, streamTitle,activity);
        if (stream == null) {
            return null;
        }

        final LiveBroadcast broadcast = createBroadcast(youTube, streamTitle,activity);
        if (broadcast == null) {
            return null;
        }

        // Joins the address and stream name with a slash, so an address A and a name N give A/N.
        final String streamUrl = stream.getCdn().getIngestionInfo().getIngestionAddress() + "/" +
                stream.getCdn().getIngestionInfo().getStreamName();
        
        
        // The URL is returned whether or not binding succeeds; only a successful bind logs the
        // watch page URL built from the broadcast id.
        LiveBroadcast boundBroadcast = bindBroadcast(youTube, broadcast, stream);
        
        if(boundBroadcast!=null){
        	String shareViewUrl = "https://www.youtube.com/watch?v="+boundBroadcast.getId();
        	Log.d("LiveStream","分享观看的URL="+shareViewUrl);
        }
        return streamUrl;
    }
	
	/**
	 * Replaces the client with one for this credential and returns this, so calls can chain.
	 */
	public YouTubeStreamer buildYouTube(Activity activity,GoogleAccountCredential credential) {
        YouTube.Builder youtubeBuilder =
                new YouTube.Builder(httpTransport, jsonFactory, credential);
        youtubeBuilder.setApplicationName(AppUtil.getAppName(activity));

        youTube = youtubeBuilder.build();
        return this;
    }
	
}
