/*
 * Runs an Action0 on an AsyncTask worker and then OnSuccess on the UI thread. A TimeoutException
 * goes to OnTimeout and other exceptions go to OnError, both on the worker thread, and failures
 * inside callbacks are only logged. The setters let callbacks be swapped before execute.
 */
package com.fendavex.music.activities;

import android.os.AsyncTask;

import com.music.shared.delegates.Action0;
import com.music.shared.delegates.Action1;
import com.music.shared.ioc.Factory;
import com.music.shared.logging.ILogger;
import com.music.shared.logging.ILoggerFactory;

import java.util.concurrent.TimeoutException;

/**
 * OnSuccess is cleared on failure, so it does not run after a timeout or
 * error. Callbacks are never released.
 */
public class FendavexVoidAsyncTask extends AsyncTask<Void, Void, Void>
{

	/**
	 * Logs under the FendavexAsynTask class name.
	 */
	private static ILogger _logger = Factory.get(ILoggerFactory.class).createLogger(FendavexAsynTask.class);
    private Action0 HeavyTask;
    private Action0 OnSuccess;
    private Action1<Exception> OnError;
    private Action0 OnTimeout;


    public FendavexVoidAsyncTask(Action0 heavyTask, Action0 onSuccess, Action1<Exception> onError, Action0 onTimeout)
	{
		super();

		HeavyTask 	= heavyTask;
		OnSuccess	= onSuccess;
		OnError		= onError;
		OnTimeout 	= onTimeout;
	}

    /**
     * A setter only has effect if called before doInBackground reads the field.
     */
    public void setHeavyTask(Action0 heavyTask)
    {
    	this.HeavyTask = heavyTask;
    }

	public void setOnError(Action1<Exception> onError)
    {
    	OnError = onError;
    }

	public void setOnSuccess(Action0 onSuccess)
    {
    	OnSuccess = onSuccess;
    }

	public void setOnTimeout(Action0 onTimeout)
    {
    	OnTimeout = onTimeout;
    }

	@Override
    protected Void doInBackground(Void... params)
    {
    	// With no HeavyTask nothing fails, so OnSuccess still runs.
    	if(HeavyTask == null) return null;

    	try
    	{
			HeavyTask.call();
			return null;
    	}
    	catch (TimeoutException e) {
			if(OnTimeout != null){
				try {
					OnTimeout.call();
				} catch (Exception e2) {
					_logger.error("[FendavexVoidAsyncTask] error on executing on timeout " + e2);
				}
			}
		} catch (Exception e)
    	{
    		_logger.error("[FendavexVoidAsyncTask] error on executing heavyTask" + e);
    		if(OnError != null){
				try {
					OnError.call(e);
				} catch (Exception e2) {
					_logger.error("[FendavexVoidAsyncTask] error on executing on error " + e2);
				}
			}

    	}

    	// Reached only after a timeout or error, because a successful run returns inside the try.
    	OnSuccess = null;
    	return null;
    }

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		// Runs on the UI thread once doInBackground returns; OnSuccess is null if HeavyTask failed.
		if(OnSuccess != null){
			try {
				OnSuccess.call();
			} catch (Exception e2) {
				_logger.error("[FendavexVoidAsyncTask] error on executing OnSuccess ");
			}
		}
	}

}
