/*
 * Uploads stored buffer-state records to the queue service on each timer run. sendBufferState
 * reads every record from the music data store and flattens each one into buffer items. It wraps
 * those items with session and device details from the settings and sends them in one request.
 * Only after an "ok" reply are the copied records marked sent and deleted, so a failed or rejected
 * send leaves them stored for the next run.
 */
package com.fendavex.music.AndroidServices.actors;

import com.music.shared.Utils.TimerActorBase;
import com.music.shared.dal.IMusicDataDal;
import com.music.shared.ioc.Factory;
import com.music.shared.model.application.BufferEntriesInfo;
import com.music.shared.model.application.BufferItem;
import com.music.shared.model.application.DbBufferStateInfo;
import com.music.shared.model.service.common.AjaxResult;
import com.music.shared.services.QueueService;
import com.music.shared.settings.IPhoneSettings;
import com.music.shared.settings.IUserSettings;

import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

public class BufferStateActor extends TimerActorBase{

    /**
     * Dependencies are resolved from Factory when the actor is constructed and are reused on every
     * run.
     */
    private IMusicDataDal musicDataDal = Factory.getInstance(IMusicDataDal.class);
    private IPhoneSettings phoneSettings = Factory.getInstance(IPhoneSettings.class);
    private IUserSettings userSettings = Factory.getInstance(IUserSettings.class);

    public BufferStateActor() {
        super("BufferStateActor");
    }

    /**
     * The returned task performs one send attempt each time it runs, and a fresh TimerTask object
     * is built on every call.
     */
    @Override
    public TimerTask createTimerTask() {
        return new TimerTask() {
            @Override
            public void run() {
                sendBufferState();
            }
        };
    }

    /**
     * Any exception in one attempt is printed and swallowed, so the timer task does not die. A
     * throw before the marking loop leaves every record unmarked for the next attempt.
     */
    private void sendBufferState()
    {
        try {
            // In offline mode the attempt ends before the store is read.
            if (userSettings.isOffline())
                return;

            List<DbBufferStateInfo> bufferEntries = musicDataDal.getBufferStates();
            // A null or empty list means there is nothing to send, so no request is made.
            if (bufferEntries != null && bufferEntries.size() > 0)
            {
                _logger.debug("Retrieved db buffer state log for sending");
                List<BufferItem> bufferItems = new ArrayList<BufferItem>();
                List<DbBufferStateInfo> copiedEntries = new ArrayList<DbBufferStateInfo>();

                BufferEntriesInfo bufferEntriesInfo = new BufferEntriesInfo();
                
                // If getSessionId() returned null, toString would throw here, and the outer catch
                // would abandon this run without sending.
                bufferEntriesInfo.setSessionid(userSettings.getSessionId().toString());
                bufferEntriesInfo.setDeviceid(phoneSettings.getDeviceId());
                bufferEntriesInfo.setModel(phoneSettings.getModel());
                bufferEntriesInfo.setManufacturer(phoneSettings.getManufacturer());
                bufferEntriesInfo.setOsversion(phoneSettings.getOsVersion());
                bufferEntriesInfo.setCarrier(phoneSettings.getCarrier());
                bufferEntriesInfo.setAppversion(phoneSettings.getAppVersion());
                bufferEntriesInfo.setOs(phoneSettings.getPlatform());
                bufferEntriesInfo.setLanguage(phoneSettings.getLanguage());

                // Entries whose items are copied are removed only after a confirmed send below.
                // An entry that throws is logged and skipped.
                for (DbBufferStateInfo entry : bufferEntries) {
                    try {
                        bufferItems.addAll(entry.toBufferItems());
                        copiedEntries.add(entry);
                    }
                    catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                // If every entry failed to convert, an empty array is still sent.
                BufferItem[] bufferItemsArray = bufferItems.toArray(new BufferItem[0]);
                bufferEntriesInfo.setEntries(bufferItemsArray);
                AjaxResult<String> result = new QueueService().sendBufferLogs(bufferEntriesInfo);
                // Success needs all three checks: a non-null result, no error flag, and a result
                // string equal to "ok" ignoring case, so "OK" or "Ok" also pass.
                if (result != null && !result.hasError() && result.getResult().equalsIgnoreCase("ok"))
                {
                    for (DbBufferStateInfo entry : copiedEntries) {
                        try {
                            // Marking is keyed by each copied record's track id. A failure for one
                            // id is printed, and the loop goes on to the rest.
                            musicDataDal.markBufferStatesSent(entry.getTrackId());
                        }
                        catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    // Deletion runs only after marking, so the sent flags set above decide which
                    // stored records are removed.
                    musicDataDal.deleteSentBufferStates();
                    _logger.debug("Buffer state log sent!");
                } 
            }   
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
