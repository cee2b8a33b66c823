/*
 * Plays the chosen video attachment in a TextureVideoView and toggles playback on tap, with a top
 * bar holding close and complete buttons. onViewCreated reads the arguments first, then wires the
 * buttons, then sets the video source and callbacks. isNeedResumePlaying blocks playVideo until
 * onPrepared has briefly played and rewound the video. currentPosition carries the playback
 * position from onPause to onResume. shouldContinuePlay hands a resumed start to onPrepared when
 * the surface is not ready yet.
 */
package com.bytedance.mediachooser.video;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bytedance.common.utility.UIUtils;
import com.bytedance.mediachooser.LogExtraGetter;
import com.bytedance.mediachooser.R;
import com.bytedance.mediachooser.model.VideoAttachment;
import com.bytedance.mediachooser.utils.FileUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ss.android.common.lib.MobClickCombiner;

import org.json.JSONObject;

public class VideoPreviewFragment extends BaseMediaFragment
        implements  MediaPlayer.OnCompletionListener,MediaPlayer.OnErrorListener,
        MediaPlayer.OnPreparedListener, TextureVideoView.OnStartedListener,
        TextureVideoView.OnVideoChangeListener{
    private static final String EVENT_NAME = "album_video";
    private TextView mCompleteBtn;
    private ImageView mCloseView;
    private JSONObject mExtJsonObj;
    private TextureVideoView mVideoView;
    private TextView mVideoPlayBtn;
    private VideoAttachment mVideoAttachment;
    private View mTopLayout;
    private RelativeLayout mRootView;
    /**
     * Stays true until the first onPrepared with a valid surface primes the player. While it is
     * true, playVideo does nothing.
     */
    private boolean isNeedResumePlaying;
    private SimpleDraweeView mVideoCover;
    /**
     * -1 means no saved position. onPause stores the playback position and onResume consumes it.
     */
    private int currentPosition;
    /**
     * Set when onResume wants playback but the surface is not valid yet, so onPrepared starts the
     * video instead.
     */
    private boolean shouldContinuePlay;

    public VideoPreviewFragment()
    {
        this.mExtJsonObj = new JSONObject();
        this.isNeedResumePlaying = true;
        this.currentPosition = -1;
        this.shouldContinuePlay = false;
    }

    /**
     * Acts only on ACTION_UP but returns true for every event, because a view that does not
     * consume ACTION_DOWN receives no later events of that gesture. A tap while playing pauses the
     * video. Otherwise the tap flips the top bar and calls playVideo, which hides the bar again if
     * playback actually starts.
     */
    private View.OnTouchListener mOnVideoViewTouchListener = new View.OnTouchListener()
    {
        @Override
        public boolean onTouch(View view, MotionEvent event)
        {
            if (event.getAction() == MotionEvent.ACTION_UP)
            {
                if ((VideoPreviewFragment.this.mVideoView != null) && (VideoPreviewFragment.this.mVideoView.isPlaying()))
                {
                    VideoPreviewFragment.this.pauseVideo();
                    // mExtJsonObj can be null here, because the activity's getExtJson returns null
                    // for a malformed extra.
                    MobClickCombiner.onEvent(VideoPreviewFragment.this.getActivity(), "album_video", "video_pause", 0L, 0L, VideoPreviewFragment.this.mExtJsonObj);
                }
                else
                {
                    if (VideoPreviewFragment.this.mTopLayout.getVisibility() == View.VISIBLE)
                        VideoPreviewFragment.this.showOrHideBar(false);
                    else
                        VideoPreviewFragment.this.showOrHideBar(true);
                    VideoPreviewFragment.this.playVideo();
                    MobClickCombiner.onEvent(VideoPreviewFragment.this.getActivity(), "album_video", "video_play", 0L, 0L, VideoPreviewFragment.this.mExtJsonObj);
                }
            }
            return true;
        }
    };

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.new_media_video_preview_fragment, container, false);
        this.mTopLayout = view.findViewById(R.id.top_layout);
        this.mCloseView = ((ImageView)view.findViewById(R.id.close_img));
        this.mCloseView.setImageDrawable(getResources().getDrawable(R.drawable.mediachooser_close_svg_white));
        this.mCompleteBtn = ((TextView)view.findViewById(R.id.complete_btn));
        this.mVideoView = ((TextureVideoView)view.findViewById(R.id.video_texture));
        this.mVideoPlayBtn = ((TextView)view.findViewById(R.id.video_play_btn));
        this.mRootView = ((RelativeLayout)view.findViewById(R.id.root));
        this.mRootView.setBackgroundResource(R.color.video_preview_bg);
        this.mVideoCover = ((SimpleDraweeView)view.findViewById(R.id.video_cover));
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle bundle)
    {
        super.onViewCreated(view, bundle);
        // initMediaController reads mVideoAttachment, so initArguments must run before it.
        initArguments();
        initListeners();
        initMediaController();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // The playback position is saved after pausing so onResume can seek back to it.
        this.mVideoView.pause();
        this.mVideoView.setKeepScreenOn(false);
        abandonAudioFocus();
        if (this.mVideoView != null)
            this.currentPosition = this.mVideoView.getCurrentPosition();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // For example, if paused at 4200 ms, the video seeks to 4200 and plays at once when its
        // surface is valid. Otherwise shouldContinuePlay stays true and onPrepared starts it.
        if ((this.mVideoView != null) && (this.currentPosition != -1))
        {
            this.mVideoView.seekTo(this.currentPosition);
            this.currentPosition = -1;
            this.shouldContinuePlay = true;
            if (this.mVideoView.isSurfaceValid())
            {
                playVideo();
                this.shouldContinuePlay = false;
            }
            // The cover and play button are hidden even when the start is deferred.
            UIUtils.setViewVisibility(this.mVideoCover,View.GONE);
            UIUtils.setViewVisibility(this.mVideoPlayBtn,View.GONE);
            showOrHideBar(false);
        }
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim)
    {
        // Only entering animations get the listener. The bar is hidden while the fragment animates
        // in and shown when the animation ends.
        Animation animation = AnimationUtils.loadAnimation(getActivity(), nextAnim);
        if ((animation != null) && (enter))
            animation.setAnimationListener(new Animation.AnimationListener()
            {
                @Override
                public void onAnimationEnd(Animation endedAnimation)
                {
                    VideoPreviewFragment.this.showOrHideBar(true);
                }

                @Override
                public void onAnimationRepeat(Animation repeatedAnimation)
                {
                }

                @Override
                public void onAnimationStart(Animation startedAnimation)
                {
                    VideoPreviewFragment.this.showOrHideBar(false);
                }
            });
        return animation;
    }

    private void initListeners()
    {
        this.mCompleteBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                MobClickCombiner.onEvent(VideoPreviewFragment.this.getActivity(), "album_video", "video_finish", 0L, 0L, VideoPreviewFragment.this.mExtJsonObj);
                VideoPreviewFragment.this.onCompleteBtnClick();
            }
        });
        this.mCloseView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                VideoPreviewFragment.this.onCloseClicked();
            }
        });
    }

    private void initArguments()
    {
        // Without arguments, the extras keep the constructor's empty object and no attachment is
        // set.
        if (getArguments() == null)
            return;
        // Logging extras come from the host activity only when it implements LogExtraGetter.
        if ((getActivity() instanceof LogExtraGetter))
            this.mExtJsonObj = ((LogExtraGetter)getActivity()).getExtJson();
        this.mVideoAttachment = ((VideoAttachment)getArguments().getParcelable("video_attachment"));
    }

    private void initMediaController()
    {
        // A path that names an existing file is played as a file. Anything else is parsed as a
        // URI.
        String path = this.mVideoAttachment.getVideoPath();
        if (FileUtils.doesExisted(path))
            this.mVideoView.setVideoPath(path);
        else
            this.mVideoView.setVideoURI(Uri.parse(path));
        this.mVideoView.requestFocus();
        getActivity().setVolumeControlStream(3);
        this.mVideoView.setOnStartedListener(this);
        this.mVideoView.setOnVideoChangeListener(this);
        this.mVideoView.setOnPreparedListener(this);
        this.mVideoView.setOnCompletionListener(this);
        this.mVideoView.setOnErrorListener(this);
        // All taps on the video go to the play/pause toggle above.
        this.mVideoView.setOnTouchListener(this.mOnVideoViewTouchListener);
    }

    @Override
    public void onVideoViewSizeChange(int width, int height)
    {
        if (this.mVideoCover.getVisibility() != View.VISIBLE)
            return;
    }

    /**
     * Does nothing before the first prepare-and-rewind or while already playing. Otherwise it
     * hides the cover, keeps the screen on, takes audio focus and starts, then hides the play
     * button and the bar.
     */
    private void playVideo()
    {
        if (this.isNeedResumePlaying)
            return;
        if ((this.mVideoView != null) && (!this.mVideoView.isPlaying()))
        {
            UIUtils.setViewVisibility(this.mVideoCover,View.GONE);
            this.mVideoView.setKeepScreenOn(true);
            requestAudioFocus();
            this.mVideoView.start();
            UIUtils.setViewVisibility(this.mVideoPlayBtn,View.GONE);
            showOrHideBar(false);
        }
    }

    private void pauseVideo()
    {
        if (this.mVideoView != null)
        {
            this.mVideoView.pause();
            this.mVideoView.setKeepScreenOn(false);
            abandonAudioFocus();
            UIUtils.setViewVisibility(this.mVideoPlayBtn,View.VISIBLE);
            // The cover is given the current frame as its image. Its visibility is not changed
            // here.
            this.mVideoCover.setImageBitmap(this.mVideoView.getCurrentBitmap());
            showOrHideBar(true);
        }
    }

    private void showOrHideBar(boolean show)
    {
       // Only the top layout is toggled. GONE also removes it from layout.
       UIUtils.setViewVisibility(this.mTopLayout,show?View.VISIBLE:View.GONE);
    }

    @Override
    public void onStarted(MediaPlayer player)
    {
    }

    @Override
    public boolean onError(MediaPlayer player, int what, int extra)
    {
        // Returning false makes MediaPlayer go on to call onCompletion, which pauses and shows the
        // play button.
        return false;
    }

    @Override
    public void onCompletion(MediaPlayer player)
    {
        // At the end of the video the same pause path runs, so the play button and bar reappear.
        if (this.mVideoView != null)
            pauseVideo();
    }

    @Override
    public void onPrepared(MediaPlayer player)
    {
        // On first preparation, play muted briefly and rewind so the first frame gets rendered
        if ((this.isNeedResumePlaying) && (this.mVideoView.isSurfaceValid()))
        {
            // Cleared before starting, so later calls to playVideo are allowed.
            this.isNeedResumePlaying = false;
            this.mVideoView.setKeepScreenOn(true);
            this.mVideoView.start();
            this.mVideoView.setVideoVolume(0.0F, 0.0F);
            // After 100 ms the player is paused, rewound to 0 and unmuted, and the cover is
            // hidden.
            this.mVideoView.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    VideoPreviewFragment.this.mVideoView.pause();
                    VideoPreviewFragment.this.mVideoView.setKeepScreenOn(false);
                    VideoPreviewFragment.this.mVideoView.seekTo(0);
                    VideoPreviewFragment.this.mVideoView.setVideoVolume(1.0F, 1.0F);
                   UIUtils.setViewVisibility(VideoPreviewFragment.this.mVideoCover,View.GONE);
                }
            }
            , 100L);
        }
        // Picks up a start that onResume deferred because the surface was not ready.
        if ((this.mVideoView.isSurfaceValid()) && (this.shouldContinuePlay))
        {
            playVideo();
            this.shouldContinuePlay = false;
        }
    }

    private void onCloseClicked()
    {
        // Close reports result code 0 and complete reports -1. Nothing happens if another activity
        // hosts the fragment.
        if ((getActivity() instanceof VideoPreviewActivity))
            ((VideoPreviewActivity)getActivity()).finishWithAnimation(0);
    }

    private void onCompleteBtnClick()
    {
        if ((getActivity() instanceof VideoPreviewActivity))
            ((VideoPreviewActivity)getActivity()).finishWithAnimation(-1);
    }
}
