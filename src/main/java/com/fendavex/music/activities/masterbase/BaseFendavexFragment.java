/*
 * Base fragment that resolves its data access object, logger and settings from Factory when it is
 * constructed, and owns one LoadingDialog for indeterminate progress. startIndeterminateProgress
 * creates the dialog lazily and shows it. dismissIndeterminateProgress hides it and drops the
 * reference, so the next start builds a new dialog.
 */
package com.fendavex.music.activities.masterbase;

import androidx.fragment.app.Fragment;

import com.fendavex.music.dialogs.LoadingDialog;
import com.music.shared.dal.IMusicDataDal;
import com.music.shared.ioc.Factory;
import com.music.shared.logging.ILogger;
import com.music.shared.logging.ILoggerFactory;
import com.music.shared.settings.ApplicationSettings;
import com.music.shared.settings.IPackageSettings;
import com.music.shared.settings.IPhoneSettings;
import com.music.shared.settings.IUserSettings;

public class BaseFendavexFragment extends Fragment
{
	public IMusicDataDal _musicDal;
	/**
	 * Holds the dialog only between a start and its dismiss; null means no dialog is showing.
	 */
	private LoadingDialog mLdDialog;
	
	protected ILogger log;
	public IUserSettings userSettings;
	protected IPackageSettings packageSettings;
	
	protected ApplicationSettings applicationSettings;
	
	protected IPhoneSettings _phoneSettings;
	
	public BaseFendavexFragment()
	{
		super();
		_musicDal = Factory.resolve(IMusicDataDal.class);
		log = Factory.resolve(ILoggerFactory.class).createLogger((Class<?>) PostLogedInFragment.class);
		userSettings = Factory.resolve(IUserSettings.class);
		packageSettings = Factory.resolve(IPackageSettings.class);
		applicationSettings = Factory.resolve(ApplicationSettings.class);
		_phoneSettings = Factory.resolve(IPhoneSettings.class);
	}
	
	public void dismissIndeterminateProgress()
	{
	
		try
		{
			// The null check makes repeated dismiss calls a no-op, and a failure inside dismiss is
			// logged rather than thrown to the caller.
			if(mLdDialog!=null )
			{
				mLdDialog.dismiss();
				mLdDialog = null;
			}
		}
		catch(Exception e)
		{
			log.error("dismissIndeterminateProgress", e);
		}
	}
	
	protected void startIndeterminateProgress() {

		// An existing dialog is reused, so several starts show the same dialog and one dismiss
		// hides it. The fragment must be attached, because getActivity() is passed to the dialog.
		if (mLdDialog == null)
			mLdDialog = new LoadingDialog(getActivity());

		mLdDialog.show();
	}
}
