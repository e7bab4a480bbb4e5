/*
 * Abstract AsyncTaskLoader base that logs its lifecycle callbacks. From onStartLoading it forces a
 * background load when content has changed or no data is cached in mData. Subclasses supply
 * loadInBackground; onReleaseResources is an empty hook.
 */
package com.fendavex.music.activities.masterbase;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import com.music.shared.ioc.Factory;
import com.music.shared.logging.ILogger;
import com.music.shared.logging.ILoggerFactory;

public abstract class FendavexLoader<T> extends AsyncTaskLoader<T> {

	private ILogger log;
	
	public FendavexLoader(Context context) {
		super(context);
		log = Factory.resolve(ILoggerFactory.class).createLogger((Class<?>) FendavexLoader.class);
	}

	private T mData = null;
	
	@Override
	public void onCanceled(T data) {
		log.debug("on cancel loading");
		super.onCanceled(data);
	}

	protected void onReleaseResources(T data) {
	}

	@Override
	protected void onReset() {
		log.debug("On reset ");
		super.onReset();
	}

	@Override
	protected void onStartLoading() {
		log.debug("On start loading ...");
		super.onStartLoading();

		// takeContentChanged clears the changed flag as it reads it, so one content change forces
		// exactly one reload. A null mData also forces a load.
		if (takeContentChanged() || mData == null) {
			forceLoad();
		}
		
	}

	@Override
	protected void onStopLoading() {
		log.debug("On stop loading ... ");
		super.onStopLoading();
	}

}
