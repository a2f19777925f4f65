package unnamed;

import android.content.Context;

import com.airbnb.lottie.AdStyleLists;
import com.airbnb.lottie.o;
import com.core.R;
import com.core.StringResolver;
import com.mopub.mobileads.f;
import com.ully.android.DebugLog;

import java.util.Date;

/**
 * Loads an ad on app lifecycle events.
 */
public class AdScheduler extends AdLoaderBase
		implements o.GFIEJ, o.OWrhG, o.wVgPr
{
	
	private AdScheduler()
	{
		this.adType = 22003;
		this.adSlot = 22004;
		
		this.loadStyles = AdStyleLists.loadStyles();
		this.showStyles = AdStyleLists.showStyles();
		this.adLayoutId = R.layout.js_new_layout;
		
	}
	
	/**
	 * @return true if an ad config is loaded and switched on
	 */
	private boolean isReady()
	{
		if (adConfig == null)
			return false;
		
		//check and see if the ad is on
		return adConfig.getEnabled() == 1;
		
	}
	
	//<editor-fold desc="Singleton">
	private static AdScheduler instance;
	
	public static AdScheduler getInstance()
	{
		if (instance == null)
		{
			// To make thread safe
			synchronized (AdScheduler.class)
			{
				// check again as multiple threads
				// can reach above step
				if (instance == null)
					instance = new AdScheduler();
			}
		}
		return instance;
	}
	//</editor-fold>
	
	/**
	 * @return true between 1 and 5 o'clock, when ads are blocked
	 */
	private boolean isQuietHours()
	{
		Date date = new Date();
		
		int hours = date.getHours();
		
		if (hours >= 1 && hours <= 5)
		{
			if (DebugLog.isEnabled())
				DebugLog.log(LOG_TAG, StringResolver.resolve("") + hours);
			return true;
		}
		
		return false;
		
	}
	
	/**
	 * Loads the ad outside of quiet hours.
	 */
	@Override
	public void ETYjS()
	{
		// fetch the target ad config for this ad
		if (!fetchAdConfig())
			return;
		
		if (!isQuietHours())
			tryLoad(appContext);
		
	}
	
	/**
	 * Loads the ad if no load was started and the ad is switched on.
	 */
	@Override
	public void GFIEJ()
	{
		// fetch the target ad config for this ad
		if (!fetchAdConfig()) return;
		
		if (!startLoad())
		{
			if (isReady())
				tryLoad(appContext);
		}
		
	}
	
	
	@Override
	protected boolean isAdEnabled()
	{
		return isReady();
	}
	
	/**
	 * Loads the ad, with the quiet hours check when the context passes the check of {@link f#a}.
	 */
	@Override
	public void VcSAj()
	{
		// fetch the target ad config for this ad
		if (!fetchAdConfig())
			return;
		
		if (f.a(appContext))
		{
			if (!isQuietHours())
				tryLoad(appContext);
			
			return;
			
		}
		
		if (!startLoad())
		{
			if (isReady())
				tryLoad(appContext);
			
		}
		
	}
	
	@Override
	protected void onReady()
	{
		o.rtLVY().rtLVY((o.GFIEJ) this);
		o.rtLVY().rtLVY((o.wVgPr) this);
		o.rtLVY().rtLVY((o.OWrhG) this);
	}
	
	@Override
	protected void onAdFinished()
	{
		super.onAdFinished();
		if (isReady())
			startLoad();
	}
	
	@Override
	protected boolean tryLoad(Context context)
	{
		boolean success = super.tryLoad(context);
		
		if (success)
		{
			AdShownFlags.markShown(AdShownFlags.KEY_SPLASH_SHOWN);
		}
		
		return success;
	}
	
	
}
