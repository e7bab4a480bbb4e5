package com.fendavex.music.AndroidServices.audio;

import android.graphics.Bitmap;

import e.c.a.t.k.f_2;
import e.c.a.t.l.d_2;

class ArtworkTarget extends f_2<Bitmap> {

    final PlayerService service;

    ArtworkTarget(PlayerService service) {
        super();
        this.service = service;
    }

    @Override
    public void onResourceReady(Bitmap resource, d_2<? super Bitmap> viewTransition) {
        try {
            service.albumArt = resource;
        }catch (Exception e) {
            e.printStackTrace();
        }
    }
}
