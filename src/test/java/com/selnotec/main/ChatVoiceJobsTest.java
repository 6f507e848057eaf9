package com.selnotec.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Voice to text in the chat's record bar, from the start: alice (the app) in her chat with bob.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ChatVoiceJobsTest extends ChatPeers {

    private View view(String id) {
        android.app.Activity a = launcher.top.get();
        return a.findViewById(a.getResources().getIdentifier(id, "id", a.getPackageName()));
    }

    /**
     * Alice records 40 s in the record bar, taps "Done", then "To text": the recording goes to the
     * server in its two parts (VoiceToTextProtocol, 2416), which the stand-in joins into the whole
     * file; its answer (nothing recognised) turns the bar to the text box, empty and open to
     * typing, with "send text" beside it, which refuses to send the empty text.
     */
    @Test
    public void recordingTurnedToText() throws Exception {
        openChatWithBob();
        // 40 s of recording: longer than one part of the upload (32760 Base64 characters)
        launcher.step("click:record_button", "until:sendTv", "wait:40000", "click:sendTv");
        assertTrue(texts(), texts().contains(launcher.string("voice_to_text")));
        assertEquals(-1, server.voiceToText().audioLength(ALICE));
        launcher.step("click:voiceToTextTv");
        launcher.until("the recognition's answer", () -> view("sendTextTv").getVisibility() == View.VISIBLE, 20000);

        // the recording (the newest AMR file of the audio folder), more than one part of Base64 text
        File newest = null;
        for (File f : new File(com.selnotec.main.misc.audio.AudioPlayer2.toPlayPath("a.amr")).getParentFile().listFiles()) {
            if (f.getName().endsWith(".amr") && (newest == null || f.lastModified() >= newest.lastModified())) {
                newest = f;
            }
        }
        assertTrue(String.valueOf(newest.length()), newest.length() * 4 / 3 > 32760);
        assertEquals(newest.length(), server.voiceToText().audioLength(ALICE));

        // the answer shown: the bar's text box, empty (nothing recognised) and open, and send text
        assertEquals(View.GONE, view("voiceToTextTv").getVisibility());
        assertEquals(View.GONE, view("recordingLayout").getVisibility());
        assertEquals(View.VISIBLE, view("sendTextTv").getVisibility());
        android.widget.EditText hint = edit("hintTv");
        assertTrue(hint.isEnabled());
        assertEquals("", hint.getText().toString());
        assertFalse(texts(), texts().contains(launcher.string("voice_to_text")));
        launcher.step("click:sendTextTv");
        assertEquals("文字不能为空", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }
}
