/*
 * Tests CVNexPlayerInterface against a NexPlayer that plays nothing. Each test sets values on the
 * player, fires callbacks through the listeners the player holds, and then checks two things: what
 * reached the state manager, and what reached the app's own listeners, which are recording
 * proxies. attach() runs before every test and installs the recorders in the player's slots before
 * constructing the interface, so the interface finds them there and takes their place. Everything
 * the recorders receive is appended to one shared list, in arrival order, for the test to compare.
 */
package com.conviva.playerinterface.nexstreaming;

import static com.conviva.api.player.PlayerStateManager.PlayerState.BUFFERING;
import static com.conviva.api.player.PlayerStateManager.PlayerState.PAUSED;
import static com.conviva.api.player.PlayerStateManager.PlayerState.PLAYING;
import static com.conviva.api.player.PlayerStateManager.PlayerState.STOPPED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.conviva.api.ConvivaException;
import com.conviva.api.player.PlayerStateManager;
import com.nexstreaming.nexplayerengine.NexContentInformation;
import com.nexstreaming.nexplayerengine.NexPlayer;
import com.nexstreaming.nexplayerengine.NexPlayer.IListener;
import com.nexstreaming.nexplayerengine.NexPlayer.IVideoRendererListener;
import com.nexstreaming.nexplayerengine.NexPlayer.NexErrorCode;
import com.nexstreaming.nexplayerengine.NexStreamInformation;
import com.nexstreaming.nexplayerengine.NexTrackInformation;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CVNexPlayerInterfaceTest {
    /** A state manager whose bitrate report counts its sends and can be made to fail. */
    static class FlakyStateManager extends PlayerStateManager {
        /**
         * Counts every send, failed ones included, because the count goes up before the failure
         * check.
         */
        int bitrateSends;
        boolean failing;

        @Override
        public void setBitrateKbps(int kbps) throws ConvivaException {
            bitrateSends++;
            // A failing send throws before super runs, so getBitrateKbps keeps the last value that
            // went through.
            if (failing) {
                throw new ConvivaException("report failed");
            }
            super.setBitrateKbps(kbps);
        }
    }

    private final NexPlayer player = new NexPlayer();
    private final FlakyStateManager sm = new FlakyStateManager();
    /** Each callback the app's listeners got: its name, then its arguments. */
    private final List<List<Object>> calls = new ArrayList<>();
    private IListener appListener;
    private IVideoRendererListener appRenderer;
    private CVNexPlayerInterface cv;

    /**
     * onModifyHttpRequest is the only String-returning callback, and it gets a distinctive answer
     * so a test can see that the answer comes back through the interface. Null serves the other
     * callbacks because all of them are void.
     */
    private <T> T recorder(Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type},
                (proxy, m, args) -> {
                    calls.add(call(m.getName(), args));
                    return m.getReturnType() == String.class ? "rewritten request" : null;
                }));
    }

    /**
     * Every callback has at least the player argument, so args is never null here.
     */
    private static List<Object> call(String name, Object... args) {
        List<Object> c = new ArrayList<>();
        c.add(name);
        c.addAll(Arrays.asList(args));
        return c;
    }

    @Before
    public void attach() {
        appListener = recorder(IListener.class);
        appRenderer = recorder(IVideoRendererListener.class);
        player.setListener(appListener);
        player.setVideoRendererListener(appRenderer);
        // Set before attaching because the interface reads the version while attaching; a test
        // expects "6.2".
        player.setVersion(6, 2);
        // Constructed last, so that the recorders are already in the player's slots for the
        // interface to take over.
        cv = new CVNexPlayerInterface(sm, player);
    }

    private void command(int command, int result) {
        // Goes through whatever the player holds, which is cv after attach, with both extra
        // parameters zero.
        player.getListener().onAsyncCmdComplete(player, command, result, 0, 0);
    }

    @Test
    public void attachReportsThePlayerRegistersForPollingAndTakesBothListenerSlots() {
        assertEquals("6.2", sm.getPlayerVersion());
        assertEquals("NexPlayer", sm.getPlayerType());
        assertEquals("CVNexPlayerInterface", sm.getModuleName());
        assertEquals(CVNexPlayerInterface.version, sm.getModuleVersion());
        // The playhead is polled through the measure interface registered at attach and passed on
        // unchanged in milliseconds.
        player.setCurrentPosition(61000);
        assertEquals(61000, sm.getPlayheadTimeMs());
        assertSame(cv, player.getListener());
        assertSame(cv, player.getVideoRendererListener());
    }

    @Test
    public void attachWithANullArgumentInstallsNothing() {
        NexPlayer otherPlayer = new NexPlayer();
        PlayerStateManager otherSm = new PlayerStateManager();
        // With either argument null nothing is installed or registered, so the poll answers -1
        // because no measure interface exists.
        new CVNexPlayerInterface(null, otherPlayer);
        new CVNexPlayerInterface(otherSm, null);
        assertNull(otherPlayer.getListener());
        assertNull(otherPlayer.getVideoRendererListener());
        assertNull(otherSm.getPlayerType());
        assertEquals(-1, otherSm.getPlayheadTimeMs());
    }

    /**
     * Builds one argument per parameter type. Arrays come out empty, and record types and Object
     * come from their no-argument constructors.
     */
    private Object sample(Class<?> type) throws Exception {
        if (type == int.class) return 3;
        if (type == long.class) return 3L;
        if (type == String.class) return "request";
        if (type == NexPlayer.class) return player;
        if (type == NexErrorCode.class) return NexErrorCode.UNSUPPORTED_CODEC;
        if (type.isArray()) return Array.newInstance(type.getComponentType(), 0);
        return type.getDeclaredConstructor().newInstance();
    }

    /** Fires every callback of both listener types through what the player holds. */
    private List<List<Object>> fireEveryCallback(List<Object> results) throws Exception {
        List<List<Object>> fired = new ArrayList<>();
        // What the player holds is cv, not the recorders, so each call has to be forwarded to
        // reach calls.
        Object[] held = {player.getListener(), player.getVideoRendererListener()};
        Class<?>[] types = {IListener.class, IVideoRendererListener.class};
        for (int l = 0; l < held.length; l++) {
            for (Method m : types[l].getMethods()) {
                Object[] args = new Object[m.getParameterCount()];
                for (int i = 0; i < args.length; i++) {
                    args[i] = sample(m.getParameterTypes()[i]);
                }
                fired.add(call(m.getName(), args));
                // fired and the recorders see calls in the same order, so the lists can be
                // compared directly whatever order getMethods returns.
                results.add(m.invoke(held[l], args));
            }
        }
        return fired;
    }

    @Test
    public void everyCallbackReachesTheAppsListenersWithItsArgumentsAndAnswer() throws Exception {
        List<Object> results = new ArrayList<>();
        // Equality means each callback was forwarded exactly once, in order, with its arguments;
        // 42 is 37 IListener callbacks plus 5 renderer callbacks.
        assertEquals(fireEveryCallback(results), calls);
        assertEquals(42, calls.size());
        assertTrue(results.contains("rewritten request"));
    }

    @Test
    public void callbacksDoNothingMoreWhenTheAppHadNoListeners() throws Exception {
        // The slots are emptied before a second interface attaches, so it finds no app listeners
        // to forward to.
        player.setListener(null);
        player.setVideoRendererListener(null);
        new CVNexPlayerInterface(sm, player);
        List<Object> results = new ArrayList<>();
        fireEveryCallback(results);
        assertEquals(0, calls.size());
        // Every result is null, the onModifyHttpRequest answer included; new Object[42] is 42
        // nulls.
        assertEquals(Arrays.asList(new Object[42]), results);
    }

    @Test
    public void openReportsDurationAndFrameRateOrAFatalErrorBeforeTheAppHearsOfIt() {
        // Unset content values read 0, and neither 0 is reported, so both stay -1, while the open
        // still reports BUFFERING.
        command(1, 0);
        assertEquals(-1, sm.getDuration());
        assertEquals(-1, sm.getEncodedFrameRate());
        assertEquals(BUFFERING, sm.getPlayerState());

        // 95500 ms gives a duration of 95 s, truncated.
        player.setContentInfoInt(1, 95500);
        player.setContentInfoInt(5, 25);
        command(1, 0);
        assertEquals(95, sm.getDuration());
        assertEquals(25, sm.getEncodedFrameRate());

        calls.clear();
        // Result 102 is looked up by number as NETWORK_UNREACHABLE and reported as fatal. The app
        // hears onError first and only then the command completion.
        command(2, 102);
        assertEquals(Arrays.asList("FATAL: NETWORK_UNREACHABLE"), sm.getErrors());
        assertEquals(Arrays.asList(call("onError", player, NexErrorCode.NETWORK_UNREACHABLE),
                call("onAsyncCmdComplete", player, 2, 102, 0, 0)), calls);
    }

    @Test
    public void commandsReportStoppedPausedPlayingAndSeekEnd() {
        // Commands 8, 9 and 10 report STOPPED, PAUSED and PLAYING, and command 11 counts one seek
        // end.
        command(8, 0);
        assertEquals(STOPPED, sm.getPlayerState());
        command(9, 0);
        assertEquals(PAUSED, sm.getPlayerState());
        command(10, 0);
        assertEquals(PLAYING, sm.getPlayerState());
        command(11, 0);
        assertEquals(1, sm.getSeekEnds());
    }

    @Test
    public void bufferingHoldsUntilItEndsThenTheStateIsRecomputed() {
        // Player state 3 is PLAYING, but an onTime arriving mid-buffering must not override
        // BUFFERING. After onBufferingEnd the state is recomputed from the player.
        player.setState(3);
        player.getListener().onBufferingBegin(player);
        assertEquals(BUFFERING, sm.getPlayerState());
        player.getListener().onTime(player, 1);
        assertEquals(BUFFERING, sm.getPlayerState());
        player.getListener().onBufferingEnd(player);
        assertEquals(PLAYING, sm.getPlayerState());
    }

    private void tick(int playerState) {
        player.setState(playerState);
        player.getListener().onTime(player, 1);
    }

    @Test
    public void onTimeReportsBufferingThenACompletedPauseThenPlaying() {
        // Player state 1 reads as BUFFERING.
        tick(1);
        assertEquals(BUFFERING, sm.getPlayerState());
        command(9, 0);
        // State 4 reads as PAUSED only right after a completed pause command. The later tick(4)
        // following a PLAYING tick stays PLAYING.
        tick(4);
        assertEquals(PAUSED, sm.getPlayerState());
        tick(3);
        assertEquals(PLAYING, sm.getPlayerState());
        tick(4);
        assertEquals(PLAYING, sm.getPlayerState());

        command(9, 0);
        // Command 6 after a completed pause stops the next state-4 tick from reading as paused.
        command(6, 0);
        tick(4);
        assertEquals(PLAYING, sm.getPlayerState());
    }

    @Test
    public void onTimeReportsTheRenderedFrameRateInTenthsButNoneUnderTen() {
        // The value is in tenths: 9 is under ten and is not reported, while 299 gives 29,
        // truncated.
        player.setContentInfoInt(1001, 9);
        tick(3);
        assertEquals(-1, sm.getRenderedFrameRate());
        player.setContentInfoInt(1001, 299);
        tick(3);
        assertEquals(29, sm.getRenderedFrameRate());
    }

    @Test
    public void errorsReportTheCodesNameOrTheInactivityDescription() {
        // onError reports the code's name, but the inactivity timeout reports the code's
        // description.
        player.getListener().onError(player, NexErrorCode.INVALID_CONTENT);
        player.getListener().onDataInactivityTimeOut(player);
        assertEquals(Arrays.asList("FATAL: INVALID_CONTENT",
                "FATAL: " + NexErrorCode.DATA_INACTIVITY_TIMEOUT.getDesc()), sm.getErrors());
    }

    @Test
    public void videoRendererCreationReportsTheVideoSize() {
        player.getVideoRendererListener().onVideoRenderCreate(player, 1280, 720, null);
        assertEquals(1280, sm.getVideoWidth());
        assertEquals(720, sm.getVideoHeight());
    }

    /** A stream of that type with the given track beside another, unselected one. */
    static NexStreamInformation stream(int type, int currentTrack, int trackId, int bandwidth) {
        NexTrackInformation other = new NexTrackInformation();
        other.mTrackID = 99;
        other.mBandWidth = 5000000;
        NexTrackInformation track = new NexTrackInformation();
        track.mTrackID = trackId;
        track.mBandWidth = bandwidth;
        NexStreamInformation si = new NexStreamInformation();
        si.mType = type;
        si.mCurrTrackID = currentTrack;
        si.mArrTrackInformation = new NexTrackInformation[] {other, track};
        return si;
    }

    /**
     * onStatusReport starts the computation; the return value is whatever the state manager last
     * accepted.
     */
    private int bitrateFor(NexStreamInformation... streams) {
        NexContentInformation ci = new NexContentInformation();
        ci.mArrStreamInformation = streams;
        player.setContentInfo(ci);
        player.getListener().onStatusReport(player, 0, 0);
        return sm.getBitrateKbps();
    }

    @Test
    public void bitrateSumsTheSelectedTracksAndIsSentOnlyWhenItChanges() {
        // Track -1 selects nothing, so the first send is 0.
        assertEquals(0, bitrateFor(stream(1, -1, 1, 1500000)));
        assertEquals(1, sm.bitrateSends);
        assertEquals(1500, bitrateFor(stream(1, 1, 1, 1500000)));
        assertEquals(128, bitrateFor(stream(0, 2, 2, 128000)));
        // Video and audio share track ID 1 and 2000000 bps, and they are counted once: 2000, not
        // 4000.
        assertEquals(2000, bitrateFor(stream(1, 1, 1, 2000000), stream(0, 1, 1, 2000000)));
        // 1500000 + 128000 bps is 1628 kbps. The five distinct values 0, 1500, 128, 2000 and 1628
        // make five sends, and a repeat of 1628 sends nothing.
        assertEquals(1628, bitrateFor(stream(1, 1, 1, 1500000), stream(0, 2, 2, 128000)));
        assertEquals(5, sm.bitrateSends);
        bitrateFor(stream(1, 1, 1, 1500000), stream(0, 2, 2, 128000));
        assertEquals(5, sm.bitrateSends);

        sm.failing = true;
        // The failed send of 1500 leaves 1628. The retry of 1500 still goes out, because the
        // failure was not taken as sent: 7 sends.
        assertEquals(1628, bitrateFor(stream(1, 1, 1, 1500000)));
        sm.failing = false;
        assertEquals(1500, bitrateFor(stream(1, 1, 1, 1500000)));
        assertEquals(7, sm.bitrateSends);
    }

    @Test
    public void pollsAnswerTheBufferOfTheContentsMediaTypeClampedAtZero() {
        // With no content info the buffer answer is 0, not -1, because a measure interface is
        // registered.
        assertEquals(0, sm.getBufferLengthMs());
        NexContentInformation ci = new NexContentInformation();
        // The media type chooses which stream type's buffer is read: 3000 ms, and -5 is clamped to
        // 0.
        ci.mMediaType = 2;
        player.setContentInfo(ci);
        player.setBufferInfo(2, 3000);
        assertEquals(3000, sm.getBufferLengthMs());
        player.setBufferInfo(2, -5);
        assertEquals(0, sm.getBufferLengthMs());
        assertEquals(-1, cv.getSignalStrength(), 0);
    }

    @Test
    public void cleanupHandsBackTheAppsListenersAndLateCallbacksReportNothing() {
        // PLAYING is set before cleanup, so the later calls on cv can be seen to change nothing.
        command(10, 0);
        cv.cleanup();
        assertSame(appListener, player.getListener());
        assertSame(appRenderer, player.getVideoRendererListener());
        cv.onAsyncCmdComplete(player, 9, 0, 0, 0);
        cv.onAsyncCmdComplete(player, 1, 101, 0, 0);
        cv.onAsyncCmdComplete(player, 11, 0, 0, 0);
        cv.onError(player, NexErrorCode.UNKNOWN);
        cv.onDataInactivityTimeOut(player);
        assertEquals(PLAYING, sm.getPlayerState());
        assertTrue(sm.getErrors().isEmpty());
        assertEquals(0, sm.getSeekEnds());
    }
}
