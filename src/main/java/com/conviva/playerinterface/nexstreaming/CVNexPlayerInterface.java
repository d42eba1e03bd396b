/*
 * Sits between a NexPlayer and a Conviva PlayerStateManager, passing player events on and deriving
 * playback metrics from them. The constructor reads the listener objects already held inside the
 * player by reflection, then installs this object as both listeners. Each callback either forwards
 * straight to the saved listener or first updates the state manager and then forwards. Player
 * state, bitrate, duration, frame rates, video size and errors are reported this way. The state
 * manager can also poll position and buffer length through the measure methods, and cleanup puts
 * the saved listeners back.
 */
package com.conviva.playerinterface.nexstreaming;

import android.util.Log;

import com.conviva.api.Client.ErrorSeverity;
import com.conviva.api.ConvivaException;
import com.conviva.api.SystemSettings.LogLevel;
import com.conviva.api.player.IClientMeasureInterface;
import com.conviva.api.player.IPlayerInterface;
import com.conviva.api.player.PlayerStateManager;
import com.conviva.api.player.PlayerStateManager.PlayerState;
import com.conviva.utils.TLog;
import com.nexstreaming.nexplayerengine.NexClosedCaption;
import com.nexstreaming.nexplayerengine.NexContentInformation;
import com.nexstreaming.nexplayerengine.NexID3TagInformation;
import com.nexstreaming.nexplayerengine.NexPictureTimingInfo;
import com.nexstreaming.nexplayerengine.NexPlayer;
import com.nexstreaming.nexplayerengine.NexPlayer.IListener;
import com.nexstreaming.nexplayerengine.NexPlayer.IVideoRendererListener;
import com.nexstreaming.nexplayerengine.NexPlayer.NexErrorCode;
import com.nexstreaming.nexplayerengine.NexStreamInformation;
import com.nexstreaming.nexplayerengine.NexTrackInformation;

import java.lang.reflect.Field;

public class CVNexPlayerInterface implements NexPlayer.IListener,IVideoRendererListener, IPlayerInterface, IClientMeasureInterface
{
    /**
     * Reported to the state manager together with the simple class name when a player is attached.
     */
    public static  final String    version             = "2.122.0.32997";
        
    /**
     * Stays null when construction fails, and is cleared by cleanup; every reporting path checks
     * it first, so reporting then does nothing.
     */
    private PlayerStateManager  mStateManager         = null;
    private NexPlayer           mPlayer               = null;
    /**
     * Last bitrate accepted by the state manager, in kbps. The starting value of -1 makes the
     * first computed bitrate differ from it, so that value is always sent, even when it is 0.
     */
    private int                 _bitrate              = -1;
    /**
     * True from onBufferingBegin until onBufferingEnd; while set, updatePlayerState reports
     * BUFFERING whatever the player's own state is.
     */
    private boolean             _isBuffering          = false;
    /**
     * The IListener found in the player before this proxy was installed; it receives every
     * IListener callback and is restored by cleanup.
     */
    private IListener _iListenerOrig                  = null;
    private IVideoRendererListener _iVideoRendererListenerOrig = null;
    private final static String TAG                   = "CVNexPlayerInterface" ;
    /**
     * Set when a pause command completes and cleared on start, resume, or any updatePlayerState
     * pass that does not report PAUSED. This stops a later player state of 4 from being taken as a
     * pause when no pause command came first.
     */
    private boolean             mIsPaused             = false;

