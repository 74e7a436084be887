package com.bravevan.library.model;

/**
 * The play-queue loop modes of the speaker, with the LoopMode value that SetQueueLoopMode sends.
 */
public enum WiimuQueueLoopMode {
	wiimu_queue_listrepeat(0),
	wiimu_queue_singlerepeat(1),
	wiimu_queue_shuffle(2);

	private final int value;

	private WiimuQueueLoopMode(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
