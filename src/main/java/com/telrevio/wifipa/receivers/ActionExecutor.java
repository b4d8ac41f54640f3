/*
 * An AsyncTask that stores a URL and an ImageView passed to its constructor; its background step
 * takes ActionConstraints and returns null, and its post-execute step only calls the superclass.
 */
package com.telrevio.wifipa.receivers;

import android.os.AsyncTask;
import android.widget.ImageView;

import com.telrevio.wifipa.data.model.ActionConstraints;

public class ActionExecutor extends AsyncTask<ActionConstraints, Void, Boolean>{
	private ImageView imageView;
	private String url;
	
	public ActionExecutor(String url, ImageView imageView){
		this.url = url;
		this.imageView = imageView;
	}

	@Override
	protected Boolean doInBackground(ActionConstraints... params) {
		return null;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
	}
	
}
