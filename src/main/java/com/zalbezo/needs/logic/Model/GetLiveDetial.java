/*
 * Gson maps the keys rooms and teachers onto these lists; a missing key leaves the list null.
 */
package com.zalbezo.needs.logic.Model;

import java.util.List;

/**
 * Answer of getLiveCouseDetial: the rooms and teachers of a live lesson.
 */
public class GetLiveDetial {
	public List<liveRoom> rooms;
	public List<liveTeacher> teachers;
}
