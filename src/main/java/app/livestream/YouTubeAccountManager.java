/*
 * Manages the Google account used for YouTube live streaming. The constructor builds an OAuth2
 * credential for the YouTube scopes and a Google API client, and starts connecting at once.
 * pickAccount lets the user choose an account, setAccountName applies and saves it, and
 * startStreaming hands the credential to YouTubeStreamer to create the stream.
 */
package app.livestream;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.util.ExponentialBackOff;

import java.util.Arrays;

public class YouTubeAccountManager implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener{
	private GoogleApiClient apiClient;
	private String accountName;
	GoogleAccountCredential credential;
	private YouTubeStreamer streamer;
	private Activity activity;

	SharedPreferences prefs;
	public YouTubeAccountManager(Activity activity){
		this.activity= activity;
		streamer = new YouTubeStreamer(activity);
		prefs = PreferenceManager.getDefaultSharedPreferences(this.activity);
		// Exponential back-off makes token requests retry with growing delays; accountName is
		// still null here, so no account is selected until setAccountName runs.
		credential =  GoogleAccountCredential.usingOAuth2(this.activity.getApplicationContext(), Arrays.asList(
				YouTubeScopes.SCOPES));
		credential.setBackOff(new ExponentialBackOff());
		credential.setSelectedAccountName(accountName); 
		apiClient = new GoogleApiClient.Builder(this.activity)
	    		.addApi(Plus.API)
	    		.addScope(Plus.SCOPE_PLUS_PROFILE)
	    		.addConnectionCallbacks(this)
	    		.addOnConnectionFailedListener(this).build();
		connectClient();
	}
	
	/**
	 * Returns false only for errors the user can resolve, so both success and unrecoverable errors
	 * give true.
	 */
	public boolean isPlayServicesAvailable(){
		int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
		boolean isError = GooglePlayServicesUtil.isUserRecoverableError(status);
		return  !isError;
	}
	
	/**
	 * Returns the ingestion URL, or null when no account is selected or the stream setup fails.
	 */
	public String startStreaming(){
		if((streamer!=null)){
			connectClient();
			if(credential.getSelectedAccountName()!=null){
				streamer.buildYouTube(activity,credential);
				return streamer.startStreaming("Drone Live",activity);
			}
		}
        return null;
    }
	public void connectClient(){
		if(!apiClient.isConnected()){
			apiClient.connect();
		}
		
	}

	
	@Override
	public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
		
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		
	}

	@Override
	public void onConnectionSuspended(int cause) {
		
	}
	public void ensureAccount() {
	    if (credential.getSelectedAccountName() == null) {
	        pickAccount();
	    }
	}

	/**
	 * Only the field is cleared; the credential keeps its selected account.
	 */
	public void disconnectClient() {
		if(apiClient!=null){
			apiClient.disconnect();
		}
		accountName = null;
	}
	
	public void setAccountName(String accountName) {
	    this.accountName = accountName;
	    credential.setSelectedAccountName(accountName); 

	    prefs.edit().putString("ACCOUNT_KEY", accountName).apply();
	}
	/**
	 * The chosen account comes back to the activity's result handler under request code 100.
	 */
	public void pickAccount() {
		activity.startActivityForResult(credential.newChooseAccountIntent(), 100);
	}

}
