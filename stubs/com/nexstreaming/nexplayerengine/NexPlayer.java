// Stand-in for the player engine's NexPlayer, a native video player that can't be had here. It
// plays nothing: it holds the two listeners it is given, and it answers the queries of a listener
// with what the app's part (the example, the tests) set on it. Callbacks are fired through
// getListener() and getVideoRendererListener(), as the engine would fire them.
package com.nexstreaming.nexplayerengine;

import java.util.HashMap;
import java.util.Map;

public class NexPlayer {
    /** Player callbacks; CVNexPlayerInterface implements every one and passes it on. */
    public interface IListener {
        void onEndOfContent(NexPlayer mp);
        void onStartVideoTask(NexPlayer mp);
        void onStartAudioTask(NexPlayer mp);
        void onTime(NexPlayer mp, int sec);
        void onProgramTime(NexPlayer mp, String programTime, int broadcastingTime);
        void onError(NexPlayer mp, NexErrorCode errorCode);
        void onSignalStatusChanged(NexPlayer mp, int audioStatus, int videoStatus);
        void onStateChanged(NexPlayer mp, int status, int reason);
        void onRecordingErr(NexPlayer mp, int errType);
        void onRecordingEnd(NexPlayer mp, int endType);
        void onRecording(NexPlayer mp, int state, int duration);
        void onTimeshiftErr(NexPlayer mp, int errType);
        void onTimeshift(NexPlayer mp, int state, int duration);
        void onAsyncCmdComplete(NexPlayer mp, int command, int result, int param1, int param2);
        void onRTSPCommandTimeOut(NexPlayer mp);
        void onPauseSupervisionTimeOut(NexPlayer mp);
        void onDataInactivityTimeOut(NexPlayer mp);
        void onBufferingBegin(NexPlayer mp);
        void onBufferingEnd(NexPlayer mp);
        void onBuffering(NexPlayer mp, int progressInPercent);
        void onAudioRenderPrepared(NexPlayer mp);
        void onAudioRenderCreate(NexPlayer mp, int samplingRate, int channelNum);
        void onAudioRenderDelete(NexPlayer mp);
        void onTextRenderInit(NexPlayer mp, int trackIndex);
        void onTextRenderRender(NexPlayer mp, int trackIndex, NexClosedCaption textInfo);
        void onTimedMetaRenderRender(NexPlayer mp, NexID3TagInformation metadata);
        void onStatusReport(NexPlayer mp, int msg, int param1);
        void onDownloaderError(NexPlayer mp, int msg, int param1);
        void onDownloaderAsyncCmdComplete(NexPlayer mp, int msg, int param1, int param2);
        void onDownloaderEventBegin(NexPlayer mp, int param1, int param2);
        void onDownloaderEventProgress(NexPlayer mp, int param1, int param2, long param3, long param4);
        void onDownloaderEventComplete(NexPlayer mp, int param1);
        void onDownloaderEventState(NexPlayer mp, int param1, int param2);
        void onPictureTimingInfo(NexPlayer mp, NexPictureTimingInfo[] pictureTimingInfo);
        void onHTTPResponse(NexPlayer mp, String response);
        void onHTTPRequest(NexPlayer mp, String request);
        /** Returns the request to send in place of the given one, or null to keep it. */
        String onModifyHttpRequest(NexPlayer mp, int param1, Object param2);
    }

    /** Video renderer callbacks. */
    public interface IVideoRendererListener {
        void onVideoRenderPrepared(NexPlayer mp);
        void onVideoRenderCreate(NexPlayer mp, int width, int height, Object rgbBuffer);
        void onVideoRenderDelete(NexPlayer mp);
        void onVideoRenderRender(NexPlayer mp);
        void onVideoRenderCapture(NexPlayer mp, int width, int height, int pixelByte, Object bitmap);
    }

    /** Error codes, each with a number and a description; the numbers are this stand-in's own. */
    public enum NexErrorCode {
        UNKNOWN(-1, "Unknown error"),
        INVALID_CONTENT(101, "The content could not be parsed"),
        NETWORK_UNREACHABLE(102, "The server could not be reached"),
        UNSUPPORTED_CODEC(103, "The content's codec is not supported"),
        DATA_INACTIVITY_TIMEOUT(104, "No data arrived within the inactivity timeout");

        private final int code;
        private final String desc;

        NexErrorCode(int code, String desc) {
            this.code = code;
            this.desc = desc;
        }

        public String getDesc() {
            return desc;
        }

        /** The code with that number, or UNKNOWN when no code has it. */
        public static NexErrorCode fromIntegerValue(int value) {
            for (NexErrorCode c : values()) {
                if (c.code == value) {
                    return c;
                }
            }
            return UNKNOWN;
        }
    }

    private IListener listener;
    private IVideoRendererListener videoRendererListener;
    private int[] versionParts = {0, 0};
    private final Map<Integer, Integer> contentInfoInts = new HashMap<>();
    private int state;
    private NexContentInformation contentInfo;
    private int currentPosition;
    private final Map<Integer, Integer> bufferInfo = new HashMap<>();

    public void setListener(IListener l) {
        listener = l;
    }

    public IListener getListener() {
        return listener;
    }

    public void setVideoRendererListener(IVideoRendererListener l) {
        videoRendererListener = l;
    }

    public IVideoRendererListener getVideoRendererListener() {
        return videoRendererListener;
    }

    public void setVersion(int... parts) {
        versionParts = parts;
    }

    public int getVersion(int part) {
        return versionParts[part];
    }

    /** Sets what getContentInfoInt answers for that index; 0 until set. */
    public void setContentInfoInt(int index, int value) {
        contentInfoInts.put(index, value);
    }

    public int getContentInfoInt(int index) {
        return contentInfoInts.getOrDefault(index, 0);
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }

    public void setContentInfo(NexContentInformation info) {
        contentInfo = info;
    }

    public NexContentInformation getContentInfo() {
        return contentInfo;
    }

    public void setCurrentPosition(int ms) {
        currentPosition = ms;
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    /** Sets what getBufferInfo answers for that stream type; 0 until set. */
    public void setBufferInfo(int streamType, int value) {
        bufferInfo.put(streamType, value);
    }

    public int getBufferInfo(int streamType, int type) {
        return bufferInfo.getOrDefault(streamType, 0);
    }
}
