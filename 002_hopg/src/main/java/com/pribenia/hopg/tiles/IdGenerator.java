/*
 * Builds UUIDs from one fixed nanoTime high half and a counter low half.
 */
package com.pribenia.hopg.tiles;

import java.util.UUID;

public class IdGenerator {
	private long timeNow = System.nanoTime();
	private long nextSeqId = 0;
	
	UUID nextId() {
		UUID result = new UUID(timeNow, nextSeqId);
		nextSeqId++;
		return result;
	}
}