    /**
     * NexplayerInterface constructor
     * @param sm PlayerStateManager
     * @param player NexPlayer instance
     * Usage:
     * <pre>
     * CVNexPlayerInterface(psm, NexPlayer);
     * </pre>
     */
    public CVNexPlayerInterface(PlayerStateManager sm, NexPlayer player)
    {
        // On a null argument the constructor returns before storing anything or registering
        // listeners, so the instance reports nothing and its measure methods return 0.
        if(sm == null)
        {
            Log("CVNexPlayerInterface(): Null playerStateManager argument",
                                                            LogLevel.ERROR);
            return;
        }
        
        if(player == null)
        {
            Log("CVNexPlayerInterface(): Null Player argument", LogLevel.ERROR);
            return;
        }
        
        this.mPlayer = player;
        this.mStateManager = sm;
        // The two version parts are joined with a dot, so parts 6 and 9 give "6.9".
        mStateManager.setPlayerVersion(this.mPlayer.getVersion(0) + "." +
                                                this.mPlayer.getVersion(1));
        mStateManager.setPlayerType("NexPlayer");
        
        mStateManager.setModuleNameAndVersion(this.getClass()
                                                      .getSimpleName(),
                                                      version);
        // Registers this object so the state manager can call getPHT, getBufferLength and
        // getSignalStrength below.
        mStateManager.setClientMeasureInterface(this);

        if (mPlayer!=null) {
            // Reads the player's current listeners before replacing them. Every declared field of
            // NexPlayer whose type is exactly IListener or IVideoRendererListener is read, and if
            // several fields match, the last one read wins. If reflection throws, the exception is
            // logged and the saved listeners stay null. The proxy is still installed, so events
            // are reported but no longer reach the app's own listeners.
            try {
                //get the original interface
                for (Field f:NexPlayer.class.getDeclaredFields()) {

                    Class<?> t = f.getType();
                    if (IListener.class.equals(t)) {
                        f.setAccessible(true);
                        _iListenerOrig = (IListener) f.get(mPlayer);
                    }
                    if (IVideoRendererListener.class.equals(t)) {
                        f.setAccessible(true);
                        _iVideoRendererListenerOrig = (IVideoRendererListener) f.get(mPlayer);
                    }
                }

            } catch (Exception e) {
                TLog.i(TAG, "Cannot create NexPlayerProxy: " + e.toString());
            }

            //"proxy interface" to get insert our code inside the original one
            mPlayer.setListener(this);
            // Must come after the reflective read; otherwise the fields would already hold this
            // object and every callback would forward to itself.
            mPlayer.setVideoRendererListener(this);
        }
    }
    
    /**
     * Maps the Conviva log level onto the Android Log call with the class tag; any level not
     * listed in the switch is dropped.
     */
    private void Log(final String msg, final LogLevel loglevel)
    {
        switch (loglevel)
        {
            case DEBUG:
                Log.d(TAG, msg);
                break;
            case INFO:
                Log.i(TAG, msg);
                break;
            case WARNING:
                Log.w(TAG, msg);
                break;
            case ERROR:
                Log.e(TAG, msg);
                break;
            default:
                break;
        }
    }

    /**
     * Drops the state manager first so any callback that still arrives reports nothing, then hands
     * both listener slots back to the listeners that were saved at construction.
     */
    public void cleanup()
    {
        Log("CVNexPlayerInterface.Cleanup()",LogLevel.DEBUG);
        mStateManager = null;
        if (mPlayer!=null) {
            mPlayer.setListener(_iListenerOrig);
            mPlayer.setVideoRendererListener(_iVideoRendererListenerOrig);
        }
        _iListenerOrig = null;
        _iVideoRendererListenerOrig = null;
    }
    
    /**
     * Like most callbacks below, this one only passes the event on to the saved listener, if one
     * was found.
     */
    public void onEndOfContent(NexPlayer nexPlayer) {
        if (_iListenerOrig!=null) {
            _iListenerOrig.onEndOfContent(nexPlayer);
        }
    }
    
    public void onStartVideoTask(NexPlayer nexPlayer) {
        if (_iListenerOrig!=null) {
            _iListenerOrig.onStartVideoTask(nexPlayer);
        }
    }
    
    public void onStartAudioTask(NexPlayer nexPlayer) {
        if (_iListenerOrig!=null) {
            _iListenerOrig.onStartAudioTask(nexPlayer);
        }
    }
    
    /**
     * Each playback time tick also serves as a polling point: the player state is recomputed and a
     * rendered frame rate is read before the tick is forwarded.
     */
    public void onTime(NexPlayer nexPlayer, int sec) {
        updatePlayerState();

        if(nexPlayer!=null){
            int renderedFps = nexPlayer.getContentInfoInt(1001);
            // The content value is integer-divided by 10 before being reported, so a raw 245
            // becomes 24; a result of 0 or less is not sent.
            renderedFps = renderedFps/10;

            if((renderedFps> 0) & (mStateManager!=null)){
                mStateManager.setRenderedFrameRate(renderedFps);
            }
        }

        if (_iListenerOrig!=null) {
            _iListenerOrig.onTime(nexPlayer, sec);
        }
    }

