package com.dalteto.dj.core;

import android.net.Uri;
import android.util.Log;

import com.dalteto.dj.data.QueueTerminal;
import com.dalteto.dj.events.QueuePositionChangeEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;

/**
 * Ordered playlist whose setters write through to the session's QueueFactory right away, keyed by
 * uid.
 */
public class Queue {
	private String name;
	private String description;
	public static Queue getDefault() {
		return QueueTerminal.getDefaultQueue();
	}
	/**
	 * Index into harmonyList; next, previous and setCurrentPosition move it, and remove keeps it on
	 * the same item.
	 */
	private int currentPosition = 0;
	public final String uid;

	private RepeatMode repeatMode = RepeatMode.ALL;
	private boolean shuffle = false;

	private List<Harmony> harmonyList = new ArrayList<Harmony>();

	public Queue(String uid) {
		this.uid = uid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
		QueueTerminal.getSession().getFactory().setQueueName(this.uid,name);
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
		QueueTerminal.getSession().getFactory().setQueueDescription(this.uid,description);
	}

	/**
	 * e.g. three items gives "3 Music".
	 */
	public String getQueueInfo() {
		return getSize()+" Music";
	}


	public void setRepeatMode(RepeatMode repeatMode) {
		this.repeatMode = repeatMode;
		QueueTerminal.getSession().getFactory().setQueueRepeatMode(this.uid,repeatMode);
	}

	public RepeatMode getRepeatMode() {
		return repeatMode;
	}

	public boolean isShuffleOn() {
		return shuffle;
	}

	public void setShuffle(boolean shuffle) {
		this.shuffle = shuffle;
		QueueTerminal.getSession().getFactory().setShuffleMode(this.uid,shuffle);
	}
	/**
	 * Rejects a harmony whose uid is already listed, so no duplicate relation row is written; true
	 * only when added.
	 */
	public boolean add(Harmony harmony) {
		boolean flag = false;
		for(Harmony h : harmonyList)
			if(h.getUid().equals(harmony.getUid()))
				flag = true;
		if(flag) return false;
		harmonyList.add(harmony);
		QueueTerminal.getSession().getFactory().addHarmonyRelation(this.uid,harmony.getUid());
		return true;
	}

	/**
	 * Adds in memory only, without relation rows or duplicate checks; QueueFactory.getQueue uses
	 * it for harmonies already mapped.
	 */
	public void addAll(List<Harmony> harmonies) {
		harmonyList.addAll(harmonies);
	}

	/**
	 * Harmony does not override equals, so the list drops only this same instance, while the
	 * relation row is deleted by uid. Removing an item before the current one, or the current last
	 * one, moves the position back by one.
	 */
	public void remove(Harmony harmony){
		int index = harmonyList.indexOf(harmony);
		harmonyList.remove(harmony);
		if(index != -1 && currentPosition > 0 && (index < currentPosition || currentPosition == harmonyList.size()))
			currentPosition--;
		QueueTerminal.getSession().getFactory().removeRelation(this.uid,harmony.getUid());
	}

	

	public int getCurrentPosition() {
		return currentPosition;
	}

	public void setCurrentPosition(int currentPosition) {
		// Positions at or past the end are ignored and post no event.
		if(currentPosition >= harmonyList.size()) return;
		this.currentPosition = currentPosition;
		onQueuePositionChanged();
	}

	private void onQueuePositionChanged() {
		EventBus.getDefault().post(new QueuePositionChangeEvent());
	}

	public Uri getCurrent() {
		// Empty queue gives null instead of an index error.
		if(harmonyList.size() == 0) return null;
		return harmonyList.get(currentPosition).getMediaUri();
	}

	/**
	 * Returns false only in NONE mode past the last item; ALL, ONE and shuffle return true.
	 */
	public boolean next() {
		if(isShuffleOn()) {
			// An empty queue draws from 0 to 0, so the position stays 0.
			currentPosition = getRandInt(0,Math.max(harmonyList.size()-1, 0));
			onQueuePositionChanged();
			return true;
		}
		boolean repeat ;
		switch (repeatMode){

			case ALL:
				currentPosition++;
				// Wraps to the start, e.g. size 3, position 2 goes to 0.
				if(currentPosition >= harmonyList.size())
					currentPosition = 0;
				repeat = true;
				break;
			case ONE:
				// Position stays put; the change event is still posted.
				repeat = true;
				break;
			case NONE:
				currentPosition++;
				if(currentPosition >= harmonyList.size()) {
					currentPosition = 0;
					repeat = false;
				}
				else {
					// not at the end: play the next one
					repeat = true;
				}
				break;
			default:
				repeat = true;
		}
		onQueuePositionChanged();
		return repeat;
	}

	public boolean previous() {
		boolean repeat;
		if(isShuffleOn()){
			// Same empty-queue draw as in next().
			currentPosition = getRandInt(0,Math.max(harmonyList.size()-1, 0));
			onQueuePositionChanged();
			return true;
		}
		switch (repeatMode){

			case ALL:
				currentPosition--;
				// Wraps to the end, e.g. size 3, position 0 goes to 2.
				if(currentPosition < 0)
					currentPosition = harmonyList.size() - 1;
				repeat = true;
				break;
			case ONE:
				repeat = true;
				break;
			case NONE:
				currentPosition--;
				if(currentPosition < 0){
					currentPosition = harmonyList.size() - 1;
					repeat = false;
				}else{
					repeat = true;
				}
				break;
			default:
				repeat = true;
		}
		onQueuePositionChanged();
		return repeat;
	}

	public int getSize() {
		return harmonyList.size();
	}

	/**
	 * Out-of-range positions print a stack trace and return null.
	 */
	public Harmony getAt(int position){
		try {
			return harmonyList.get(position);
		}catch (Exception e){
			e.printStackTrace();
		}
		return null;
	}


	public enum RepeatMode {
		ALL, ONE,NONE;
		/**
		 * Cached because values() returns a new array copy on each call.
		 */
		private static RepeatMode[] vals = values();

		/**
		 * Cycles ALL, ONE, NONE, then back to ALL.
		 */
		public RepeatMode next() {
			return vals[(this.ordinal()+1) % vals.length];
		}
	}

	private int getRandInt(int min, int max) {
		// Both bounds are inclusive, e.g. min 0, max 4 draws from nextInt(5), giving 0 to 4.
		int randInt = (new Random()).nextInt(max - min + 1) + min;
		Log.d("Rand",randInt+"");
		return randInt;
	}
}
