/*
 * Tests game.voiceButton: the talk panel, the radio channel controls and the sounds they play.
 * Before each test, a MediaPlayer info provider stores every data source a MediaPlayer loads, so
 * sounds.size() counts the sounds loaded. engineCalls() gives the talk and channel reports in
 * order.
 */
package com.selnorex.voice;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.playvicio.game.GameTest;
import com.playvicio.game.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

public class VoiceTest extends GameTest {
    private final List<DataSource> sounds = new ArrayList<>();

    @Before
    public void playSounds() {
        // Every source gets a 100 ms duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            sounds.add(source);
            return new ShadowMediaPlayer.MediaInfo(100, 0);
        });
    }

    @Test
    public void tappingThePanelTogglesTalking() throws Exception {
        View panel = game.findViewById(R.id.ui_voice);
        game.voiceButton.showVoice();
        assertEquals(View.VISIBLE, panel.getVisibility());
        // Each tap flips talking, shows or hides mic_speak, and reports setTalking followed by
        // initSpeak. No sound is loaded until a channel is set; after that, setChannel followed by
        // one tap loads exactly one sound.
        panel.performClick();
        assertEquals(View.VISIBLE, game.findViewById(R.id.mic_speak).getVisibility());
        panel.performClick();
        assertEquals(View.GONE, game.findViewById(R.id.mic_speak).getVisibility());
        assertEquals(0, sounds.size());
        game.voiceButton.setChannel("Radio 1");
        panel.performClick();
        assertEquals(1, sounds.size());
        game.voiceButton.hideVoice();
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals(List.of("NvEventQueueActivity strEmitEvent setTalking(true)", "VoiceButton initSpeak",
                "NvEventQueueActivity strEmitEvent setTalking(false)", "VoiceButton initSpeak",
                "NvEventQueueActivity strEmitEvent setTalking(true)", "VoiceButton initSpeak"), engineCalls());
    }

    @Test
    public void channelControlsShowTheFrequencyAndChangeTheChannel() throws Exception {
        // setChannel shows the walkie-talkie and the channel name as the frequency text. The
        // frequency button loads one sound and reports changeChannel, and hideControls hides both
        // the button and the text.
        game.voiceButton.setChannel("Radio 2");
        assertEquals(View.VISIBLE, game.findViewById(R.id.walkie_talkie).getVisibility());
        assertEquals("Radio 2", ((TextView) game.findViewById(R.id.tvFreq)).getText().toString());
        game.findViewById(R.id.button_Frequency).performClick();
        assertEquals(1, sounds.size());
        assertEquals(List.of("VoiceButton changeChannel"), engineCalls());
        game.voiceButton.hideControls();
        assertEquals(View.GONE, game.findViewById(R.id.button_Frequency).getVisibility());
        assertEquals(View.GONE, game.findViewById(R.id.tvFreq).getVisibility());
    }
}
