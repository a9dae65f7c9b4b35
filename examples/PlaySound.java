import com.fentaria.audio.CosmicAppletAudio;
import com.fentaria.audio.CosmicAudio;
import com.fentaria.audio.CosmicAudioManagerOpenAL;
import com.fentaria.audio.CosmicOpenALAudio;
import com.fentaria.tools.CosmicResource;

/**
 * Plays sound files from the assets folder, one after the other, through OpenAL or Java Sound.
 * Usage: PlaySound openal|applet file...
 */
public class PlaySound {
	public static void main(String[] args) throws Exception {
		for (int i = 1; i < args.length; i++) {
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
		}
		System.exit(0);
	}
}
