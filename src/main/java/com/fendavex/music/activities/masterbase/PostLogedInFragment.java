/*
 * Base fragment for logged-in screens. Each onStart calls refresh, which shows the loading dialog
 * and runs DoHeavyTask through FendavexAsynTask; the task's callbacks route to FinishTask, onError
 * or onTimeout. While the fragment is active, errors and timeouts check connectivity and may show
 * a no-connection dialog. Offline state is cached in IsUserOfflineOrNoInternet and re-read at
 * create and resume, and on a local connectivity broadcast whose receiver is registered from
 * onResume to onPause. The listener methods start generated radio or station playback through
 * PlayActions and refuse in offline mode. Access to the player service is delegated to the host
 * PostLogedInActivity.
 */
package com.fendavex.music.activities.masterbase;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fendavex.music.AndroidServices.audio.PlayerService;
import com.fendavex.music.R;
import com.fendavex.music.activities.FendavexAsynTask;
import com.fendavex.music.activities.queue_section.QueueActivity;
import com.fendavex.music.common.MainApplication;
import com.fendavex.music.common.library.PlayActions;
import com.fendavex.music.common.CustomToastFactory;
import com.fendavex.music.dialogs.NoConnectionDialogFragment;
import com.music.shared.auxilliary.Utils;
import com.music.shared.delegates.Action0;
import com.music.shared.delegates.Action1;
import com.music.shared.delegates.Func0;
import com.music.shared.ioc.Factory;
import com.music.shared.logging.ILoggerFactory;
import com.music.shared.model.application.GenreInfo;
import com.music.shared.model.application.radio.RadioInfo;
import com.music.shared.model.application.radio.StationInfo;
import com.music.shared.model.service.common.AjaxResult;
import com.music.shared.services.RadioService;
import com.music.shared.settings.IPackageSettings;
import com.music.shared.settings.IUserSettings;

import java.util.List;

public class PostLogedInFragment <T> extends BaseFendavexFragment implements IBaseFragmentListener {

	/**
	 * True from onStop until the next onResume; during that window errors and timeouts only log.
	 */
	private boolean IsStopped = false;
	/**
	 * A static lock, so every instance of this fragment shares it when opening the connectivity
	 * dialog.
	 */
	private final static String Notifylock="ncr";
	
	/**
	 * Cached offline flag compared against the current setting to detect changes.
	 */
	protected boolean IsUserOfflineOrNoInternet;
	
