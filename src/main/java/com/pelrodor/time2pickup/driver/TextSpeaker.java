package com.pelrodor.time2pickup.driver;

import android.content.Context;
import android.speech.tts.TextToSpeech;

public class TextSpeaker {
	static TextToSpeech tts ;
	
	/**
	 * Must run before say or sayOnce, because tts stays null until then.
	 */
	public static void init(Context cont,TextToSpeech.OnInitListener init_listener){
		tts =  new TextToSpeech( cont, init_listener);
	}
	public static void say(String sentence){
		tts.speak(sentence,TextToSpeech.QUEUE_ADD, null);
	}
	
	
	public static String lastString;
	/***
	 Speech-out and set the last said text to lastString.
	 It will not speech out the same last said.
	*/
	public static void sayOnce(String s){
		// s must not be null. Only a repeat of the last string is skipped.
		if(!s.equals(lastString)){
			say(s);
		}
		lastString=s;
	}
	
}
