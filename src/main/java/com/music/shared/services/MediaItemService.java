/*
 * Fetches compact album, artist, playlist and track records from the campaign media-items
 * endpoints. Each method puts the caller's id into the query, resolves the path with buildUrl,
 * logs the full URL, and passes a TypeToken-built Gson Type to fetchResult; none of these requests
 * carries a session id. Exceptions have their stack trace printed and are rethrown.
 */
package com.music.shared.services;

import com.google.gson.reflect.TypeToken;
import com.music.shared.model.application.campaign.SimpleAlbumInfo;
import com.music.shared.model.application.campaign.SimpleArtistInfo;
import com.music.shared.model.application.campaign.SimplePlaylistInfo;
import com.music.shared.model.application.campaign.SimpleTrackInfo;
import com.music.shared.model.service.common.AjaxResult;

import java.lang.reflect.Type;

public class MediaItemService extends BaseService {

  public MediaItemService() {
  }

  public AjaxResult<SimpleAlbumInfo> getSimpleAlbumInfo(String id) {
    try {
      // id is inserted unencoded and unchecked, so a null id sends the literal text id=null and
      // any reserved characters reach the query as they are.
      String url = buildUrl(
          String.format("/services/mobile/campaign/mediaitemsservice.svc/album?id=%s", id));

      // The logged line includes the complete request URL.
      log.info("Get simple album info :" + url);

      Type type = new TypeToken<AjaxResult<SimpleAlbumInfo>>() {
      }.getType();

      AjaxResult<SimpleAlbumInfo> res = fetchResult(url, type);

      return res;
    } catch (Exception ex) {
      ex.printStackTrace();

      throw ex;
    }
  }

  public AjaxResult<SimpleArtistInfo> getSimpleArtistInfo(String id) {
    try {
      // Same unencoded id handling as the album lookup, aimed at the artist endpoint.
      String url = buildUrl(
          String.format("/services/mobile/campaign/mediaitemsservice.svc/artist?id=%s", id));

      log.info("Get simple artist info :" + url);

      Type type = new TypeToken<AjaxResult<SimpleArtistInfo>>() {
      }.getType();

      AjaxResult<SimpleArtistInfo> res = fetchResult(url, type);

      return res;
    } catch (Exception ex) {
      ex.printStackTrace();

      throw ex;
    }
  }

  public AjaxResult<SimplePlaylistInfo> getSimplePlaylistInfo(String id) {
    try {
      // Same pattern as the album lookup, with the playlist endpoint and a SimplePlaylistInfo
      // result.
      String url = buildUrl(String.format("/services/mobile/campaign/mediaitemsservice.svc/playlist?id=%s", id));

      log.info("Get simple playlist info :" + url);

      Type type = new TypeToken<AjaxResult<SimplePlaylistInfo>>() {
      }.getType();

      AjaxResult<SimplePlaylistInfo> res = fetchResult(url, type);

      return res;
    } catch (Exception ex) {
      ex.printStackTrace();

      throw ex;
    }
  }

  public AjaxResult<SimpleTrackInfo> getSimpleTrackInfo(String id) {
    try {
      // Same pattern again for the track endpoint; the id is not validated before the request.
      String url = buildUrl(
          String.format("/services/mobile/campaign/mediaitemsservice.svc/track?id=%s", id));

      log.info("Get simple track info :" + url);

      Type type = new TypeToken<AjaxResult<SimpleTrackInfo>>() {
      }.getType();

      AjaxResult<SimpleTrackInfo> res = fetchResult(url, type);

      return res;
    } catch (Exception ex) {
      ex.printStackTrace();

      throw ex;
    }
  }
}
