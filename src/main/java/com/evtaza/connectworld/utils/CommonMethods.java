package com.evtaza.connectworld.utils;

import android.content.Context;
import android.util.Log;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;

import java.net.MalformedURLException;
import java.net.URL;

/** Database references, image loading and SVGA animations for the screens. */
public class CommonMethods {
    private static final String TAG = "CommonMethods";

    /** root/child of the Realtime Database (an empty child is root itself). */
    public DatabaseReference getDatabaseReference(String root, String child) {
        return FirebaseDatabase.getInstance().getReference(root).child(child);
    }

    public void loadImage(Context context, ImageView view, String url) {
        Glide.with(context).load(url).into(view);
    }

    /** Plays the SVGA file of the app's assets in view. */
    public void loadSvga(String assetName, SVGAImageView view) {
        new SVGAParser(view.getContext()).decodeFromAssets(assetName, playIn(view, assetName));
    }

    /** Plays the SVGA file at url in view. */
    public static void loadSvgaFromUrl(String url, SVGAImageView view) {
        try {
            new SVGAParser(view.getContext()).decodeFromURL(new URL(url), playIn(view, url));
        } catch (MalformedURLException e) {
            Log.e(TAG, "Bad SVGA url " + url);
        }
    }

    private static SVGAParser.ParseCompletion playIn(SVGAImageView view, String source) {
        return new SVGAParser.ParseCompletion() {
            @Override
            public void onComplete(SVGAVideoEntity videoItem) {
                view.setVideoItem(videoItem);
                view.startAnimation();
            }

            @Override
            public void onError() {
                Log.e(TAG, "Can't load SVGA " + source);
            }
        };
    }
}
