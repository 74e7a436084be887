// Stand-in for the iFlytek MSC speech SDK (com.iflytek.cloud, served by no registry): parameter keys.
package com.iflytek.cloud;

/** Keys for SpeechRecognizer.setParameter. */
public class SpeechConstant {
	public static final String PARAMS = "params";
	public static final String LANGUAGE = "language";
	public static final String ACCENT = "accent";
	public static final String VAD_BOS = "vad_bos";
	public static final String VAD_EOS = "vad_eos";
	public static final String ASR_PTT = "asr_ptt";
	public static final String ASR_AUDIO_PATH = "asr_audio_path";
}
