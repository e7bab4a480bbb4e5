/*
 * Glide target that receives a loaded artwork bitmap and stores it in the owning PlayerService's
 * albumArt field, where later readers of that field pick it up; the target keeps no other state.
 */
package com.fendavex.music.AndroidServices.audio;

import android.graphics.Bitmap;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

class ArtworkTarget extends SimpleTarget<Bitmap> {

    final PlayerService service;

    ArtworkTarget(PlayerService service) {
        super();
        this.service = service;
    }

    @Override
    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> viewTransition) {
        try {
            service.albumArt = resource;
        }catch (Exception e) {
            e.printStackTrace();
        }
    }
}
