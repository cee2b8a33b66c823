/*
 * Defines the contract a video controller offers to the rest of the player. Monitors register for
 * callbacks, and a caller builds a PlayerEntity describing the video and hands it to play. The
 * caller then drives playback through pause, start, seek, replay, retry and release, and queries
 * state, position, duration, volume and fullscreen. PlayerEntity is a mutable holder whose setters
 * each return the same instance, so a whole request is assembled in one chain before play reads
 * it. The nested render mode enum is the value setRenderMode takes.
 */
package com.alvabex.common.videocore.core.videocontroller.base;

import android.util.SparseArray;

import com.alvabex.common.videocore.api.IVideoControllerMonitor;
import com.alvabex.common.videocore.api.IVideoFullscreen;
import com.alvabex.common.videocore.core.mediaview.videoview.IVideoView;
import com.ss.ttvideoengine.DataSource;
import com.ss.ttvideoengine.model.VideoModel;
import com.ss.ttvideoengine.preloader.TTAVPreloaderItem;

/**
 * T is the article model type; play accepts only PlayerEntity<T>, so an implementation fixed to
 * one model type rejects entities built for another at compile time.
 */
public interface IBaseVideoController<T> {

    /**
     * Pairs with unregisterVideoMonitor; how duplicate or null monitors are handled is left to
     * each implementation.
     */
    void registerVideoMonitor(IVideoControllerMonitor monitor);
    
    void unregisterVideoMonitor(IVideoControllerMonitor monitor);
    
    /**
     * The entity is read as it stands when passed, so every setter call needed for this playback
     * should come before play.
     */
    void play(PlayerEntity<T> playerEntity);
    
    void releaseMedia();
    
    void releaseMedia(boolean playCompleted);

    int getClarityCount();

    void seekTo(long position);

    long getCurrentPosition();

    long getPlayDuration();

    long getDuration();

    void pauseVideo();

    void startVideo();

    void replay();

    boolean isVideoPaused();

    boolean isVideoPlaying();

    boolean isVideoStarted();

    boolean isVideoPlaybackCompleted();

    boolean isVideoPausedByAudioFocus();

    void retry();

    boolean isVideoReleased();

    String getCurrentDefinition();

    void setVideoView(IVideoView videoView);

    IVideoView getVideoView();

    boolean isVideoVisible();

    void setIsMute(boolean isMute);

    void setFullScreenListener(IVideoFullscreen fullScreenListener);

    float getMaxVolume();

    /**
     * Volume is set as a long pair but read back as float through getVolume and getMaxVolume.
     */
    void setVolume(long volume, long maxVolume);

    float getVolume();

    boolean shouldMarkPushTime();

    void setRenderMode(VideoRenderMode renderMode);

    void popVideoPos(String category_name);

    void setRotateEnabled(boolean rotateEnabled);

    boolean isFullScreen();

    int getClarityChangeTime();

    void configResolution(int resolution);

    void setRememberPos(boolean rememberPos);

    enum VideoRenderMode {
        RENDER_MODE_AUTO_FIT,//自适应，水平或垂直填满控件，另一边按比例
        RENDER_MODE_FILL_CONTAINER,// 填满控件
        RENDER_MODE_FIXWH_FILL_CONTAINER// 按照宽高进行填满
    }

    /**
     * AbstractModel here is a type variable, not a class, and stands for whatever model type the
     * controller's T is. No setter validates or rejects its input, and a later call to the same
     * setter simply overwrites the earlier value.
     */
    class PlayerEntity<AbstractModel> {
        private String videoId;
        private int sp = 0;
        /**
         * Zero by default, which isValidAd reports as no ad.
         */
        private long adId = 0L;
        private String category = null;
        private long itemId = 0L;
        /**
         * Starts at -1 rather than 0, so a value of 0 can only come from an explicit
         * setStartPosition(0) call.
         */
        private long startPosition = -1L;
        private AbstractModel articleModel;
        private String videoUrl;
        private String localUrl;
        private int width;
        private int height;
        private String definition;
        private String title;
        private TTAVPreloaderItem preloaderItem;
        /**
         * Held by reference: the SparseArray given to setDefinitions is the same one
         * getDefinitions returns, so later changes by the caller are visible here.
         */
        private SparseArray<String> definitions;
        private VideoModel videoModel;
        private String authorization;
        private String enCodedKey;
        private String decryptionKey;
        private String tag;
        private DataSource dataSource;

