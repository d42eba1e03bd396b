/*
 * Runs one scripted session and prints the state manager after each step, so the output is for
 * reading and nothing is asserted. The app's logging proxy goes in before the interface attaches,
 * so every callback fired through the player's listener passes through the interface first and is
 * then echoed. The session opens, creates the video renderer, reports status, ticks, buffers,
 * pauses, resumes, seeks, polls, fails an open and stops, then cleans up.
 */
package com.conviva.playerinterface.nexstreaming;

import com.conviva.api.player.PlayerStateManager;
import com.nexstreaming.nexplayerengine.NexContentInformation;
import com.nexstreaming.nexplayerengine.NexPlayer;
import com.nexstreaming.nexplayerengine.NexPlayer.IListener;
import com.nexstreaming.nexplayerengine.NexStreamInformation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.Arrays;

/**
 * Attaches CVNexPlayerInterface as an app would and fires a short session through the listeners
 * that the player holds, as the engine would. Run: mvn -B test -Dtest=NexPlayerExample
 */
@RunWith(RobolectricTestRunner.class)
public class NexPlayerExample {
    private final NexPlayer player = new NexPlayer();
    private final PlayerStateManager sm = new PlayerStateManager();

    /**
     * -1 in a field means that value was never reported.
     */
    private void show(String step) {
        System.out.printf("%-22s state=%s duration=%ds fps=%d/%d size=%dx%d bitrate=%dkbps seeks=%d errors=%s%n",
                step, sm.getPlayerState(), sm.getDuration(), sm.getEncodedFrameRate(),
                sm.getRenderedFrameRate(), sm.getVideoWidth(), sm.getVideoHeight(),
                sm.getBitrateKbps(), sm.getSeekEnds(), sm.getErrors());
    }

    @Test
    public void run() {
        IListener app = (IListener) Proxy.newProxyInstance(IListener.class.getClassLoader(),
                new Class<?>[] {IListener.class}, (proxy, m, args) -> {
                    // Drops the player argument, which every callback has first.
                    System.out.println("  app listener: " + m.getName() + Arrays.toString(Arrays.copyOfRange(args, 1, args.length)));
                    return null;
                });
        player.setListener(app);
        player.setVersion(6, 2);
        CVNexPlayerInterface cv = new CVNexPlayerInterface(sm, player);
        System.out.println("attached to " + sm.getPlayerType() + " " + sm.getPlayerVersion() + " by "
                + sm.getModuleName() + " " + sm.getModuleVersion());

        // The player now holds cv, so firing through it is what the engine would do.
        IListener engine = player.getListener();
        // 95500 ms and 25 give a 95 s duration and 25 fps at open.
        player.setContentInfoInt(1, 95500);
        player.setContentInfoInt(5, 25);
        engine.onAsyncCmdComplete(player, 1, 0, 0, 0);
        show("open");
        player.getVideoRendererListener().onVideoRenderCreate(player, 1280, 720, null);
        show("video renderer");
        NexContentInformation ci = new NexContentInformation();
        ci.mMediaType = 3;
        // The selected tracks, 1500000 and 128000 bps, give 1628 kbps.
        ci.mArrStreamInformation = new NexStreamInformation[] {
                CVNexPlayerInterfaceTest.stream(1, 1, 1, 1500000), CVNexPlayerInterfaceTest.stream(0, 2, 2, 128000)};
        player.setContentInfo(ci);
        engine.onStatusReport(player, 0, 0);
        show("status report");
        player.setState(3);
        // 249 tenths gives a rendered rate of 24 with player state 3.
        player.setContentInfoInt(1001, 249);
        engine.onTime(player, 1);
        show("onTime");
        engine.onBufferingBegin(player);
        show("buffering begin");
        engine.onBufferingEnd(player);
        show("buffering end");
        // State 4 is in place before the pause completes.
        player.setState(4);
        engine.onAsyncCmdComplete(player, 9, 0, 0, 0);
        show("pause");
        engine.onAsyncCmdComplete(player, 10, 0, 0, 0);
        show("resume");
        engine.onAsyncCmdComplete(player, 11, 0, 0, 0);
        show("seek");
        player.setCurrentPosition(42000);
        // Stream type 3 matches mMediaType 3, so the buffer poll reads 8000 ms.
        player.setBufferInfo(3, 8000);
        System.out.println("poll: playhead=" + sm.getPlayheadTimeMs() + "ms buffer=" + sm.getBufferLengthMs() + "ms");
        // An open completing with 102, the number of NETWORK_UNREACHABLE.
        engine.onAsyncCmdComplete(player, 1, 102, 0, 0);
        show("failed open");
        engine.onAsyncCmdComplete(player, 8, 0, 0, 0);
        show("stop");

        // Cleanup hands the app's listener back, so the last line prints true.
        cv.cleanup();
        System.out.println("after cleanup the player holds the app's listener: " + (player.getListener() == app));
    }
}
