/*
 * Custom RelativeLayout that shows download progress for one D2GoAssetViewable and lets the user
 * pause or resume it. SetProgressBarDownloadBtnStatus chooses which icons and texts are visible
 * from the asset status. The click handler then reads that visibility to decide whether to ask
 * D2GoManager to pause or resume, so status changes must go through that method for clicks to act
 * on the current state.
 */
package com.sky.d2Go.utility;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sky.player.R;

class ContainerProgressBarDownload extends RelativeLayout {
    private Context context;
    private ImageView pauseImg, playImg, failedImg;
    private ProgressBar progressBarDownload;
    private TextView downloadProgressTxt, failTxt;
    private D2GoAssetViewable asset;

    public ContainerProgressBarDownload(Context context, D2GoAssetViewable asset) {
        super(context);
        this.asset = asset;
        init(context);
    }
    /**
     * The XML constructors leave asset null; SetAsset must be called before a click reaches the
     * resume branch, which reads asset.status.
     */
    public ContainerProgressBarDownload(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public ContainerProgressBarDownload(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public void SetAsset(D2GoAssetViewable asset) {
        this.asset = asset;
    }

    /**
     * Uses the asset passed in, not the stored field. Statuses other than DOWNLOADING, PAUSED,
     * FAILED or null leave every view as it was.
     */
    public void SetProgressBarDownloadBtnStatus(D2GoAssetViewable asset){
        if (asset.status == D2GoStatus.DOWNLOADING){
            // progressBarDownloadBtnPause visible
            pauseImg.setVisibility(VISIBLE);
            playImg.setVisibility(GONE);
            failedImg.setVisibility(GONE);
            progressBarDownload.setVisibility(VISIBLE);
            downloadProgressTxt.setVisibility(VISIBLE);
            failTxt.setVisibility(GONE);
        } else if (asset.status == D2GoStatus.PAUSED){
            // progressBarDownloadBtnPlay visible
            pauseImg.setVisibility(GONE);
            playImg.setVisibility(VISIBLE);
            failedImg.setVisibility(GONE);
            progressBarDownload.setVisibility(VISIBLE);
            downloadProgressTxt.setVisibility(VISIBLE);
            failTxt.setVisibility(GONE);
        } else if (asset.status == null || asset.status == D2GoStatus.FAILED){
            // progressBarDownloadBtnFail visible
            pauseImg.setVisibility(GONE);
            playImg.setVisibility(GONE);
            failedImg.setVisibility(VISIBLE);
            progressBarDownload.setVisibility(GONE);
            downloadProgressTxt.setVisibility(GONE);
            failTxt.setVisibility(VISIBLE);
        }
    }

    private void init(final Context context) {
        this.context = context;
        // Inflates the layout with this view as parent, so the child lookups below find views
        // inside it.
        inflate(context, R.layout.container_progress_bar_download, this);
        this.pauseImg = findViewById(R.id.progressBarDownloadBtnPause);
        this.playImg = findViewById(R.id.progressBarDownloadBtnPlay);
        this.failedImg = findViewById(R.id.progressBarDownloadBtnFail);
        this.progressBarDownload = findViewById(R.id.progressBarDownload);
        this.downloadProgressTxt = findViewById(R.id.downloadProgressTxt);
        this.failTxt = findViewById(R.id.failTxt);

        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The visible icon stands for the current state: a visible pause icon means
                // downloading, so a click pauses. Resume also requires the asset to still be
                // PAUSED, so a play icon left visible after the status changed does nothing.
                if (pauseImg.getVisibility() == VISIBLE){
                    D2GoManager.getInstance(context).Pause(asset);
                } else if (playImg.getVisibility() == VISIBLE && asset.status == D2GoStatus.PAUSED){
                    D2GoManager.getInstance(context).Resume(asset);
                }
            }
        });
    }
}