    /**
     * Decides the reported state in priority order: buffering first, then paused, then playing.
     * Any ConvivaException raised by the state manager is logged and dropped.
     */
    private void updatePlayerState(){
        if((mPlayer!=null) && (mStateManager!=null)){
            try {

                // A pending buffering flag or a player state of 1 both give BUFFERING.
                if(_isBuffering || (mPlayer.getState()==1))
                {
                    mStateManager.setPlayerState(PlayerState.BUFFERING);
                }
                else
                {
                    // PAUSED needs both a player state of 4 and a preceding pause completion. Any
                    // other case reports PLAYING and clears the pause flag, so a later state of 4
                    // also reads as PLAYING until another pause command completes.
                    if((mPlayer.getState()==4) && mIsPaused){
                        mStateManager.setPlayerState(PlayerState.PAUSED);
                    }else{
                        mIsPaused = false;
                        mStateManager.setPlayerState(PlayerState.PLAYING);
                    }
                }
            } catch (ConvivaException e) {
                Log("Exception occurred while reporting PlayerState",LogLevel.DEBUG);
            }
        }
    }
    
    public void onProgramTime(NexPlayer nexPlayer, String programTime, int broadcastingTime) {
        if (_iListenerOrig!=null) {
            _iListenerOrig.onProgramTime(nexPlayer, programTime, broadcastingTime);
        }
    }
    
    /**
     * Every error code is reported as fatal under its enum constant name, then passed on to the
     * saved listener.
     */
    public void onError(NexPlayer nexPlayer, NexErrorCode errorCode) {
        Log("Proxy: onError (errorCode: "+ errorCode+")",LogLevel.DEBUG);
        if (mStateManager!=null) {
            try {
                mStateManager.sendError(errorCode.name(), ErrorSeverity.FATAL);
            } catch(ConvivaException e) {
                Log("Exception occurred while sending error ",LogLevel.DEBUG);
            }
        }

        if (_iListenerOrig!=null) {
            _iListenerOrig.onError(nexPlayer, errorCode);
        }
    }
    
    public void onSignalStatusChanged(NexPlayer nexPlayer, int audioStatus, int videoStatus) {
        if (_iListenerOrig!=null) {
            _iListenerOrig.onSignalStatusChanged(nexPlayer, audioStatus, videoStatus);
        }
    }
    
    public void onStateChanged(NexPlayer nexPlayer, int status, int reason) {
        if (_iListenerOrig!=null) {
            _iListenerOrig.onStateChanged(nexPlayer, status, reason);
        }
    }

    public void onRecordingErr(NexPlayer nexPlayer, int errType) {
        if (_iListenerOrig!=null) {
            _iListenerOrig.onRecordingErr(nexPlayer, errType);
        }
    }
    
    public void onRecordingEnd(NexPlayer nexPlayer, int endType) {
        if (_iListenerOrig!=null) {
            _iListenerOrig.onRecordingEnd(nexPlayer, endType);
        }
    }
    
    public void onRecording(NexPlayer nexPlayer, int state, int duration) {
        if (_iListenerOrig!=null) {
            _iListenerOrig.onRecording(nexPlayer, state, duration);
        }
    }
    
    public void onTimeshiftErr(NexPlayer nexPlayer, int errType) {
        if (_iListenerOrig!=null) {
            _iListenerOrig.onTimeshiftErr(nexPlayer, errType);
        }
    }
    
    public void onTimeshift(NexPlayer nexPlayer, int state, int duration) {
        if (_iListenerOrig!=null) {
            _iListenerOrig.onTimeshift(nexPlayer, state, duration);
        }
    }
    
