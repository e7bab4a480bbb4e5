/*
 * Merges a new offline playlist action into the list of actions already pending, keeping the list
 * short. applyAction decides by the new action's status string. It either returns a new list,
 * returns the given list unchanged, or appends to the given list in place and returns it.
 */
package com.music.shared.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PlaylistOfflineActionStateMachine {
    public List<PlaylistOfflineAction> applyAction(List<PlaylistOfflineAction> actions, PlaylistOfflineAction action){
        // A null action leaves the pending list as it is, even when that list is itself null.
        if(action == null)return actions;
        try {
            // With nothing pending, the result is a new modifiable ArrayList holding only the new
            // action, so later update or rename calls can append to it.
            if (actions == null || actions.size() == 0) {
                List<PlaylistOfflineAction> result = new ArrayList<PlaylistOfflineAction>(Arrays.asList(action));
                return result;
            }
            if (action.getStatus().equals("delete")) {
                // deleting a playlist that was only created offline cancels both actions
                boolean foundCreateAction = false;
                for (PlaylistOfflineAction lastAction : actions) {
                    if (lastAction.getStatus().equals("create")) {
                        foundCreateAction = true;
                        break;
                    }
                }
                if (foundCreateAction) {
                    return new ArrayList<PlaylistOfflineAction>();
                }
                // With no pending create, the delete replaces everything: [update, rename] plus
                // delete gives [delete].
                List<PlaylistOfflineAction> result = new ArrayList<PlaylistOfflineAction>(Arrays.asList(action));
                return result;
            }
            // A create replaces every pending action and becomes the only entry.
            if(action.getStatus().equals("create")){
                List<PlaylistOfflineAction> result = new ArrayList<PlaylistOfflineAction>(Arrays.asList(action));
                return result;
            }
            if(action.getStatus().equals("update")){
                // The update is dropped if a delete, create or update is already pending: [create]
                // plus update returns [create]. Otherwise it is appended to the passed list, which
                // is changed in place: [rename] plus update gives [rename, update].
                for(PlaylistOfflineAction lastAction:actions){
                    if(lastAction.getStatus().equals("delete")||lastAction.getStatus().equals("create")||lastAction.getStatus().equals("update"))return actions;
                }
                actions.add(action);
                return actions;
            }
            if(action.getStatus().equals("rename")){
                // Follows the update rule with rename in place of update, so at most one rename is
                // kept: [update] plus rename gives [update, rename].
                for(PlaylistOfflineAction lastAction:actions){
                    if(lastAction.getStatus().equals("delete") || lastAction.getStatus().equals("create") || lastAction.getStatus().equals("rename"))return actions;
                }
                actions.add(action);
                return actions;
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        // Reached for any status other than the four handled above, and after any exception, such
        // as a null status string making equals throw a NullPointerException. In both cases all
        // pending actions are dropped and an empty list is returned.
        return new ArrayList<PlaylistOfflineAction>();
    }
}
