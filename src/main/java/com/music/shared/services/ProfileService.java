/*
 * Reads and edits user profiles: photo upload and removal, private and public profile data,
 * followers, following, top tracks, basic-info updates and email changes. Read calls place the
 * Settings session id in the query string and go through fetchResult or requestJson. The photo
 * upload goes through uploadFile, and the two updates send a JSON body with postJson. SERVICE
 * holds the shared profile endpoint prefix, though some methods spell the full path out. Every
 * method prints the stack trace and rethrows the exception unchanged.
 */
package com.music.shared.services;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.music.shared.model.UpdateUserInfo;
import com.music.shared.model.profile.UserInfo;
import com.music.shared.model.profile.UserPrivateInfo;
import com.music.shared.model.service.common.AjaxResult;
import com.music.shared.model.service.common.MobilePager;
import com.music.shared.model.service.musicstore.MobileFullTrack;

import java.io.File;
import java.lang.reflect.Type;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileService extends BaseService {

  /**
   * Joined to endpoint names by string concatenation before formatting, so SERVICE plus the
   * delete-photo path becomes one format string.
   */
  private static final String SERVICE = "/services/Mobile/ProfileService.svc";

  public ProfileService() {
    super();
  }

  /*
  Upload photo for profile
  * */
  public AjaxResult<String> uploadProfilePhoto(File file) {
    try {

      // The upload endpoint sits outside SERVICE, and uploadFile is given a 10000 timeout with no
      // TypeToken.
      String url = this.buildUrl(String.format("/services/Mobile/avatar/upload.ashx?sessionid=%s",
          Settings.getSessionId()));

      log.info("Upload user profile photo");

      return this.uploadFile(url, file, 10000);

    } catch (Exception ex) {
      ex.printStackTrace();
      throw ex;
    }
  }

  /*
  Delete photo from profile
  * */
  public AjaxResult<String> deleteProfilePhoto() {
    try {

      String url = this.buildUrl(String.format(SERVICE + "/delete-photo?sessionid=%s",
          Settings.getSessionId()));

      log.info("Delete user profile photo");


      Type type = new TypeToken<AjaxResult<String>>() {
      }.getType();

      return this.fetchResult(url, type);

    } catch (Exception ex) {
      ex.printStackTrace();
      throw ex;
    }
  }

  /*
  Get private profile info to edit
  * */
  public AjaxResult<UserPrivateInfo> getPrivateProfile() {
    try {

      String url = this.buildUrl(String.format(
          SERVICE + "/private-profile?sessionid=%s",
          Settings.getSessionId()));

      log.info("Get user private profile info");


      Type type = new TypeToken<AjaxResult<UserPrivateInfo>>() {
      }.getType();

      return this.fetchResult(url, type);

    } catch (Exception ex) {
      ex.printStackTrace();
      throw ex;
    }
  }


  public AjaxResult<MobilePager<UserInfo>> getFollowers(UUID ownerId, int offset, int page) {
    try {

      // The parameter named offset fills start and page fills offset, so getFollowers(id, 0, 20)
      // sends start=0&offset=20; a null ownerId sends an empty ownerid.
      String url = this.buildUrl(String.format("/services/Mobile/ProfileService.svc/followedby?sessionid=%s&start=%s&offset=%s&ownerid=%s",
          Settings.getSessionId(),
          offset,
          page,
          ownerId != null ? ownerId.toString() : ""));

      log.info("Get Followers");

      Type type = new TypeToken<AjaxResult<MobilePager<UserInfo>>>() {
      }.getType();

      return this.fetchResult(url, type);

    } catch (Exception ex) {
      ex.printStackTrace();
      throw ex;
    }
  }

  public AjaxResult<UserInfo> getProfile(UUID ownerId) {
    try {

      // ownerId.toString() throws NullPointerException on null, so unlike getFollowers this call
      // needs a non-null owner.
      String url = this.buildUrl(String.format("/services/Mobile/ProfileService.svc/profile?sessionid=%s&ownerid=%s",
          Settings.getSessionId(),
                      ownerId.toString()));

      log.info("Get user profile");

      Type type = new TypeToken<AjaxResult<UserInfo>>() {
      }.getType();

      return this.fetchResult(url, type);

    } catch (Exception ex) {
      ex.printStackTrace();
      throw ex;
    }
  }

  public AjaxResult<List<MobileFullTrack>> getTopTracks(UUID ownerId) {
    try {

      // ownerId is formatted directly, so null becomes the literal text null; the list is fetched
      // with requestJson and a 20000 timeout.
      String url = this.buildUrl(String.format("/services/Mobile/ProfileService.svc/usertoptracks" +
                      "?sessionid=%s&ownerid=%s",
              Settings.getSessionId(),
              ownerId));

      log.info("Get profile top tracks");

      Type type = new TypeToken<AjaxResult<List<MobileFullTrack>>>() {
      }.getType();

      return requestJson(url, 20000, type);

    } catch (Exception ex) {
      ex.printStackTrace();
      throw ex;
    }
  }

  public AjaxResult<MobilePager<UserInfo>> getFollowing(UUID ownerId, int offset, int page) {
    try {

      // Same mapping as getFollowers: offset fills start and page fills offset.
      String url = this.buildUrl(String.format(SERVICE + "/following?sessionid=%s&start=%s&offset=%s&ownerid=%s",
          Settings.getSessionId(),
          offset,
          page,
          ownerId != null ? ownerId.toString() : ""));

      log.info("Get Following");

      Type type = new TypeToken<AjaxResult<MobilePager<UserInfo>>>() {
      }.getType();

      return this.fetchResult(url, type);

    } catch (Exception ex) {
      ex.printStackTrace();
      throw ex;
    }
  }

  /*
  Update basic profile info
  * */
  public AjaxResult<String> updateBasicInfo(UpdateUserInfo basicInfo) {
    try {

      // No session id is added to the URL; the request body is whatever Gson serializes from
      // basicInfo.
      String url = this.buildUrl(SERVICE + "/updatebasicinfo");

      log.info("Update user profile " + url);

      Type type = new TypeToken<AjaxResult<String>>() {
      }.getType();

      Gson gson = new Gson();

      String jsonString = gson.toJson(basicInfo);

      // postJson takes url, body, result type and timeout in that order, unlike requestJson's url,
      // timeout, type.
      return this.postJson(url, jsonString, type, 20000);


    } catch (Exception ex) {
      ex.printStackTrace();
      throw ex;
    }
  }

  /**
   * JSONObject.put declares the checked JSONException, so it is listed in throws and can be
   * rethrown from the catch block.
   */
  public AjaxResult<String> changeEmail(String email) throws JSONException {
    try {

      // The session id travels in the JSON body alongside the email instead of in the query
      // string.
      JSONObject json = new JSONObject();

      json.put("email", email);
      // Calling toString() on the session id throws NullPointerException when it is null, whereas
      // String.format elsewhere would write the text null.
      json.put("sessionid", Settings.getSessionId().toString());

      String url = this.buildUrl(SERVICE + "/change-email");

      log.info("Update user email " + url);

      Type type = new TypeToken<AjaxResult<String>>() {
      }.getType();

      return this.postJson(url, json.toString(), type, 20000);

    } catch (Exception ex) {
      ex.printStackTrace();
      throw ex;
    }
  }
}