	/**
	 * The task's result goes to FinishTask, its Exception callback to onError, and its Action0
	 * callback to onTimeout.
	 */
	private void runRefresh(Integer delayMillis)
	{
		new FendavexAsynTask<T>(new Func0<T>() {

			@Override
			public T call() {
				try {
					// A null delay means no wait; otherwise the call sleeps before doing the work.
					// An interruption is printed and the work runs anyway.
					if (delayMillis != null) {
						Thread.sleep(delayMillis);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return DoHeavyTask();
			}
		}, new Action1<T>() {

			@Override
			public void call(T value) {
				FinishTask(value);
			}
		}, new Action1<Exception>() {

			@Override
			public void call(Exception error) {
				onError(error);
			}
		}, new Action0() {

			@Override
			public void call() {
				onTimeout();
			}
		}
		).execute();
	}
		
	/**
	 * The base returns null, so FinishTask receives null unless a subclass overrides this.
	 */
	protected T DoHeavyTask() {
		return null;
	}
	
	/**
	 * An override that does not call super leaves the loading dialog showing.
	 */
	protected void FinishTask(T result)
	{
		dismissIndeterminateProgress();
	}
	
	protected void showConnectivityPopup() {
		dismissIndeterminateProgress();
		// The activity is captured now, so the toast branch still has a context if getActivity()
		// returns null when the action runs.
		final FragmentActivity hostActivity = getActivity();

		runOnUiThread(new Action0() {

			@Override
			public void call() {
				
					synchronized (PostLogedInFragment.Notifylock) {
						// Attached: mark an open dialog on the host and show the dialog. Detached:
						// fall back to a toast on the captured activity.
						if(getActivity()!=null)
						{
							setHasOpenDialog(true);
							
							(new NoConnectionDialogFragment()).show(getActivity().getSupportFragmentManager(), "NoConnectionDialogFragment");
						}
						else
						{
							CustomToastFactory.createCustomToast(hostActivity, hostActivity.getString(R.string.noInternetMsg), Toast.LENGTH_SHORT).show();
						}
					}
				
			}
		});

	}
	
	/**
	 * Shows progress, then refreshes after delayMillis; null runs without delay.
	 */
	public void refresh(Integer delayMillis)
	{
		startIndeterminateProgress();
		runRefresh(delayMillis);
	}
	
	public void refresh(boolean... timeout)
	{
		// refresh() with no arguments shows progress; refresh(true) skips it, so refresh(false)
		// still shows it.
		if(timeout == null || timeout.length ==0 || !timeout[0])
			startIndeterminateProgress();
		
		runRefresh(null);
	}
	
	public void onSuccess()
	{
		dismissIndeterminateProgress();
	}
	
	/**
	 * The dialog is dismissed first. The connectivity check runs only when the fragment is neither
	 * being removed nor stopped.
	 */
	public void onTimeout() {
		
		dismissIndeterminateProgress();

		if (isRemoving() || IsStopped) {
			log.debug("fragment in stop state");
		} else {
			checkConnectivity();
		}
	}
	
	protected void checkConnectivity()
	{
		// A user already offline gets no connectivity popup.
		if(userSettings.isUserOffline())
		{
			return ;
		}
		
		// When isInternetAvailable returns false, the popup is shown.
		boolean wifiOnly = userSettings.isInternetAvailable();
		if(!wifiOnly)
		{
			showConnectivityPopup();
		}
		
	}
	
	/**
	 * Same flow as onTimeout, with an extra debug log before the connectivity check.
	 */
	public void onError(Exception error) {
		
		dismissIndeterminateProgress();

		if (isRemoving() || IsStopped) {
			log.debug("fragment in stop state");
		} else {
			log.debug("base fragment on error!");
			checkConnectivity();
		}
	}
	
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Each dependency is resolved again only when it is null.
		if(userSettings == null)
		{
			userSettings = Factory.resolve(IUserSettings.class);
		}
		
		if(packageSettings == null)
		{
			packageSettings = Factory.resolve(IPackageSettings.class);
		}
		
		if(log == null)
		{
			log = Factory.resolve(ILoggerFactory.class).createLogger((Class<?>) PostLogedInFragment.class);
		}
		
		// Caches the offline state at creation so onResume can detect a change that happened while
		// paused.
		IsUserOfflineOrNoInternet = userSettings.isOffline().booleanValue();
	}
	
	public void updateFragmentOnOfflineModeChange()
	{
		IsUserOfflineOrNoInternet = userSettings.isOffline().booleanValue();
	}
	
	/**
	 * IsStopped is cleared before anything else, so callbacks from this point on may check
	 * connectivity again.
	 */
	public void onResume()
	{
		IsStopped = false;
		log.debug("OnResume started");
		super.onResume();
		
		// Re-syncs only when the cached flag differs from the current setting.
		if(IsUserOfflineOrNoInternet != userSettings.isOffline().booleanValue())
		{
			updateFragmentOnOfflineModeChange();
		}
		
		// Registered here and unregistered in onPause, so broadcasts are handled only while the
		// fragment is resumed.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mLocalConnectivityChangeMessageReceiver,
		      new IntentFilter("local-intent-connectivity-changed"));
	}
	