    /**
     * Turns completed player commands into state changes. Commands not listed in the switch change
     * nothing. Every command, listed or not, is still forwarded at the end.
     */
    public void onAsyncCmdComplete(NexPlayer nexPlayer, int command, int result, int param1, int param2) {

        switch(command){
            case 1: // open
            case 2:
                if (result !=0){
                    // A nonzero open result is turned into an error code and routed through
                    // onError. The saved listener therefore gets an onError call as well as this
                    // onAsyncCmdComplete call.
                    this.onError(nexPlayer, NexErrorCode.fromIntegerValue(result));
                }
                else
                {
                    int durationMs      = nexPlayer.
                                    getContentInfoInt(1);
                    int frameRate       = nexPlayer.
                                    getContentInfoInt(5);

                    Log("onAsyncCmdComplete(): OPEN duration (ms) = "         +
                                    durationMs    +  ", frameRate = " + frameRate,
                                                                    LogLevel.DEBUG);
                    if (mStateManager!=null) {
                        try {
                            if (durationMs>0)
                                mStateManager.setDuration(durationMs/1000);
                            if (frameRate>0)
                                mStateManager.setEncodedFrameRate(frameRate);
                            // A successful open is reported as BUFFERING; PLAYING is only reported
                            // later by updatePlayerState or a resume.
                            mStateManager.setPlayerState(PlayerState.BUFFERING);
                        } catch (ConvivaException e) {
                            Log("Exception occurred while updating Metadata",LogLevel.DEBUG);
                        }
                    }
                }
                break;
            case 6: // start streaming
                // Only clears the pause flag; the next onTime or onBufferingEnd reports the
                // resulting state.
                mIsPaused = false;
                Log("onAsyncCmdComplete(): ASYNC_CMD_START_STREAMING", LogLevel.DEBUG);
                break;
            case 8: // stop
                if (mStateManager!=null) {
                    try {
                        mStateManager.setPlayerState(PlayerState.STOPPED);
                    } catch (ConvivaException e) {
                        Log("Exception occurred while updating STOPPED State",LogLevel.DEBUG);
                    }
                }
                Log("onAsyncCmdComplete(): STOPPED", LogLevel.DEBUG);
                break;
            case 9: // pause
                if (mStateManager!=null) {
                    try {
                        // The flag is only set when a state manager is present, so without one a
                        // later updatePlayerState cannot report PAUSED.
                        mIsPaused =true;
                        mStateManager.setPlayerState(PlayerState.PAUSED);
                    } catch (ConvivaException e) {
                        Log("Exception occurred while updating PAUSED State",LogLevel.DEBUG);
                    }
                }
                Log("onAsyncCmdComplete(): PAUSED", LogLevel.DEBUG);
                break;
            case 10: // resume
                if (mStateManager!=null) {
                    try {
                        mIsPaused =false;
                        mStateManager.setPlayerState(PlayerState.PLAYING);
                    } catch (ConvivaException e) {
                        Log("Exception occurred while updating PLAYING State",LogLevel.DEBUG);
                    }
                }
                Log("onAsyncCmdComplete(): PLAYING", LogLevel.DEBUG);
                break;
            case 11: // seek
                Log("onAsyncCmdComplete(): SEEK", LogLevel.DEBUG);
                if (mStateManager!=null) {
                    try {
                        // Marks the end of a seek for the state manager. No seek start is reported
                        // anywhere in this class.
                        mStateManager.setPlayerSeekEnd();
                    } catch (ConvivaException e) {
                        e.printStackTrace();
                    }
                }

                break;
        }


        if (_iListenerOrig!=null) {
            _iListenerOrig.onAsyncCmdComplete(nexPlayer, command, result, param1, param2);
        }

    }
    
    public void onRTSPCommandTimeOut(NexPlayer nexPlayer) {
        if (_iListenerOrig!=null) {
            _iListenerOrig.onRTSPCommandTimeOut(nexPlayer);
        }
    }
    
    public void onPauseSupervisionTimeOut(NexPlayer nexPlayer) {
        if (_iListenerOrig!=null) {
            _iListenerOrig.onPauseSupervisionTimeOut(nexPlayer);
        }
    }
    
