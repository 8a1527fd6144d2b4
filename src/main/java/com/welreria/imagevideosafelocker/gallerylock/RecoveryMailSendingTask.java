/*
 * Sends the recovery email and passcode to a web endpoint in the background and reports whether
 * the mail went out. onPreExecute() shows a progress dialog that cannot be cancelled,
 * doInBackground() posts the form through httpPostLogin(), and onPostExecute() checks the reply,
 * shows an alert or a toast, then closes the dialog. All UI work goes through the Activity passed
 * to the constructor.
 */
package com.welreria.imagevideosafelocker.gallerylock;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.welreria.imagevideosafelocker.R;
import com.welreria.imagevideosafelocker.commonutils.ConfigurationManager;
import com.welreria.imagevideosafelocker.commonutils.Utils;
import com.rey.material.widget.ProgressView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class RecoveryMailSendingTask extends AsyncTask<Void, String, String>{
	
	private Activity activity;
	private String email;
	private String password;
	private ProgressDialog progressDialog;
	public int currentColor;
	public ConfigurationManager configurationManager;



	ProgressView progressWheel;
	
	public RecoveryMailSendingTask(Activity activity,String email,String password) {
		super();
		this.activity = activity;
		this.email = email;
		this.password = password;
	}
	
	
	/**
	 * Shows an information alert with the message and an OK button, themed by
	 * Utils.getDailogTheme().
	 */
	public void showMessage(final String message) {
		final AlertDialog dialog = new AlertDialog.Builder(activity,Utils.getDailogTheme(activity)).create();

		AlertDialog.Builder builder = new AlertDialog.Builder(activity,Utils.getDailogTheme(activity));
		builder.setTitle(activity.getString(R.string.info));
		builder.setMessage(message);
		builder.setPositiveButton(android.R.string.ok,
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	@Override
	protected String doInBackground(Void... params) {

		String result = httpPostLogin(email,password,activity.getString(R.string.app_name));

		return result;
	}
	
	
	/**
	 * Posts four URL-encoded fields: email, passcode, a fixed name and the app name. The target is
	 * the recovery.url system property, or a built-in default when that is unset. Any failure is
	 * printed and leaves the result empty, which counts as a failed send. The connection manager
	 * is shut down on both paths.
	 */
	public String httpPostLogin(String email, String passcode, String appname) {
		
		 DefaultHttpClient httpClient = new DefaultHttpClient();
		 String postURL = System.getProperty("recovery.url", "https://recovery.example/verify/forgetpassword.php");
		 HttpPost post = new HttpPost(postURL);
		 String responseBody = "";
		 
		 try {
			 
		 List<NameValuePair> params = new ArrayList<NameValuePair>(2);
		 params.add(new BasicNameValuePair("email", email));
		 params.add(new BasicNameValuePair("passcode", passcode));
		 params.add(new BasicNameValuePair("name", "Dear"));
		 params.add(new BasicNameValuePair("appname", appname));

		 post.setEntity(new UrlEncodedFormEntity(params));
		 HttpResponse response = httpClient.execute(post);
		 responseBody = EntityUtils.toString(response.getEntity());
				 
		 } 
		 catch(Exception e)
		 {
			 e.printStackTrace();
		 }
		 httpClient.getConnectionManager().shutdown();
		 return responseBody;
	}
	
	@Override
	protected void onPostExecute(final String result) {

		super.onPostExecute(result);
		// Success is recognised only by this exact reply, ignoring case. result is never null
		// because httpPostLogin() starts from an empty string.
		if (result.equalsIgnoreCase("Message has been sent")) {
			showMessage(activity.getString(R.string.password_sent_to_your_mailid));
		} else {
			Toast.makeText(activity, activity.getString(R.string.sending_failed),
					Toast.LENGTH_SHORT).show();
		}

		// Closes the dialog created in onPreExecute() after the outcome is shown.
		progressDialog.dismiss();

	}

	@Override
	protected void onPreExecute() {

		super.onPreExecute();
		progressDialog = new ProgressDialog(activity, R.style.dialog);
		progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		progressDialog.show();

		// setContentView() comes after show() because ProgressDialog builds its own layout when
		// first shown, which would replace a custom view set earlier.
		progressDialog.setContentView(R.layout.progress_dialog);

		TextView tvPdMessage = (TextView) progressDialog
				.findViewById(R.id.tvPdMessage);
		progressWheel = (ProgressView) progressDialog.findViewById(R.id.progress_wheel);
		progressWheel.start();

		tvPdMessage.setText(activity.getString(R.string.sending));

		// Back cannot close the dialog while the request runs.
		progressDialog.setCancelable(false);
		progressDialog.setProgress(0);

	}

}
