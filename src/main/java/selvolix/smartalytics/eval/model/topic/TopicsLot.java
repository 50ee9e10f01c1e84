/*
 * Factory that turns a topic tag string into a configured DeviceTopic subclass. Each call builds a
 * card style from the requested width and height and passes it to the topic's constructor. For
 * every topic except usage it also attaches a description string. Tags without a match fall
 * through to the battery topic, so the method never returns null for a non-null tag.
 */
package selvolix.smartalytics.eval.model.topic;

import selvolix.smartalytics.evaluation.StringRes2;
import selvolix.smartalytics.evaluation.view.EvalThemes;
import selvolix.smartalytics.theme3.CardStyle;

public class TopicsLot {

	/**
	 * These are the tag strings createTopic accepts. Callers must pass these exact values, since
	 * matching is a case-sensitive string switch.
	 */
	public static final String TOPIC_SOUND = "soundTopic";
	public static final String TOPIC_HARDWARE = "hardwareTopic";
	public static final String TOPIC_MEMORY = "memoryTopic";
	public static final String TOPIC_STORAGE = "storageTopic";
	public static final String TOPIC_SCREEN = "screenTopic";
	public static final String TOPIC_SENSORS = "sensorsTopic";
	public static final String TOPIC_USAGE = "usageTopic";
	public static final String TOPIC_CAMERA = "cameraTopic";
	public static final String TOPIC_INTERNET = "internetTopic";
	public static final String TOPIC_SECURITY = "securityTopic";
	public static final String TOPIC_BATTERY = "batteryTopic";
	public static final String TOPIC_COMMUNICATION = "communicationTopic";

	private static CardStyle cardTheme;

	public static DeviceTopic createTopic(String topicTag, int index, int width, int height) {
		DeviceTopic topic = null;
		CardStyle cardTheme = getCardTheme(width, height);
		// A null topicTag makes this string switch throw NullPointerException before any case is
		// tried.
		switch (topicTag) {
			case TOPIC_SOUND:
				topic = new SoundTopic(cardTheme).withDescription(StringRes2.topic_desc_sound);
				break;
			case TOPIC_HARDWARE:
				topic = new HardwareTopic(cardTheme).withDescription(StringRes2.topic_desc_hardware);
				break;
			case TOPIC_MEMORY:
				topic = new MemoryTopic(cardTheme).withDescription(StringRes2.topic_desc_memory);
				break;
			case TOPIC_STORAGE:
				topic = new StorageTopic(cardTheme).withDescription(StringRes2.topic_desc_storage);
				break;
			case TOPIC_SCREEN:
				topic = new ScreenTopic(cardTheme).withDescription(StringRes2.topic_desc_screen);
				break;
			case TOPIC_SENSORS:
				topic = new SensorsTopic(cardTheme).withDescription(StringRes2.topic_desc_sensors);
				break;
			case TOPIC_USAGE:
				// The usage topic is the only one created without withDescription.
				topic = new UsageTopic(cardTheme);
				break;
			case TOPIC_CAMERA:
				topic = new CameraTopic(cardTheme).withDescription(StringRes2.topic_desc_camera);
				break;
			case TOPIC_INTERNET:
				topic = new InternetTopic(cardTheme).withDescription(StringRes2.topic_desc_internet);
				break;
			case TOPIC_SECURITY:
				topic = new SecurityTopic(cardTheme).withDescription(StringRes2.topic_desc_security);
				break;
			case TOPIC_COMMUNICATION:
				topic = new CommunicationTopic(cardTheme).withDescription(StringRes2.topic_desc_communication);
				break;
			// The battery case shares the default branch, so an unknown tag such as "gpsTopic"
			// also yields a BatteryTopic described by eval_info_energy.
			case TOPIC_BATTERY:
			default:
				topic = new BatteryTopic(cardTheme).withDescription(StringRes2.eval_info_energy);
		}
		return topic;
	}


	/**
	 * Synchronized on the class, so concurrent callers create themes one at a time; each call asks
	 * EvalThemes for a theme sized to the given dimensions.
	 */
	public synchronized static CardStyle getCardTheme(int width, int height) {
		return EvalThemes.createSizedCardTheme(width, height);
	}

}
