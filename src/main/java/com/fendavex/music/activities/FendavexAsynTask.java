/*
 * Runs a result-producing Func0 on an AsyncTask worker and hands the result to OnSuccess on the UI
 * thread. A TimeoutException from the task goes to OnTimeout and any other exception goes to
 * OnError, both called on the worker thread. Either failure clears OnSuccess, so onPostExecute
 * skips it. After OnSuccess runs, all four callbacks are dropped.
 */
package com.fendavex.music.activities;

import android.os.AsyncTask;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.music.shared.delegates.Action0;
import com.music.shared.delegates.Action1;
import com.music.shared.delegates.Func0;
import com.music.shared.ioc.Factory;
import com.music.shared.logging.ILogger;
import com.music.shared.logging.ILoggerFactory;

import java.util.concurrent.TimeoutException;

public class FendavexAsynTask<TResult> extends AsyncTask<Void, Void, TResult>
{

	private static ILogger _logger = Factory.get(ILoggerFactory.class).createLogger(FendavexAsynTask.class);
    private Func0<TResult> HeavyTask;
    private Action1<TResult> OnSuccess;
    private Action1<Exception> OnError;

	private Action0 OnTimeout;

	public FendavexAsynTask(Func0<TResult> heavyTask,Action1<TResult> onSuccess, Action1<Exception> onError, Action0 onTimeout)
	{
		super();

		HeavyTask 	= heavyTask;
		OnSuccess	= onSuccess;
		OnError		= onError;
		OnTimeout = onTimeout;
	}

	/**
	 * With no HeavyTask, doInBackground returns null and OnSuccess still receives null.
	 */
	@Override
	protected void onPostExecute(TResult result) {
		if(OnSuccess != null){
            try {
                OnSuccess.call(result);
            }catch (Exception e){
                // The inner try keeps failures during logging, such as result.toString() on a null
                // result, from escaping onPostExecute.
                try{
                    Log.d("Fendavex", "[FendavexAsyncTask] error on executing OnSuccess ");
                    Log.d("Fendavex", e.getMessage());
	                Log.d("Fendavex", result.toString());
	                e.printStackTrace();
	                Crashlytics.logException(e);
                }catch(Exception e2)
                {
                    e2.printStackTrace();
	                Crashlytics.logException(e2);
                }
            }
            finally
            {
                // Drops the references, so the finished task no longer holds the callbacks or
                // anything they capture.
                HeavyTask = null;
                OnTimeout = null;
                OnError   = null;
                OnSuccess = null;
            }
		}

		super.onPostExecute(result);
	}

	/**
	 * Each setter also records a Crashlytics breadcrumb.
	 */
	public void setOnError(Action1<Exception> OnError){
		this.OnError = OnError;
		Crashlytics.log("Async Error");
	}

	public void setOnTimeout(Action0 OnTimeout){
		this.OnTimeout = OnTimeout;
		Crashlytics.log("Async timeout");
	}

	@Override
    protected TResult doInBackground(Void... params)
    {
    	if(HeavyTask == null) return null;
    	
    	try
    	{
			return HeavyTask.call();
    	}
    	catch (TimeoutException e) {
			Crashlytics.logException(e);
			// Cleared on the worker thread before onPostExecute reads it, so a failed task never
			// reports success.
			OnSuccess = null;
			if(OnTimeout != null){
				try {
					OnTimeout.call();
				} catch (Exception e2) {
					_logger.error("[FendavexAsyncTask] error on executing on timeout " + e2);
				}
			}
		} catch (Exception e)      	
    	{
			Crashlytics.logException(e);
			OnSuccess = null;
    		_logger.error("[FendavexAsyncTask] error on executing heavyTask" + e);
    		if(OnError != null){
				try {
					OnError.call(e);
				} catch (Exception e2) {
					_logger.error("[FendavexAsyncTask] error on executing on error " + e2);
				}
			}
			
    	}
    	
    	return null;
    }
	
	@Override 
	protected void onProgressUpdate(Void... unused) 
	{
		super.onProgressUpdate(unused);
		
	}
}
