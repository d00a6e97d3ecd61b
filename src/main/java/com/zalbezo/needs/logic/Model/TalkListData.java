package com.zalbezo.needs.logic.Model;

/**
 * Row of the live room talk list (not filled by anything yet).
 */
public class TalkListData {
}