    /**
     * Reported as fatal using the description of DATA_INACTIVITY_TIMEOUT, while onError uses the
     * constant's name.
     */
    public void onDataInactivityTimeOut(NexPlayer nexPlayer) {
        if (mStateManager!=null) {
            try {
                mStateManager.sendError(NexErrorCode.DATA_INACTIVITY_TIMEOUT.getDesc(),
                                        ErrorSeverity.FATAL);
            } catch(ConvivaException e) {
                Log("Exception occurred while reporting error", LogLevel.DEBUG);
            }
        }

        if (_iListenerOrig!=null) {
            _iListenerOrig.onDataInactivityTimeOut(nexPlayer);
        }
    }

    /**
     * Setting the flag before reporting keeps later onTime ticks on BUFFERING until onBufferingEnd
     * clears it.
     */
    public void onBufferingBegin(NexPlayer player) {
        _isBuffering = true;
        
        if (mStateManager!=null) {
            try {
                mStateManager.setPlayerState(PlayerState.BUFFERING);
            } catch (ConvivaException e) {
                e.printStackTrace();
            }
        }

        if (_iListenerOrig!=null) {
            _iListenerOrig.onBufferingBegin(player);
        }
    }
    
    public void onBufferingEnd(NexPlayer player) {
        _isBuffering = false;
        
        // Recomputes the state instead of assuming PLAYING, so a player still in a paused state
        // after a pause command is reported as PAUSED.
        updatePlayerState();

        if (_iListenerOrig!=null) {
            _iListenerOrig.onBufferingEnd(player);
        }
    }
    
    public void onBuffering(NexPlayer player, int per) {
        if (_iListenerOrig!=null) {
            _iListenerOrig.onBuffering(player, per);
        }
    }
    
    public void onAudioRenderPrepared(NexPlayer nexPlayer) {
        if (_iListenerOrig!=null) {
            _iListenerOrig.onAudioRenderPrepared(nexPlayer);
        }
    }
    
    public void onAudioRenderCreate(NexPlayer nexPlayer, int sampleRate, int channel) {
        if (_iListenerOrig!=null) {
            _iListenerOrig.onAudioRenderCreate(nexPlayer, sampleRate, channel);
        }
    }
    
    public void onAudioRenderDelete(NexPlayer nexPlayer) {
        if (_iListenerOrig!=null) {
            _iListenerOrig.onAudioRenderDelete(nexPlayer);
        }
    }

    public void onVideoRenderPrepared(NexPlayer nexPlayer) {
        if (_iVideoRendererListenerOrig!=null) {
            _iVideoRendererListenerOrig.onVideoRenderPrepared(nexPlayer);
        }
    }
    
    /**
     * Height is sent before width; if setting the height throws, the width is not sent for this
     * render.
     */
    public void onVideoRenderCreate(NexPlayer nexPlayer, int width, int height, Object rgbBuffer) {
        if (mStateManager!=null) {
            try {
                mStateManager.setVideoHeight(height);
                mStateManager.setVideoWidth(width);
            } catch (ConvivaException e) {
                e.printStackTrace();
            }
        }

        if (_iVideoRendererListenerOrig!=null) {
            _iVideoRendererListenerOrig.onVideoRenderCreate(nexPlayer, width, height, rgbBuffer);
        }
    }
    
    public void onVideoRenderDelete(NexPlayer nexPlayer) {
        if (_iVideoRendererListenerOrig!=null) {
            _iVideoRendererListenerOrig.onVideoRenderDelete(nexPlayer);
        }
    }
    
    public void onVideoRenderRender(NexPlayer nexPlayer) {
        if (_iVideoRendererListenerOrig!=null) {
            _iVideoRendererListenerOrig.onVideoRenderRender(nexPlayer);
        }
    }
    
    public void onVideoRenderCapture(NexPlayer nexPlayer, int width, int height, int pixelbyte, Object bitmap) {
        if (_iVideoRendererListenerOrig!=null) {
            _iVideoRendererListenerOrig.onVideoRenderCapture(nexPlayer, width, height, pixelbyte, bitmap);
        }
    }
    