        /**
         * Each setter returns this, allowing a chain such as new
         * PlayerEntity<M>().setVideoId(id).setStartPosition(5000L).setTitle(t), where every call
         * updates one shared instance.
         */
        public PlayerEntity<AbstractModel> setVideoId(String videoId){
            this.videoId = videoId;
            return this;
        }

        public PlayerEntity<AbstractModel> setSp(int sp){
            this.sp = sp;
            return this;
        }

        public PlayerEntity<AbstractModel> setItemId(long itemId){
            this.itemId = itemId;
            return this;
        }

        public PlayerEntity<AbstractModel> setCategory(String category){
            this.category = category;
            return this;
        }

        public PlayerEntity<AbstractModel> setAdId(long adId){
            this.adId = adId;
            return this;
        }

        public PlayerEntity<AbstractModel> setStartPosition(long startPosition){
            this.startPosition = startPosition;
            return this;
        }

        public PlayerEntity<AbstractModel> setArticleModel(AbstractModel articleModel){
            this.articleModel = articleModel;
            return this;
        }

        public PlayerEntity<AbstractModel> setVideoModel(VideoModel videoModel){
            this.videoModel = videoModel;
            return this;
        }

        public PlayerEntity<AbstractModel> setVideoUrl(String videoUrl){
            this.videoUrl = videoUrl;
            return this;
        }

        public PlayerEntity<AbstractModel> setLocalUrl(String localUrl) {
            this.localUrl = localUrl;
            return this;
        }

        public PlayerEntity<AbstractModel> setWidth(int width){
            this.width = width;
            return this;
        }

        public PlayerEntity<AbstractModel> setHeight(int height){
            this.height = height;
            return this;
        }

        public PlayerEntity<AbstractModel> setDefinition(String definition){
            this.definition = definition;
            return this;
        }

        public PlayerEntity<AbstractModel> setTitle(String title){
            this.title = title;
            return this;
        }

        public PlayerEntity<AbstractModel> setPreloaderItem(TTAVPreloaderItem preloaderItem){
            this.preloaderItem = preloaderItem;
            return this;
        }

        public PlayerEntity<AbstractModel> setDefinitions(SparseArray<String> definitions){
            this.definitions = definitions;
            return this;
        }

        public PlayerEntity<AbstractModel> setAuthorization(String authorization) {
            this.authorization = authorization;
            return this;
        }

        /**
         * Stored in enCodedKey and read back through getEnCodedKey, whose spelling differs from
         * this setter's name.
         */
        public PlayerEntity<AbstractModel> setEncodedKey(String encodedKey) {
            this.enCodedKey = encodedKey;
            return this;
        }

        public PlayerEntity<AbstractModel> setDecryptionKey(String decryptionKey) {
            this.decryptionKey = decryptionKey;
            return this;
        }

        public PlayerEntity<AbstractModel> setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public PlayerEntity<AbstractModel> setDataSource(DataSource dataSource){
            this.dataSource = dataSource;
            return this;
        }

        public String getVideoId(){
            return videoId;
        }

        public int getSp(){
            return sp;
        }

        public long getItemId(){
            return itemId;
        }

        public String getCategory(){
            return category;
        }

        public long getAdId(){
            return adId;
        }

        /**
         * Strictly greater than zero: the default 0 and any negative id give false, while an id of
         * 123 gives true.
         */
        public boolean isValidAd(){
            return adId > 0;
        }

        public long getStartPosition(){
            return startPosition;
        }

        public AbstractModel getArticleModel(){
            return articleModel;
        }

        public VideoModel getVideoModel() {
            return videoModel;
        }

        public TTAVPreloaderItem getPreloaderItem() {
            return preloaderItem;
        }

        /**
         * Returns the stored reference itself, or null if setDefinitions was never called.
         */
        public SparseArray<String> getDefinitions() {
            return definitions;
        }

        public String getVideoUrl(){
            return videoUrl;
        }

        public String getLocalUrl() {
            return localUrl;
        }

        public int getWidth(){
            return width;
        }

        public int getHeight(){
            return height;
        }

        public String getDefinition(){
            return definition;
        }

        public String getTitle(){
            return title;
        }

        public String getAuthorization() {
            return authorization;
        }

        public String getEnCodedKey() {
            return enCodedKey;
        }

        public String getDecryptionKey() {
            return decryptionKey;
        }

        public String getTag() {
            return tag;
        }

        public DataSource getDataSource() {
            return dataSource;
        }
    }
}
