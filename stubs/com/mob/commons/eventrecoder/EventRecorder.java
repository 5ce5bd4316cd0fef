// Stand-in for the maker's event recorder: begin and end marks kept in a file, so they outlive the process.
package com.mob.commons.eventrecoder;

import com.mob.MobSDK;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

public class EventRecorder {

	private static File file() {
		return new File(MobSDK.getContext().getFilesDir(), "event_recorder");
	}

	public static synchronized void prepare() {
		file().getParentFile().mkdirs();
	}

	public static synchronized void clear() {
		file().delete();
	}

	public static synchronized void addBegin(String tag, String eventId) {
		append(tag + "\tbegin\t" + eventId);
	}

	public static synchronized void addEnd(String tag, String eventId) {
		append(tag + "\tend\t" + eventId);
	}

	/** 返回tag下有begin而没有end的最后一个事件ID，没有时返回null */
	public static synchronized String checkRecord(String tag) {
		ArrayList<String> open = new ArrayList<String>();
		try {
			File file = file();
			if (file.exists()) {
				for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
					String[] parts = line.split("\t", 3);
					if (parts.length == 3 && parts[0].equals(tag)) {
						open.remove(parts[2]);
						if ("begin".equals(parts[1])) {
							open.add(parts[2]);
						}
					}
				}
			}
		} catch (IOException e) {
			return null;
		}
		return open.isEmpty() ? null : open.get(open.size() - 1);
	}

	private static void append(String line) {
		try (FileWriter writer = new FileWriter(file(), StandardCharsets.UTF_8, true)) {
			writer.write(line + "\n");
		} catch (IOException e) {
			// 记录失败不影响调用者
		}
	}

}
