/*
 * Defines integer codes for voice work. Event codes 1 to 10 cover speech recognition, language
 * processing, speech output with its progress and parameters, queries, and voice key presses.
 * Intercept codes 1 to 4 select the stages that can be intercepted. The two groups reuse the
 * values 1 to 4, so a number means something only next to the group it came from.
 */
package com.solvetra.tvvoicehelp;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class VoiceConnect {
  private VoiceConnect() {}

  public static final class Companion {
    private Companion() {}

    public Companion(DefaultConstructorMarker $constructor_marker) {
      this();
    }
  }

  public static final int VOICE_EVENT_ASR = 1;
  public static final int VOICE_EVENT_NLP = 2;
  public static final int VOICE_EVENT_TTS = 3;
  public static final int VOICE_EVENT_QUERY = 4;
  public static final int VOICE_EVENT_TTS_START = 5;
  public static final int VOICE_EVENT_TTS_END = 6;
  public static final int VOICE_EVENT_VOICE_KEY_DOWN = 7;
  public static final int VOICE_EVENT_VOICE_KEY_UP = 8;
  public static final int VOICE_EVENT_TTS_SPEAK_PROGRESS = 9;
  public static final int VOICE_EVENT_TTS_GET_PARAMS = 10;

  public static final int VOICE_INTERCEPT_ASR = 1;
  public static final int VOICE_INTERCEPT_NLP = 2;
  public static final int VOICE_INTERCEPT_TTS = 3;
  public static final int VOICE_INTERCEPT_MIC_EVENT = 4;

  /**
   * The single Companion instance is made through the marker constructor, which just calls the
   * private one.
   */
  public static final VoiceConnect.Companion Companion = new VoiceConnect.Companion(null);
}
