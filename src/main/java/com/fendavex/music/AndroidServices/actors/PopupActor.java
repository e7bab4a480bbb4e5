/*
 * Schedules in-app popups stored through the data layer. Registering saves a popup with its timing
 * rules. Each timer tick picks at most one due popup with the highest priority, records that it
 * was shown, and posts its name as a TextHolder on the bus from the main thread. Timing is tracked
 * in hours through lastDate, which also marks a popup never seen when it is 0. Ticks do nothing
 * while the user id is the empty UUID or BaseDialogFragment reports a popup already shown.
 */
package com.fendavex.music.AndroidServices.actors;

import android.os.Handler;
import android.os.Looper;

import com.fendavex.music.AndroidServices.audio.events.TextHolder;
import com.fendavex.music.common.BusProvider;
import com.fendavex.music.dialogs.Common.BaseDialogFragment;
import com.music.shared.Utils.TimeUtils;
import com.music.shared.Utils.TimerActorBase;
import com.music.shared.auxilliary.EmptyUUID;
import com.music.shared.dal.IMusicDataDal;
import com.music.shared.ioc.Factory;
import com.music.shared.model.PopupModel;
import com.music.shared.settings.IUserSettings;

import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

public class PopupActor extends TimerActorBase {

    private static IMusicDataDal dataDal = Factory.resolve(IMusicDataDal.class);
    private static IUserSettings userSettings = Factory.resolve(IUserSettings.class);

    public PopupActor() {
        super("PopUpMechanism");
    }

    @Override
    public TimerTask createTimerTask() {
        return new TimerTask() {
            @Override
            public void run() {
                showPendingPopups();
            }
        };
    }
    /*
     *  Initial period - the period in which the customer has not yet been shown the popup.
     *  Periodicity - After the Initial period has passed, the period between popup appearances.
     *  Maxtimes - the maximum numbers of times the user will see the popup (0 = never, -1 = unlimited).
     */
    public static void addPopup(String popupName,int iniPeriod, int periodicity, int maxTimes, int priority) {
        // A new popup starts unmet with lastDate 0, which isPopupDue treats as never seen.
        PopupModel pum = new PopupModel();
        pum.setInitialPeriod(iniPeriod);
        pum.setPeriodicity(periodicity);
        pum.setMaxTimes(maxTimes);
        pum.setPriority(priority);
        pum.setPopupName(popupName);
        pum.setMet(false);
        pum.setLastDate(0L);

        dataDal.addPopup(pum);
    }



    /**
     * Marks as met every pending popup whose name matches ignoring case; a name not among the
     * pending popups changes nothing.
     */
    public static void markPopupShown(String popName) {
        List<PopupModel> pums = dataDal.getPendingPopups();
        for (PopupModel p : pums) {
            if (p.getPopupName().equalsIgnoreCase(popName)) {
                p.setMet(true);
                dataDal.updatePopup(p);
            }
        }
    }

    /**
     * Searches all stored popups, not only pending ones, and matches names ignoring case.
     */
    public static boolean isPopupRegistered(String popName) {
        List<PopupModel> pums = dataDal.getPopups();
        for (PopupModel p : pums) {
            if (p.getPopupName().equalsIgnoreCase(popName)) {
                return true;
            }
        }
        return false;
    }

    private void showPendingPopups() {

        try {

            if (userSettings.getUserId().equals(EmptyUUID.emptyUuid())) {
                return;
            }

            _logger.info("isPopupShown: " + BaseDialogFragment.getIsPopupShown());
            if (BaseDialogFragment.getIsPopupShown()) {
                return;
            }
            // Only the popups from getPendingPopups are checked; isPopupDue may stamp and save
            // lastDate on some of them as a side effect.
            List<PopupModel> pums = dataDal.getPendingPopups();
            List<PopupModel> psd = new ArrayList<>();
            for (PopupModel p : pums ) {
                if (isPopupDue(p)) {
                    psd.add(p);
                }
            }

            if (psd.size() > 0) {
                showPopup(pickHighestPriorityPopup(psd));
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void showPopup(final PopupModel olp) {
        try {
            // Showing ends the initial period, so later appearances follow periodicity. Unlimited
            // popups (maxTimes -1) are not counted. The record is saved before the event is
            // posted.
            if (olp.isInitialPeriodMode()) {
                olp.setInitialPeriodMode(false);
            }
            if (olp.getMaxTimes() != -1) {
                olp.incrementCountTimes();
            }

            olp.setLastDate(TimeUtils.getCurrentDate().getTime());
            dataDal.updatePopup(olp);

            Handler mainHandler = new Handler(Looper.getMainLooper());
            Runnable myRunnable = new Runnable() {
                @Override
                public void run() {
                    TextHolder holder = new TextHolder();
                    holder.setText(olp.getPopupName());
                    BusProvider.getBus().post(holder);
                }
            };
            mainHandler.post(myRunnable);
        }  catch (Exception ex) {
            _logger.error("exception during initialize popup");
            ex.printStackTrace();
            // After a failure lastDate goes back to 0, so the next tick treats the popup as never
            // seen and, if it has an initial period, starts that period again.
            olp.setLastDate(0L);
            dataDal.updatePopup(olp);
        }
    }

    /**
     * Example with initialPeriod 48 and periodicity 24: the first tick only stamps lastDate. The
     * popup is due 48 hours later, and after showPopup stamps it again, every 24 hours until
     * countTimes reaches maxTimes. A maxTimes of 0 is never due.
     */
    private boolean isPopupDue(PopupModel p) {
        boolean ret = false;
        //prevent maxed out popups
        if (p.getMaxTimes() == -1 || p.getMaxTimes() > p.getCountTimes()) {
            //first time
            if (p.getLastDate() == 0) {
                p.setInitialPeriodMode(p.getInitialPeriod() != 0);
                if (p.getInitialPeriod() == 0) {
                    return true;
                } else {
                    p.setLastDate(new TimeUtils().getTime());
                    dataDal.updatePopup(p);
                    return false;
                }
            }
            if (p.isInitialPeriodMode()) {
                int elapsed = TimeUtils.toHours(TimeUtils.getDifference(new TimeUtils(p.getLastDate()), TimeUtils.getCurrentDate()));
                if (elapsed >= p.getInitialPeriod()) {
                    ret = true;
                }
            } else {
                int elapsed = TimeUtils.toHours(TimeUtils.getDifference(new TimeUtils(p.getLastDate()), TimeUtils.getCurrentDate()));
                if (elapsed >= p.getPeriodicity()) {
                    ret = true;
                }
            }
        }
        return ret;
    }

    /**
     * Starts from a placeholder with priority -999 and takes a popup only if its priority is
     * strictly higher. Ties go to the earlier popup in list order, and only priorities above -999
     * can be chosen.
     */
    private PopupModel pickHighestPriorityPopup(List<PopupModel> list) {
        PopupModel highest = new PopupModel();
        highest.setPriority(-999);
        for (PopupModel p: list) {
            if (p.getPriority() > highest.getPriority()) {
                highest = p;
            }
        }
        return highest;
    }



}
