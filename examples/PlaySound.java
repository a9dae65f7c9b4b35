/*
 * Plays each named file fully before the next: a new audio object of the chosen backend loads the
 * file, the main thread polls isPlaying until it is done, and at the end the backend is released
 * and the JVM exits.
 */
import com.fentaria.audio.CosmicAppletAudio;
import com.fentaria.audio.CosmicAudio;
import com.fentaria.audio.CosmicAudioManagerOpenAL;
import com.fentaria.audio.CosmicOpenALAudio;
import com.fentaria.tools.CosmicResource;

import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Mixer;

/**
 * Plays sound files from the assets folder, one after the other, through OpenAL or Java Sound.
 * Usage: PlaySound openal|applet file...
 */
public class PlaySound {
	public static void main(String[] args) throws Exception {
		for (int i = 1; i < args.length; i++) {
			// Any first argument other than openal selects the Java Sound backend.
			CosmicAudio audio = args[0].equals("openal") ? new CosmicOpenALAudio() : new CosmicAppletAudio();
			audio.initialize(new CosmicResource(args[i]));
			audio.playSound(1f, 1f, false);
			Thread.sleep(100);
			while (audio.isPlaying()) {
				Thread.sleep(50);
			}
		}
		if (args[0].equals("openal")) {
			new CosmicAudioManagerOpenAL().clear();
		} else {
			// closing the mixers lets what is still buffered reach the device
			for (Mixer.Info info : AudioSystem.getMixerInfo()) {
				AudioSystem.getMixer(info).close();
			}
		}
		System.exit(0);
	}
}
