// Stand-in for the monitoring API's PlayerStateManager. It keeps what a player integration reports
// (state, metrics, errors, seeks, names and versions) and logs each report, and it polls the
// registered IClientMeasureInterface for playhead and buffer length as a real one does for its
// heartbeats. It sends nothing anywhere: there is no monitoring server here.
package com.conviva.api.player;

import android.util.Log;

import com.conviva.api.Client.ErrorSeverity;
import com.conviva.api.ConvivaException;

import java.util.ArrayList;
import java.util.List;

public class PlayerStateManager {
    public enum PlayerState { BUFFERING, PLAYING, PAUSED, STOPPED }

    private static final String TAG = "PlayerStateManager";

    private PlayerState playerState = null;
    private int duration = -1;
    private int encodedFrameRate = -1;
    private int renderedFrameRate = -1;
    private int videoWidth = -1;
    private int videoHeight = -1;
    private int bitrateKbps = -1;
    private int seekEnds = 0;
    private final List<String> errors = new ArrayList<>();
    private String playerVersion = null;
    private String playerType = null;
    private String moduleName = null;
    private String moduleVersion = null;
    private IClientMeasureInterface clientMeasureInterface = null;

    private void report(String what, Object value) {
        Log.d(TAG, what + " = " + value);
    }

    public void setPlayerVersion(String version) {
        report("playerVersion", playerVersion = version);
    }

    public void setPlayerType(String type) {
        report("playerType", playerType = type);
    }

    public void setModuleNameAndVersion(String name, String version) {
        moduleName = name;
        moduleVersion = version;
        report("module", name + " " + version);
    }

    public void setClientMeasureInterface(IClientMeasureInterface measureInterface) {
        report("clientMeasureInterface", clientMeasureInterface = measureInterface);
    }

    public void setRenderedFrameRate(int frameRate) {
        report("renderedFrameRate", renderedFrameRate = frameRate);
    }

    public void setPlayerState(PlayerState state) throws ConvivaException {
        report("playerState", playerState = state);
    }

    public void sendError(String message, ErrorSeverity severity) throws ConvivaException {
        errors.add(severity + ": " + message);
        report("error", severity + ": " + message);
    }

    public void setDuration(int seconds) throws ConvivaException {
        report("duration", duration = seconds);
    }

    public void setEncodedFrameRate(int frameRate) throws ConvivaException {
        report("encodedFrameRate", encodedFrameRate = frameRate);
    }

    public void setVideoWidth(int width) throws ConvivaException {
        report("videoWidth", videoWidth = width);
    }

    public void setVideoHeight(int height) throws ConvivaException {
        report("videoHeight", videoHeight = height);
    }

    public void setBitrateKbps(int kbps) throws ConvivaException {
        report("bitrateKbps", bitrateKbps = kbps);
    }

    public void setPlayerSeekEnd() throws ConvivaException {
        report("seekEnds", ++seekEnds);
    }

    /** Polls the registered measure interface; -1 when none is registered. */
    public long getPlayheadTimeMs() {
        return clientMeasureInterface == null ? -1 : clientMeasureInterface.getPHT();
    }

    /** Polls the registered measure interface; -1 when none is registered. */
    public int getBufferLengthMs() {
        return clientMeasureInterface == null ? -1 : clientMeasureInterface.getBufferLength();
    }

    public PlayerState getPlayerState() { return playerState; }

    public int getDuration() { return duration; }

    public int getEncodedFrameRate() { return encodedFrameRate; }

    public int getRenderedFrameRate() { return renderedFrameRate; }

    public int getVideoWidth() { return videoWidth; }

    public int getVideoHeight() { return videoHeight; }

    public int getBitrateKbps() { return bitrateKbps; }

    public int getSeekEnds() { return seekEnds; }

    /** Each error as "SEVERITY: message", in the order they were sent. */
    public List<String> getErrors() { return errors; }

    public String getPlayerVersion() { return playerVersion; }

    public String getPlayerType() { return playerType; }

    public String getModuleName() { return moduleName; }

    public String getModuleVersion() { return moduleVersion; }
}
