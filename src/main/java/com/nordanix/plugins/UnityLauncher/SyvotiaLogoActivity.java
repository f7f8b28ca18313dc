/*
 * Shows a full-screen landscape splash image chosen from substrings of the package name, then
 * starts SyvotiaUnityLauncherActivity and finishes itself. When the image is shown, a background
 * thread waits 500 ms before handing over. When the matching branch turns the splash off, onCreate
 * hands over at once.
 */
package com.nordanix.plugins.UnityLauncher;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nordanix.plugins.ASyvotiaSDKTools.Utils.Debug;

public class SyvotiaLogoActivity extends Activity
{
	private ImageView m_mainView;
	
	private Thread m_timer ;
	
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        LinearLayout ll = new LinearLayout(this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.FILL_PARENT);
   
        ll.setOrientation(LinearLayout.HORIZONTAL);
    	ll.setLayoutParams(lp);
    	setContentView(ll);
       
    	 LinearLayout.LayoutParams pp =  new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.FILL_PARENT);
         
         m_mainView = new ImageView(this); 
       	 m_mainView.setLayoutParams(pp);      
       	 
         Resources res = getApplicationContext().getResources();
         
         // isShow defaults to true and id defaults to 0, so a package name that matches no branch
         // still takes the splash path with resource id 0.
         boolean isShow = true;
         
         int id = 0;
         String bundleName = getPackageName();
         Debug.LogDebug("bundle bundlename  = " + getPackageName());
         // The checks use contains and form an else-if chain, so the first matching substring
         // wins. A name containing the markers of two branches takes the earlier branch.
         if(bundleName.contains("cn360"))
         {
        	 // getIdentifier looks up a drawable by name in this package and returns 0 when no
        	 // such drawable exists.
        	 id = res.getIdentifier("logo_360", "drawable", getPackageName());
         }
         else if(bundleName.contains("cn91"))
         {
        	 isShow = false;
         }
         else if(bundleName.contains("uc"))
         {
        	 isShow = false;
         }
         else if(bundleName.contains("mi"))
         {
        	 isShow = false;
         }
         else if(bundleName.contains("wdj"))
         {
        	 id = res.getIdentifier("logo_wdj", "drawable", getPackageName());

         }
         else if(bundleName.contains("dcn"))
         {
             id = res.getIdentifier("logo_dcn", "drawable", getPackageName());
         }
         else if(bundleName.contains("baidu"))
         {
             id = res.getIdentifier("logo_baidu", "drawable", getPackageName());
         }
         else if(bundleName.contains("cmge"))
         {
             isShow = false;
         }
         else if(bundleName.contains("oppo"))
         {
        	 isShow = false;
         }
         
         // Full screen and landscape are applied only on this path; the direct handover below sets
         // neither.
         if(isShow)
         {       
	         m_mainView.setImageResource(id);
	         ll.addView(m_mainView);       
	         getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);	         
	         setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	         	         
	         m_timer = new Thread( )
	         {
	        	 @Override
	        	 public void run( )
				 {
					try 
	        		{	
	        			// Waiting off the UI thread keeps the logo on screen for about 500 ms. If
	        			// the thread is interrupted, the stack trace is printed, the launcher is
	        			// never started, and this activity stays open.
	        			sleep( 500 ); 
	        			Intent i = new Intent(getApplicationContext(), SyvotiaUnityLauncherActivity.class);  
	        			startActivity(i);
	        			finish();
	        		}
	        		catch (InterruptedException e) 
				    {
				    	e.printStackTrace();
				    }
				 }
	         };
	         
	         m_timer.start();		
         }
         else
         {
       		// With the splash turned off, the launcher starts and this activity finishes inside
       		// onCreate, without any delay.
       		Intent i = new Intent(getApplicationContext(), SyvotiaUnityLauncherActivity.class);  
			startActivity(i);
			finish();
         }	
    }
    
	@Override
	protected void onResume() 
	{
		// Landscape is requested again on every resume, before the superclass call.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		super.onResume();
	}
    
    @Override
    public void onConfigurationChanged(Configuration configuration)
	{
		super.onConfigurationChanged(configuration);

		if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE)
		{
			int o = getResources().getConfiguration().orientation;  
		}
	}
}