    public void onTextRenderInit(NexPlayer nexPlayer, int trackIndex) {
        if (_iListenerOrig!=null) {
            _iListenerOrig.onTextRenderInit(nexPlayer, trackIndex);
        }
    }
    
    public void onTextRenderRender(NexPlayer nexPlayer, int trackIndex, NexClosedCaption caption) {
        if (_iListenerOrig!=null) {
            _iListenerOrig.onTextRenderRender(nexPlayer, trackIndex, caption);
        }

    }
    
    public void onTimedMetaRenderRender(NexPlayer nexPlayer, NexID3TagInformation id3Tag) {
        if (_iListenerOrig!=null) {
            _iListenerOrig.onTimedMetaRenderRender(nexPlayer, id3Tag);
        }
    }
    
    /**
     * Any status report, whatever its type, triggers a bitrate recompute from the current track
     * selection.
     */
    public void onStatusReport(NexPlayer nexPlayer, int type, int status) {
        updateBitrate();

        if (_iListenerOrig!=null) {
            _iListenerOrig.onStatusReport(nexPlayer, type, status);
        }
    }
    
    public void onDownloaderError(NexPlayer nexPlayer, int timeout, int unitID) {
        if (_iListenerOrig!=null) {
            _iListenerOrig.onDownloaderError(nexPlayer, timeout, unitID);
        }
    }
    
    public void onDownloaderAsyncCmdComplete(NexPlayer nexPlayer, int command, int result, int param) {
        if (_iListenerOrig!=null) {
            _iListenerOrig.onDownloaderAsyncCmdComplete(nexPlayer, command, result, param);
        }
    }
    
    public void onDownloaderEventBegin(NexPlayer nexPlayer, int unitId, int type) {
        if (_iListenerOrig!=null) {
            _iListenerOrig.onDownloaderEventBegin(nexPlayer, unitId, type);
        }
    }
    
    public void onDownloaderEventProgress(NexPlayer nexPlayer, int unitID, int type, long current, long total) {
        if (_iListenerOrig!=null) {
            _iListenerOrig.onDownloaderEventProgress(nexPlayer, unitID, type, current, total);
        }
    }
    
    public void onDownloaderEventComplete(NexPlayer nexPlayer, int unitID) {
        if (_iListenerOrig!=null) {
            _iListenerOrig.onDownloaderEventComplete(nexPlayer, unitID);
        }
    }
    
    public void onDownloaderEventState(NexPlayer nexPlayer, int unitID, int type) {
        if (_iListenerOrig!=null) {
            _iListenerOrig.onDownloaderEventState(nexPlayer, unitID, type);
        }
    }

    public void onPictureTimingInfo(NexPlayer nexPlayer,
                                    NexPictureTimingInfo[] time_info_set) {
        if (_iListenerOrig!=null) {
            _iListenerOrig.onPictureTimingInfo(nexPlayer, time_info_set);
        }
    }

    public void onHTTPResponse(NexPlayer nexPlayer, String info) {
        if (_iListenerOrig!=null) {
            _iListenerOrig.onHTTPResponse(nexPlayer, info);
        }
    }

    public void onHTTPRequest(NexPlayer nexPlayer, String info) {
        if (_iListenerOrig!=null) {
            _iListenerOrig.onHTTPRequest(nexPlayer, info);
        }
    }

    /**
     * The saved listener's return value is handed back to the player unchanged; with no saved
     * listener the result is null.
     */
    public String	onModifyHttpRequest(NexPlayer nexPlayer, int contextId, Object info) {
        if (_iListenerOrig!=null) {
            return _iListenerOrig.onModifyHttpRequest(nexPlayer, contextId, info);
        }

        return null;
    }