	private BroadcastReceiver mLocalConnectivityChangeMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing "online" extra counts as online.
			boolean isOnline = intent.getBooleanExtra("online", true);
			// Example: cached false (online) and online=false gives !isOnline true; the values
			// differ, so an update runs. Matching values do nothing.
			if(IsUserOfflineOrNoInternet != !isOnline)
			{
				getActivity().runOnUiThread(()->{
					updateFragmentOnOfflineModeChange();
				});
				
				// The flag is re-read from userSettings, not taken from the intent. It is set
				// right away on the receiving thread while the update is posted to the UI thread.
				IsUserOfflineOrNoInternet = userSettings.isOffline().booleanValue();
			}
			
		}
	};
	
	/**
	 * Requires the host to be a PostLogedInActivity.
	 */
	public PlayerService getBoundService() {
		return ((PostLogedInActivity) getActivity()).getBoundService();
	}
	
	public boolean getIsBound() {
		// Returns false when detached instead of reaching the host.
		return getActivity() != null && ((PostLogedInActivity) getActivity()).getIsBound();
	}
	
	public void onPause()
	{
		try {
			// Unregister errors are logged, so super.onPause still runs.
			LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mLocalConnectivityChangeMessageReceiver);
		} catch (Exception e) {
			log.error("error on unregister OnConnectionStatusChange", e);
		}
		super.onPause();
		
	}
	
	public void onStop()
	{
		super.onStop();
		IsStopped = true;
		
	}
	
	
	public void onStart()
	{
		super.onStart();
		
		// Every start, including a return from the background, triggers a refresh with the loading
		// dialog.
		onAfterStart();
	}
	
	public void onAfterStart() {
		refresh();
	}
	
	/**
	 * A detached fragment drops the action silently. An action that throws is logged on the UI
	 * thread.
	 */
	public void runOnUiThread(final Action0 act) {

		if (getActivity() == null) {
			return;
		}

		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				try {
					if (act != null)
						act.call();
				} catch (Exception e) {
					log.error("PostLogedInFragment run on ui", e);
				}
			}
		});
	}

	@Override
	public void onShowHideMiniPlayer(boolean show) {

		// Only show=true does anything; false is ignored.
		if(show)
			((PostLogedInActivity) getActivity()).handlePlayerOnScroll(-1, 0);
	}


	@Override
	public void onStartProgress() {

		startIndeterminateProgress();
	}

	@Override
	public void onStopProgress() {
		dismissIndeterminateProgress();
	}

	@Override
	public void onStartRadio(final String type, final String parameter) {
		if (userSettings.isOffline()) {
			CustomToastFactory.createCustomToast(getActivity(), getString(R.string.actionNotAvailableInOfflineMode), Toast.LENGTH_SHORT).show();
		} else {
			startRadio(type, parameter);
		}
	}

	/**
	 * The dialog is shown before the task runs. The success, error and timeout callbacks each
	 * dismiss it.
	 */
	private void startRadio(final String seedType, final String seedId) {
		try {
			startIndeterminateProgress();
			FendavexAsynTask<AjaxResult<RadioInfo>> task = new FendavexAsynTask<AjaxResult<RadioInfo>>(
					new Func0<AjaxResult<RadioInfo>>() {
						@Override
						public AjaxResult<RadioInfo> call() {
							return new RadioService().generateRadio(seedType,
									seedId, 15);
						}
					}, new Action1<AjaxResult<RadioInfo>>() {
						@Override
						public void call(AjaxResult<RadioInfo> value) {
							try {
								String errorMessage = null;
								// Plays only when the result holds at least one track; a null
								// result, a null payload or an empty track list shows
								// radioStartErrorMsg.
								if (value != null && value.getResult() != null
										&& value.getResult().getTracks().size() > 0) {
									PlayActions actions = new PlayActions();
									actions.playRadio(((PostLogedInActivity) (getActivity())),
											value.getResult());
								} else {
									errorMessage = getString(R.string.radioStartErrorMsg);
								}
								if (!Utils.isNullOrEmpty(errorMessage)) {
									CustomToastFactory
											.createCustomToast(getActivity(),
													errorMessage,
													Toast.LENGTH_LONG).show();
								}

								// Inside QueueActivity the host finishes after the attempt,
								// whether playback started or not.
								if (getActivity() instanceof QueueActivity) {
									getActivity().finish();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							// Outside the try, so the dialog closes even when playback or the
							// toast throws.
							dismissIndeterminateProgress();
						}
					}, new Action1<Exception>() {
						@Override
						public void call(Exception value) {
							dismissIndeterminateProgress();

							CustomToastFactory.createCustomToast(getActivity(),
									getString(R.string.generalError), Toast.LENGTH_LONG)
									.show();
						}
					}, new Action0() {
						@Override
						public void call() {
							dismissIndeterminateProgress();
						}
					});
			task.execute();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onStartRadioStation(StationInfo station) {
		if (userSettings.isOffline()) {
			CustomToastFactory.createCustomToast(getActivity(), getString(R.string.actionNotAvailableInOfflineMode),
					Toast.LENGTH_SHORT).show();
		} else {
			startRadioStation(station);
		}
	}
	
	private void startRadioStation(StationInfo station) {
		try {
			// A station needs at least one stream; otherwise a no_streaming toast is shown.
			if (station != null && station.getStreams() != null && station.getStreams().length > 0) {
				PlayActions actions = new PlayActions();
				actions.playStation(((PostLogedInActivity) (getActivity())), station);
			} else {
				Toast.makeText(getActivity(), getResources().getString(R.string.no_streaming), Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	protected void sendAnalyticsActionEvent(String category, String action, String label)
	{
		try {
			MainApplication application = (MainApplication) MainApplication
					.getAppContext();
			// Each event is sent with value 1L. A failure, such as the application context not
			// being a MainApplication, is printed and ignored.
			application.trackEvent(category, action, label, 1L);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void setHasOpenDialog(boolean openDialog) {
		// Forwards only when the host is a PostLogedInActivity or a subclass of it; getActivity()
		// must not be null.
		if (PostLogedInActivity.class.isAssignableFrom(getActivity()
				.getClass())) {
			((PostLogedInActivity) getActivity())
					.setHasOpenDialog(openDialog);
		}
	}
	
	/**
	 * No-op in the base; it does nothing unless overridden.
	 */
	public void onGenresSelected(List<GenreInfo> genres) {
	}
}
