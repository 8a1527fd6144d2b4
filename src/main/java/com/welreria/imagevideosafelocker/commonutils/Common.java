/*
 * Groups shared constants and stateless helpers: folder names, thumbnail size, a device class read
 * from a resource string, one serialized string kept in the app's private files, network and
 * account checks, and text formatting for video durations, file sizes and the current date. Each
 * helper stands alone and keeps no state between calls, apart from the data3 file that
 * writeInAppData and readInAppData share.
 */
package com.welreria.imagevideosafelocker.commonutils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.util.Log;
import android.util.Patterns;

import com.welreria.imagevideosafelocker.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.regex.Pattern;

@SuppressLint("NewApi") 
public class Common 
{ 
	 /*
	 * Uses--> It holds constants values in the app
	 */
	public static final String rootOutFolder="/GalleryLocker_UnLocked_Pic";

	/**
	 * Starts with a slash; ThumbnailCreator prefixes "/." to it when building the thumbnail
	 * directory path.
	 */
	public static final String rootFolder="/.hidegallerylocker";

	public  static void logI(String TAG,String message)
	{
		Log.i(TAG,message);
	}

	public static class Config 
	{
	    public static final boolean DEVELOPER_MODE = false;
	}
	
	public static class Extra 
	{
		public static final String IMAGES = "com.nostra13.example.universalimageloader.IMAGES";
		public static final String IMAGE_POSITION = "com.nostra13.example.universalimageloader.IMAGE_POSITION";
		
	}
	
	public static int thumbWidth=120;
	public static int thumbHeight=120;
	
	/**
	 * Maps the dpi_indicator resource string to a device class: "2" or "3" give 1, "5" gives 3,
	 * and any other value gives 2.
	 */
	public static int getDeviceModel(Activity act)
	{
		String version=act.getResources().getString(R.string.dpi_indicator);
		
		if(version.equals("2") || version.equals("3"))
		{
			return 1;
		}
		else if(version.equals("5"))
		{
			return 3;
		}
		else
		{
			return 2;
		}
	}

	/**
	 * Serializes the string into data3 in the app's files directory, replacing earlier content;
	 * write errors are ignored.
	 */
	public static void writeInAppData(String data, Activity activity) 
	{
		try
		{
			 ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(activity.getFilesDir()+"/data3"));
			oos.writeObject(data);
			oos.close();
		}
		catch(Exception e)
		{
		}
	}  

	/**
	 * Returns "" both when data3 does not exist and when reading or casting fails, so callers
	 * cannot tell these cases from a stored empty string.
	 */
	public static String readInAppData(Activity act) 
	{
		try
		{
			File f  =new File(act.getFilesDir()+"/data3");
			if(f.exists())
			{
				 ObjectInputStream ois = new ObjectInputStream(new FileInputStream(act.getFilesDir()+"/data3"));
				 String newdata=(String)ois.readObject();
				 ois.close();
				 return newdata;
			}
			else
			return "";
		}
		catch(Exception e)
		{
			return "";
		}
	}
	
	public static boolean isNetworkAvailable(Context act)
	{
		
	    ConnectivityManager connectivityManager = 
	    		(ConnectivityManager)act.getSystemService(Context.CONNECTIVITY_SERVICE);

	    // The active network is looked up three times; the && chain stops at the first null or
	    // false result.
	    return connectivityManager.getActiveNetworkInfo() != null && 
	    							 connectivityManager.getActiveNetworkInfo().isAvailable() &&
	    									connectivityManager.getActiveNetworkInfo().isConnected();	

	}
	
	/**
	 * Returns only accounts whose name matches the e-mail pattern, in the AccountManager's order;
	 * the list is empty when none match.
	 */
	public static ArrayList<String> getConfiguredAccounts(Context act)
	{
		Pattern emailPattern = Patterns.EMAIL_ADDRESS; 

		Account[] accounts = AccountManager.get(act).getAccounts();        
		
		ArrayList<String> emailIds=new ArrayList<String>();
		
		for (Account account : accounts) 
		{
		    if (emailPattern.matcher(account.name).matches()) 
		    {
		        String possibleEmail = account.name;

		        emailIds.add(possibleEmail);
		    }
		}
		
		return emailIds;

	}
	
	
	public static String getVideoDuration(String fileName)
	{
		/*
		 *  Uses: Returns Video Duration if the extension endsWith mp4 or 3gp
		 */
		if(fileName.endsWith("mp4") || fileName.endsWith("MP4") || fileName.endsWith("3gp") || fileName.endsWith("3GP")  )
	    {
		 	String timeremaining="";
			try
			{
				MediaMetadataRetriever retriever = new MediaMetadataRetriever();
				retriever.setDataSource(fileName);
				String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
				retriever.release();
				// Missing duration metadata yields "", while a clip shorter than one second yields
				// "0".
				if (time == null)
				{
				    return "";
				}
				long timeInmillisec = Long.parseLong( time );
				if (timeInmillisec < 1000)
				{
				   return "0";
				}
				else
				{
					// Example: 3725000 ms gives 3725 s, so 1 hour, 2 minutes and 5 seconds,
					// formatted "1:02:05"; without hours it would be "02:05".
					long duration = timeInmillisec / 1000;
					long hours = duration / 3600;
					long minutes = (duration - hours * 3600) / 60;
					long seconds = duration - (hours * 3600 + minutes * 60);
			
				 	if (hours == 0)
				 	{
				 		timeremaining=""+putPrefixZero(minutes) + ":" + putPrefixZero(seconds);
				 	}
				 	else
				 	timeremaining=""+hours + ":" + putPrefixZero(minutes) + ":" + putPrefixZero(seconds);
				}
			
			}
			catch(Exception ex)
			{
			
			}
			// After an exception this is still "", the initial value.
			return timeremaining;
	    }
		else 
	    {
	    	return "";
	    }
		
  }
	

	public static String getReadableFileSize(long size)
	{
		/*
		 * Used: Return file size in readable format
		 */
		if(size <= 0) 
			return "0";

	    final String[] units = new String[] { "B", "KB", "MB", "GB", "TB" };
	    
	    // Picks the unit by the base-1024 power, e.g. 1536 gives log ratio 1.06, so 1, and the
	    // text "1.5 KB".
	    int digitGroups = (int) (Math.log10(size)/Math.log10(1024));
	    
	    return new DecimalFormat("#,##0.#").format(size/Math.pow(1024, digitGroups)) + " " + units[digitGroups];
	}
 
	/**
	 * Pads single-digit values to two characters, e.g. 5 becomes "05" and 12 stays "12".
	 */
	private static String putPrefixZero(long value)
	{
		if((""+value).length()<2)
		{
			return ""+"0"+value;
		}
		else
		{
			return ""+value;
		}
				
	}
	
	public static String  getCurrentDate() 
	{
		/*
		 * Used: Return current date
		 */
		
		Calendar c = Calendar.getInstance(); 
	
		String datetxt = "";

		// Calendar.MONTH counts from zero, hence +1; the text is month/day/year with no zero
		// padding.
		datetxt = datetxt + String.valueOf(c.get(Calendar.MONTH)+1) + "/";

		datetxt = datetxt + String.valueOf(c.get(Calendar.DATE))+ "/";

		datetxt = datetxt + String.valueOf(c.get(Calendar.YEAR));

		return datetxt;
	}
	
	
}