    /**
     * Sums the bandwidth of the selected video and audio tracks, converts it to kbps and reports
     * it only when it differs from the last accepted value. Example: video track 3 at 1500000 and
     * audio track 4 at 128000 sum to 1628000, which is reported as 1628.
     */
    private void updateBitrate()
    {
        int videoBitrate  = -1;
        int audioBitrate  = -1;
        int audioTrack    = -1;
        int bitrateInKbps = -1;
        int videoTrack    = -1;


        // Called from onStatusReport; nothing is reported when content info or its stream list is
        // null.
        NexContentInformation ci = mPlayer.getContentInfo();

        if((ci!=null) && (ci.mArrStreamInformation!=null)){
            for ( NexStreamInformation si : ci.mArrStreamInformation) {

                // Streams of type 1 are taken as video and type 0 as audio, and streams with no
                // current track (-1) are skipped. Within a stream, the track whose ID matches the
                // current one supplies the bandwidth, and a later match overwrites an earlier one.
                if(si.mType == 1 && si.mCurrTrackID != -1) {

                    /*find selected video track bitrate info*/
                    for ( NexTrackInformation ti : si.mArrTrackInformation){
                        if ( si.mCurrTrackID==ti.mTrackID) {
                            videoTrack    = ti.mTrackID;
                            videoBitrate  = ti.mBandWidth;
                        }
                    }
                }else if(si.mType == 0 &&
                                       si.mCurrTrackID != -1){
                    /*find selected audio track bitrate info*/
                    for ( NexTrackInformation ti : si.mArrTrackInformation){
                        if ( si.mCurrTrackID==ti.mTrackID) {
                            audioTrack    = ti.mTrackID;
                            audioBitrate  = ti.mBandWidth;
                        }
                    }
                }
            }

            /*calculate overall bitrate*/
            if ((videoTrack != -1) && (audioTrack == -1)) {	/*Video only*/

                // With only a video track selected, its bandwidth alone is the total; the next
                // branch does the same for audio only.
                bitrateInKbps = videoBitrate;
            } else if ((videoTrack == -1) && (audioTrack != -1)) {

                bitrateInKbps = audioBitrate;	/*audio only*/
            } else if ((videoTrack != -1) && (audioTrack != -1)) {	/*both audio and video*/

                // When the video and audio track IDs are equal, both come from one muxed track, so
                // its bandwidth is counted once: 2000000 gives 2000, not 4000.
                if (videoTrack == audioTrack) {	/*v,a in the same track - MUX stream*/
                    bitrateInKbps = videoBitrate;
                } else {	/*v,a in the different track*/

                    // Separate tracks are added: 1500000 and 128000 give 1628000 before
                    // conversion.
                    bitrateInKbps = videoBitrate +  audioBitrate;
                }
            } else if ((videoTrack == -1) && (audioTrack == -1)) {	/*audio and video track not found*/
                // With no selected track, 0 is reported; since _bitrate starts at -1, this 0 is
                // still sent once.
                bitrateInKbps =  0;
            }

            if(bitrateInKbps != 0){
                // Integer division drops the remainder, so 1628999 becomes 1628.
                bitrateInKbps = (bitrateInKbps / 1000);
            }else{
                bitrateInKbps = 0;
            }

            // A 0 result is also sent whenever it differs from the last accepted value.
            if((bitrateInKbps !=_bitrate) && (mStateManager!=null))
            {
                try {
                    mStateManager.setBitrateKbps(bitrateInKbps);
                    // Updated only after a successful report, so a rate that failed to send is
                    // tried again on the next status report.
                    _bitrate = bitrateInKbps;
                } catch (ConvivaException e) {
                    Log("Exception occurred while setting Bitrate",LogLevel.DEBUG);
                }
            }
        }
    }

    /**
     * Returns the player's current position, or 0 when no player is attached.
     */
    public long getPHT(){

        if(mPlayer!=null){
            return mPlayer.getCurrentPosition();
        }

       return 0;
    }

    public int getBufferLength(){

        int bufferLength = 0;
        if(mPlayer!=null){

            NexContentInformation info = mPlayer.getContentInfo();

            if(info!=null){
                // Asks for buffer info with the content's media type and a second argument of 0. A
                // negative result is clamped to 0, and 0 is also returned when there is no player
                // or no content info.
                bufferLength = mPlayer.getBufferInfo(info.mMediaType, 0);

                 if (bufferLength < 0) {
                    bufferLength = 0;
                 }
            }

        }
        return bufferLength;
    }

    /**
     * Returns -1 in every case; no signal value is read from the player.
     */
    public double getSignalStrength(){
        return -1;
    }



}
