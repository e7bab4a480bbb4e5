/*
 * Builds an equalizer and bass screen on top of the audio effects owned by the bound playback
 * service. FinishTask takes the Equalizer and BassBoost from the service, then initialiseScreen
 * clears the layout and builds one frequency label and one seek-bar row per band, and sets up the
 * bass bar and the on/off toggle. The preset spinner lists the effect's built-in presets followed
 * by a user entry, and the chosen position is saved as a preference, where "100" stands for the
 * user entry. Seek bars change the effect only while the equalizer is active, and any change by
 * hand saves every band position as the user preset. A receiver that is registered on resume and
 * unregistered on pause calls refresh when the reset action is broadcast.
 */
package com.fendavex.music.activities.settings_section.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.audiofx.BassBoost;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.fendavex.music.R;
import com.fendavex.music.activities.masterbase.PostLogedInActivity;
import com.fendavex.music.activities.masterbase.PostLogedInFragment;
import com.music.shared.auxilliary.Utils;
import com.music.shared.model.application.EqPresetInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class Equalizer extends PostLogedInFragment
{	
	/**
	 * Stores the spinner position as a string, or "100" for the user preset, whose real position
	 * is getNumberOfPresets().
	 */
	public static final String PREFERENCE_SELECTED_PRESET = "com.fendavex.music.Equalizer.PREFERENCE_SELECTED_PRESET";
	public static final String ACTION_EQUALIZER_RESET = "com.fendavex.music.Equalizer.ACTION_EQUALIZER_RESET";
	
	private android.media.audiofx.Equalizer _equalizer;
	private BassBoost _bassBoost;
	
	private BroadcastReceiver equalizerReceiver = new BroadcastReceiver()
	{		
		@Override
		public void onReceive(Context arg0, Intent intent)
		{
			try
			{
				// The empty check means equalsIgnoreCase is never called on a null action.
				if(!Utils.isNullOrEmpty(intent.getAction()) && intent.getAction().equalsIgnoreCase(ACTION_EQUALIZER_RESET))
				{
					refresh();
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}			
		}
	};

	/**
	 * Fills the spinner with the built-in preset names plus the user entry, then selects the saved
	 * choice; the selection listener then moves the band seek bars to match.
	 */
	private void equalizeSound()
	{
		try
		{
			List<String> presets = new ArrayList<String>();
			
			// The adapter wraps this same list, so names added below are present once setAdapter
			// runs.
			ArrayAdapter<String> presetsAdapter = new ArrayAdapter<String>(getActivity(), R.layout.simple_spinner_textview, presets);
			presetsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

			final Spinner presetSpinner = (Spinner) getActivity().findViewById(R.id.spinner);

			// Built-in presets take positions 0 to n-1, so the user entry ends up at position n,
			// which equals getNumberOfPresets().
			for (short i = 0; i < _equalizer.getNumberOfPresets(); i++)
			{
				presets.add(_equalizer.getPresetName(i));
			}
			presets.add(getString(R.string.user));

			presetSpinner.setAdapter(presetsAdapter);
			presetSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
			{
				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id)
				{
					try 
					{
						// The last entry is the user-defined preset
						if (position == _equalizer.getNumberOfPresets())
						{
							EqPresetInfo userPreset = userSettings.getEqPreset();
							
							if(userPreset == null)
							{
								// With no saved user preset, a new one sized to the band count is
								// created and stored.
								userPreset = new EqPresetInfo(_equalizer.getNumberOfBands());
								userSettings.setEqPreset(userPreset);
							}
							
							// Each band's seek bar has the band index as its view id, as set in
							// setupEqualizerFxAndUI; the stored values are seek-bar progress
							// offsets, not levels.
							for (short i = 0; i < _equalizer.getNumberOfBands(); i++)
							{
								((SeekBar)getActivity().findViewById(i)).setProgress(userPreset.getBandLevels().get(i));
							}
							userSettings.setPreference(PREFERENCE_SELECTED_PRESET, "100");
						} else {
							// When the equalizer is off, the preset is only recorded; the bars
							// then show whatever levels the effect holds now.
							if(userSettings.isEqualizerActive())
								_equalizer.usePreset((short) position);
							userSettings.setPreference(PREFERENCE_SELECTED_PRESET, String.valueOf(position));

							short numberOfBands = _equalizer.getNumberOfBands();
							// Progress is the level minus the lower bound. Example: with a range
							// of -1500..1500 mB and a level of 300 mB, progress is 1800.
							final short lowerEqualizerBandLevel = _equalizer.getBandLevelRange()[0];

							for (short i = 0; i < numberOfBands; i++)
							{
								((SeekBar)getActivity().findViewById(i)).setProgress(_equalizer.getBandLevel(i) - lowerEqualizerBandLevel);
							}
						}	
					} 
					catch (Exception e) 
					{
						e.printStackTrace();
					}
						
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent)
				{
				}
			});
			// The default "0" selects the first built-in preset; a value that is not a number
			// makes parseShort throw, which is caught below.
			short selectedPresetIndex = Short.parseShort(userSettings.getPreference(PREFERENCE_SELECTED_PRESET, "0"));

			// A stored value of 100 stands for the user-defined preset
			presetSpinner
					.setSelection(selectedPresetIndex == 100 ? _equalizer.getNumberOfPresets()
							: selectedPresetIndex);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * The layout is cleared first, so calling this again rebuilds the band rows instead of adding
	 * a second set.
	 */
	private void initialiseScreen()
	{
		try
		{
			LinearLayout container = (LinearLayout) getActivity().findViewById(R.id.equalizerLayout);
			container.removeAllViews();
			setupEqualizerFxAndUI();
			setupBassFX();

			((ToggleButton) getActivity().findViewById(R.id.btnActivateEq)).setChecked(userSettings.isEqualizerActive());
			((ToggleButton) getActivity().findViewById(R.id.btnActivateEq)).setOnCheckedChangeListener(
			(buttonView, isChecked) -> {
				try 
				{				
					// Enables or disables every leaf view under the container except the toggle
					// itself, so the toggle stays usable.
					toggleActiveStatus((ViewGroup)getActivity().findViewById(R.id.container), isChecked);
					getActivity().findViewById(R.id.spinner).setEnabled(isChecked);
					((TextView)getActivity().findViewById(R.id.txtEqualizerTitle)).setTextColor(isChecked ? getResources().getColor(R.color.primary_text) : getResources().getColor(R.color.offline_bar));
					((TextView)getActivity().findViewById(R.id.txtBassTitle)).setTextColor(isChecked ? getResources().getColor(R.color.primary_text) : getResources().getColor(R.color.offline_bar));
					userSettings.setEqualizerActive(isChecked);
					if (!isChecked) 
					{
						// Turning the equalizer off resets the effect to preset 0 and the bass
						// strength to 50; the stored user preset and bass setting are kept.
						_equalizer.usePreset((short) 0);
						if(_bassBoost.getStrengthSupported())
							_bassBoost.setStrength((short) 50);
					} 
					// The service reapplies the settings only when it is bound.
					if(getIsBound())
						getBoundService().applyEqualizerSettings();
				} catch (Exception e) {
					e.printStackTrace();
				}
			});
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Seek-bar progress is passed directly to BassBoost as the strength, and it is also saved as
	 * the last bass setting.
	 */
	private void setupBassFX()
	{
		try
		{
			SeekBar bassSeekBar = (SeekBar)getActivity().findViewById(R.id.seekBass);
			bassSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {				
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					
				}
				
				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
		
				}
				
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					try {
						if(userSettings.isEqualizerActive())
						{
							_bassBoost.setStrength((short) progress);
							userSettings.setLastBassSetting((short) progress);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			
			// The bar is disabled when the device does not support setting the strength or when
			// the equalizer is off.
			if(_bassBoost.getStrengthSupported() && userSettings.isEqualizerActive())
				bassSeekBar.setProgress(userSettings.getLastBassSetting());
			else
				bassSeekBar.setEnabled(false);
		}
		catch (Exception e)
		{
			e.printStackTrace();			
		}
	}

	private void setupEqualizerFxAndUI()
	{
		try
		{
			LinearLayout equalizerLayout = (LinearLayout) getActivity().findViewById(R.id.equalizerLayout);

			final short numberOfBands = _equalizer.getNumberOfBands();
			
			// The band level range is in millibels, as index 0 = minimum and index 1 = maximum.
			final short lowerEqualizerBandLevel = _equalizer.getBandLevelRange()[0];
			final short upperEqualizerBandLevel = _equalizer.getBandLevelRange()[1];

			for (int i = 0; i < numberOfBands; i++, i=(short)i)
			{
				final int equalizerBandIndex = i;

				final TextView equalizerBandFrequency = new TextView(getActivity());
				LayoutParams layoutParams = new LayoutParams(
						LayoutParams.FILL_PARENT,
						LayoutParams.WRAP_CONTENT);
				layoutParams.setMargins(0, Utils.scaleRound(getResources().getDisplayMetrics().density, 5), 0, 0);
				equalizerBandFrequency.setLayoutParams(layoutParams);
				equalizerBandFrequency.setGravity(Gravity.CENTER_HORIZONTAL);
				// getCenterFreq returns milliHertz, so integer division by 1000 gives Hz. Example:
				// 60000 becomes "60 Hz".
				equalizerBandFrequency.setText(_equalizer.getCenterFreq((short)equalizerBandIndex) / 1000 + " Hz");
				equalizerBandFrequency.setTypeface(Utils.loadTypeface(getActivity(), "light"));
				equalizerBandFrequency.setTextColor(getResources().getColorStateList(R.color.eq_freq_text_color));
				equalizerBandFrequency.setEnabled(userSettings.isEqualizerActive());
				
				equalizerLayout.addView(equalizerBandFrequency);

				LinearLayout seekBarRowLayout = new LinearLayout(getActivity());
				seekBarRowLayout.setOrientation(LinearLayout.HORIZONTAL);

				TextView lowerEqualizerBandLevelTextView = new TextView(getActivity());
				lowerEqualizerBandLevelTextView
						.setLayoutParams(new ViewGroup.LayoutParams(
								ViewGroup.LayoutParams.WRAP_CONTENT,
								ViewGroup.LayoutParams.WRAP_CONTENT));
				// Dividing millibels by 100 gives whole dB. Example: -1500 becomes "-15 dB".
				lowerEqualizerBandLevelTextView.setText(lowerEqualizerBandLevel / 100 + " dB");
				lowerEqualizerBandLevelTextView.setTextColor(getResources().getColor(R.color.mini_album_secondary_text));
				lowerEqualizerBandLevelTextView.setEnabled(userSettings.isEqualizerActive());

				TextView upperEqualizerBandLevelTextView = new TextView(getActivity());
				upperEqualizerBandLevelTextView.setLayoutParams(new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				upperEqualizerBandLevelTextView.setText(upperEqualizerBandLevel / 100 + " dB");
				upperEqualizerBandLevelTextView.setTextColor(getResources().getColor(R.color.mini_album_secondary_text));
				upperEqualizerBandLevelTextView.setEnabled(userSettings.isEqualizerActive());

				LayoutParams layoutParams1 = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
				layoutParams1.weight = 1;
				SeekBar seekBar = (SeekBar) getActivity().getLayoutInflater().inflate(R.layout.akz_seekbar, null);
				// The band index becomes the view id, which lets the preset and user-preset code
				// find the bar with findViewById(i).
				seekBar.setId(equalizerBandIndex);
				seekBar.setLayoutParams(layoutParams1);
				// Progress 0 maps to the lowest level. Example: a range of -1500..1500 gives a max
				// of 3000.
				seekBar.setMax(upperEqualizerBandLevel - lowerEqualizerBandLevel);
				seekBar.setProgress(_equalizer.getBandLevel((short)equalizerBandIndex) - lowerEqualizerBandLevel);
				seekBar.setEnabled(userSettings.isEqualizerActive());
				seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
				{

					public void onProgressChanged(SeekBar seekBar2, int progress, boolean fromUser)
					{
						// The level is recovered by adding the lower bound back, so progress 1800
						// becomes 300 mB with a lower bound of -1500.
						if(userSettings.isEqualizerActive())
							_equalizer.setBandLevel((short) equalizerBandIndex, (short) (progress + lowerEqualizerBandLevel));
						// setProgress calls made by code pass fromUser as false, so picking a
						// preset does not overwrite the user preset.
						if (fromUser) 
						{
							// A manual change turns the current band levels into the user preset
							try
							{
								EqPresetInfo preset = userSettings.getEqPreset();
								
								if(preset == null)
									preset = new EqPresetInfo();
								
								// The user preset is rebuilt from the current progress of every
								// band bar, not from millibel levels.
								preset.setBandLevels(new Vector<Integer>());
								for (short i = 0; i < _equalizer.getNumberOfBands(); i++)
								{
									preset.getBandLevels().add(((SeekBar)getActivity().findViewById(i)).getProgress());
								}
								userSettings.setEqPreset(preset);
								// The "100" marker and the spinner change below move the selection
								// to the user entry.
								userSettings.setPreference(PREFERENCE_SELECTED_PRESET, "100");
	
								((Spinner) getActivity().findViewById(R.id.spinner)).setSelection(_equalizer.getNumberOfPresets(), false);
							} 
							catch (Exception e) 
							{
								e.printStackTrace();
							}
						}
					}

					public void onStartTrackingTouch(SeekBar seekBar) {}

					public void onStopTrackingTouch(SeekBar seekBar){}
				});
				seekBarRowLayout.addView(lowerEqualizerBandLevelTextView);
				seekBarRowLayout.addView(seekBar);
				seekBarRowLayout.addView(upperEqualizerBandLevelTextView);
				equalizerLayout.addView(seekBarRowLayout);
				equalizeSound();
			}
					
		}
		catch (Exception e)
		{
			e.printStackTrace();
			}
	}
	
	/**
	 * Walks the whole view tree, recursing into groups and changing only leaf views.
	 */
	private void toggleActiveStatus(ViewGroup vg, boolean isEnabled)
	{
		try
		{			
			for (int i = 0; i < vg.getChildCount(); i++)
			{
				if(vg.getChildAt(i) instanceof ViewGroup)
					toggleActiveStatus((ViewGroup) vg.getChildAt(i), isEnabled);
				else if(vg.getChildAt(i).getId() != R.id.btnActivateEq)
					vg.getChildAt(i).setEnabled(isEnabled);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	@Override
	protected Object DoHeavyTask()
	{
		// There is no background work to do; all setup happens in FinishTask.
		return true;
	}

	@Override
	protected void FinishTask(Object result)
	{
		super.FinishTask(result);
		try {
			// When the service is not bound, the effect fields keep their earlier values, which
			// are null on first use; any failure in initialiseScreen is caught inside it.
			if (getIsBound()) {
				_equalizer = getBoundService().getEqualizer();
				_bassBoost = getBoundService().getBassBoost();
			}
			initialiseScreen();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{

		super.onActivityCreated(savedInstanceState);
		((PostLogedInActivity)getActivity()).setFendavexActionBarTitle(getString(R.string.equalizer));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.f_equalizer, null);

		return view;
	}
	
	@Override
	public void onDestroy()
	{
		try
		{
			_bassBoost = null;
			_equalizer = null;
			// The settings references are cleared along with the effects when the fragment is
			// destroyed.
			userSettings = null;
			packageSettings = null;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		super.onDestroy();
	}
	
	@Override
	public void onPause()
	{
		try
		{
			// Matches the registration in onResume; unregistering a receiver that is not
			// registered throws, and that is caught here.
			getActivity().unregisterReceiver(equalizerReceiver);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		super.onPause();
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		try
		{
			// Only the reset action passes this filter, which matches the action check in
			// onReceive.
			getActivity().registerReceiver(equalizerReceiver , new IntentFilter(ACTION_EQUALIZER_RESET));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
